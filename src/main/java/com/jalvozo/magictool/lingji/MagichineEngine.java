/*
 * Process-wide singleton that owns at most one WebSocketHandler and relays its socket events to
 * registered ConnectMsgListeners. initConfig must supply a builder before connect; connect creates
 * and opens the handler on first use, or reconnects an existing one that is not open. sendMessage
 * and connect report misuse as listener errors rather than throwing. disConnect closes and drops
 * the handler so the next connect builds a fresh one, while release also clears the listeners. The
 * inner WebSocketClientImpl, passed to each handler, turns every socket callback into a loop over
 * the listeners.
 */
package com.jalvozo.magictool.lingji;

import android.util.Log;

import com.jalvozo.magictool.aigc.AigcClientBuilder;
import com.jalvozo.magictool.lingji.websocket.IWebSocketClient;
import com.jalvozo.magictool.lingji.websocket.WebSocketHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.handshake.ServerHandshake;

/**
 * 灵极引擎
 */
public class MagichineEngine {
    private static final String TAG = "MagichineEngine";
    private static volatile MagichineEngine instance = null;
    /**
     * Static and shared across calls; it is read only when a new handler is created, so changing
     * it does not affect a handler that already exists.
     */
    private static AigcClientBuilder clientBuilder = null;
    /**
     * addConnectListener rejects duplicates, so each listener gets each event once. Socket callbacks
     * iterate a snapshot, so listeners may be added or removed meanwhile, even from a callback.
     */
    private final List<ConnectMsgListener> connectListeners = new CopyOnWriteArrayList<>();

    private MagichineEngine() {
    }

    /**
     * Created once per engine, so every handler built by connect reports to the same callback
     * object.
     */
    private WebSocketClientImpl webSocketClient = new WebSocketClientImpl();

    private WebSocketHandler mWebSocketHandler;

    //初始化链接配置参数
    public static void initConfig(AigcClientBuilder builder) {
        clientBuilder = builder;
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly
     * constructed instance.
     */
    public static MagichineEngine getInstance() {
        if (instance == null) {
            synchronized (MagichineEngine.class) {
                if (instance == null) {
                    instance = new MagichineEngine();
                }
            }
        }
        return instance;
    }

    private void fireOnError(String error) {
        for (ConnectMsgListener listener : connectListeners) {
            listener.onError(error);
        }
    }

    private void fireOnSuccess() {
        for (ConnectMsgListener listener : connectListeners) {
            listener.onSuccess();
        }
    }

    private void fireOnMessage(String message) {
        for (ConnectMsgListener listener : connectListeners) {
            listener.onMessage(message);
        }
    }

    private void fireOnClose() {
        for (ConnectMsgListener listener : connectListeners) {
            listener.onClose();
        }
    }

    public void connect() {
        if (clientBuilder == null) {
            // The error goes only to registered listeners, so a caller with none registered gets
            // no signal that connect did nothing.
            fireOnError("please init config first!");
            return;
        }
        if (mWebSocketHandler == null) {
            // First connect, or first after disConnect dropped the handler, builds a new handler
            // from the current clientBuilder.
            mWebSocketHandler = new WebSocketHandler(clientBuilder, webSocketClient);
            mWebSocketHandler.connect();
        } else if (!mWebSocketHandler.isOpen()) {
            // An existing handler that is still open is left as is, so repeated connect calls do
            // not reopen a live socket.
            mWebSocketHandler.reconnect();
        }
    }

    public void sendMessage(String message) {
        // Messages are not queued; sending while not open only fires an error.
        if (mWebSocketHandler == null || !mWebSocketHandler.isOpen()) {
            fireOnError("please connect first!");
        } else {
            mWebSocketHandler.sendReq(message);
        }
    }

    /**
     * 链接关闭
     */
    public void disConnect() {
        if (mWebSocketHandler != null) {
            mWebSocketHandler.close();
            // Dropping the handler makes the next connect build a new one instead of calling
            // reconnect.
            mWebSocketHandler = null;
        }
    }


    /**
     * 是否链接
     */
    public boolean isConnect() {
        return mWebSocketHandler != null && mWebSocketHandler.isOpen();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Cleared before closing, so close events that arrive after this point reach no listener.
        connectListeners.clear();
        disConnect();
    }

    /**
     * 重置状态
     */
    public void resetLingJiQueryStatus() {
        // 重新查询前，关闭已有链接
        if (mWebSocketHandler != null && mWebSocketHandler.isOpen()) {
            // Unlike disConnect, the handler is kept, so the next connect takes the reconnect
            // path.
            mWebSocketHandler.close();
        }
    }

    public void addConnectListener(ConnectMsgListener listener) {
        if (!connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public void removeConnectListener(ConnectMsgListener listener) {
        connectListeners.remove(listener);
    }

    /**
     * 套接字连接监听
     */
    public class WebSocketClientImpl implements IWebSocketClient {

        private WebSocketClientImpl() {
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            fireOnSuccess();
        }

        @Override
        public void onMessage(String message) {
            fireOnMessage(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // Logged on every close, whether local or remote, before listeners are told.
            Log.i(TAG, "onClose: is not Paused!");
            fireOnClose();
        }

        @Override
        public void onError(Exception ex) {
            // Forwards the exception message as is, which may be null.
            fireOnError(ex.getMessage());
        }
    }
}
