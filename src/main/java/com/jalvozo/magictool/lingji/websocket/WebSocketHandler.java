/*
 * Manages one signed WebSocket connection used to send prompts. Client creation, connect,
 * reconnect and blocking connect are queued on a single-thread executor. Because that executor
 * runs tasks in order, the constructor's creation task always runs before a later connect() or
 * reconnect() task. Handshake headers carry a millisecond timestamp and a SHA-1 signature built
 * from the builder's client id and secret. sendReq numbers each prompt with an increasing reqId,
 * and send failures go to the same listener that receives the socket events.
 */
package com.jalvozo.magictool.lingji.websocket;

import android.util.Log;

import app.log.DeviceInfo;

import com.jalvozo.magictool.aigc.AigcClientBuilder;
import com.jalvozo.magictool.utils.Md5Util;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class WebSocketHandler {
    private static final String TAG = "WebSocketHandler";
    private static final String SOCKET_URL = "wss://watch-api.example/child-watch/ws/query";
    private static final String TEST_SOCKET_URL = "ws://10.24.2.198:8099/ws/query";

    private final AigcClientBuilder clientBuilder;
    private AndWebSocketClient andWebSocketClient;
    private final IWebSocketClient socketClient;
    /**
     * One worker thread runs tasks in submission order. Later tasks depend on this because they
     * read andWebSocketClient as set by the constructor's queued task.
     */
    private final ExecutorService socketExecutor = Executors.newSingleThreadExecutor();
    /**
     * Starts at 0, so getCurrentReq returns "0" until the first prompt is sent, and that prompt
     * carries reqId "1". Only sendReq changes it.
     */
    private int mReqId = 0;

    public WebSocketHandler(AigcClientBuilder clientBuilder, IWebSocketClient client) {
        Log.i(TAG, "Start connecting WebSocket...");
        this.clientBuilder = clientBuilder;
        this.socketClient = client;

        socketExecutor.execute(new Runnable() {
            @Override
            public void run() {
                createSocketClient(client);
            }
        });
    }

    /**
     * Writes onto the current andWebSocketClient, so it must run after createSocketClient. One
     * millisecond string serves as the timestamp header, as the signature input (with an empty
     * fourth argument) and as the tail of the log id, which is the device id followed by that
     * timestamp. Re-adding a name replaces its earlier value in the client's header map.
     */
    private void addHeaders() {
        String now = System.currentTimeMillis() + "";
        String deviceId = DeviceInfo.getDeviceId();
        String sign = Md5Util.getSHA1(now, clientBuilder.getClientId(), clientBuilder.getClientSecret(), "");
        andWebSocketClient.addHeader("signature", sign);
        andWebSocketClient.addHeader("client-id", clientBuilder.getClientId());
        andWebSocketClient.addHeader("Content-Type", "application/json");
        andWebSocketClient.addHeader("timestamp", now);
        andWebSocketClient.addHeader("saiyalogid", deviceId + now);
        andWebSocketClient.addHeader("device-id", deviceId);
    }

    /**
     * Replaces any earlier client with a new one bound to the given listener and stamped with
     * fresh headers. It runs on the executor, from the constructor and from connectBlocking.
     */
    private void createSocketClient(IWebSocketClient client) {
        URI uri = URI.create(SOCKET_URL);
        andWebSocketClient = new AndWebSocketClient(uri, client);
        addHeaders();
    }

    /**
     * Returns at once; the outcome reaches the listener through onOpen or onError.
     */
    public void connect() {
        socketExecutor.execute(new Runnable() {
            @Override
            public void run() {
                andWebSocketClient.connect();
            }
        });
    }

    //重连
    public void reconnect() {
        // The header refresh and the reconnect run in one queued task, so the new handshake
        // carries a new timestamp and signature.
        socketExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 重连前需要重新添加header
                addHeaders();
                andWebSocketClient.reconnect();
            }
        });
    }

    public String getCurrentReq() {
        return String.valueOf(mReqId);
    }

    /**
     * When the socket is not open, including before the client exists, the prompt is dropped with
     * only the log line. The counter is incremented before the JSON is built, so the fifth sent
     * prompt goes out as {"prompt":...,"reqId":"5"}. A failure in building or sending is logged
     * and passed to the listener's onError.
     */
    public void sendReq(String prompt) {
        Log.i(TAG, "sendReq: " + prompt);
        if (!isOpen()) {
            return;
        }

        try {
            JSONObject main = new JSONObject();

            mReqId++;
            main.put("prompt", prompt);
            main.put("reqId", String.valueOf(mReqId));

            andWebSocketClient.send(main.toString());
        } catch (Exception e) {
            Log.i(TAG, "sendReq error!" + e.getMessage());
            socketClient.onError(e);
        }
    }

    /**
     * Returns false until the constructor's queued task has created the client, and false again
     * once the socket closes.
     */
    public boolean isOpen() {
        return andWebSocketClient != null && andWebSocketClient.isOpen();
    }

    /**
     * Creates a new client with the given listener, replacing the current one, then blocks the
     * executor thread rather than the caller until the handshake ends. Tasks queued afterwards
     * wait behind it. An interrupt is only printed.
     */
    public void connectBlocking(IWebSocketClient client) {
        socketExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    createSocketClient(client);
                    andWebSocketClient.connectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes without waiting; a null client is skipped and exceptions are logged, not rethrown.
     */
    public void close() {
        try {
            if (andWebSocketClient != null) {
                andWebSocketClient.close();
            }
        } catch (Exception e) {
            Log.i(TAG, "Close webSocket error. " + e.getMessage());
        }
    }

    /**
     * Waits for the close to finish and returns false if anything throws, including when no client
     * has been created yet.
     */
    public boolean closeBlocking() {
        try {
            andWebSocketClient.closeBlocking();
        } catch (Exception e) {
            Log.i(TAG, "Close webSocket error! " + e.getMessage());
            return false;
        }
        return true;
    }
}
