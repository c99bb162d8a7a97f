package com.jalvozo.magictool.lingji.websocket;

import org.java_websocket.handshake.ServerHandshake;

/**
 * Receives the open, message, close and error events that AndWebSocketClient forwards.
 */
public interface IWebSocketClient {

    void onOpen(ServerHandshake serverHandshake);

    void onMessage(String s);

    void onClose(int i, String s, boolean b);

    void onError(Exception e);
}
