/*
 * Listener for socket lifecycle events; AndWebSocketClient forwards open, text message, close and
 * error callbacks to it.
 */
package com.jalvozo.magictool.lingji.websocket;

import org.java_websocket.handshake.ServerHandshake;

public interface IWebSocketClient {

    void onOpen(ServerHandshake serverHandshake);

    void onMessage(String message);

    void onClose(int code, String reason, boolean remote);

    void onError(Exception e);
}
