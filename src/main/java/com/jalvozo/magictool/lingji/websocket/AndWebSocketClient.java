/*
 * Adapts the java_websocket client to an IWebSocketClient listener by logging each of the four
 * socket events under TAG and then forwarding it unchanged. The two-argument constructor uses the
 * RFC 6455 draft with a 3000 ms connect timeout and no initial headers. The one-argument
 * constructor leaves the listener null, so setClient must be called before any event arrives, or
 * forwarding throws a NullPointerException.
 */
package com.jalvozo.magictool.lingji.websocket;

import android.os.Build;
import android.util.Log;

import java.net.URI;

import javax.net.ssl.SSLParameters;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class AndWebSocketClient extends WebSocketClient {

    private static final String TAG = "AndWebSocketClient";
    private IWebSocketClient client;

    public AndWebSocketClient(URI serverUri, IWebSocketClient client) {
        super(serverUri, new Draft_6455(), null, 3000);
        setClient(client);
    }

    public AndWebSocketClient(URI serverURI) {
        super(serverURI, new Draft_6455());
    }

    public void setClient(IWebSocketClient client) {
        this.client = client;
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        Log.i(TAG, "onOpen():" + serverHandshake.getHttpStatus() + "," + serverHandshake.getHttpStatusMessage());
        client.onOpen(serverHandshake);
    }

    @Override
    public void onMessage(String message) {
        Log.i(TAG, "onMessage():" + message);
        client.onMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.i(TAG, "onClose():" + reason + ", " + code + ", " + remote);
        client.onClose(code, reason, remote);
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "onError():" + e.getMessage());
        client.onError(e);
    }

    @Override
    public void onSetSSLParameters(SSLParameters sslparams) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                super.onSetSSLParameters(sslparams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
