/*
 * Shared base for the Robolectric tests. Before each test it starts StandInServer (the setup runs
 * once per JVM), empties that server's queued requests, devices and reports, and clears the SDK's
 * cached context. Subclasses build clients with configured, wait out background HTTP with
 * awaitIdle, and read every callback, in arrival order, from one Recorder that implements all the
 * SDK's callback interfaces and turns each call into a short text event.
 */
package com.jalvozo.magictool;

import static org.junit.Assert.assertNotNull;

import app.log.ContextHolder;

import com.jalvozo.magictool.bean.MapBean;
import com.jalvozo.magictool.aigc.AigcCallBack;
import com.jalvozo.magictool.lingji.ConnectMsgListener;
import com.jalvozo.magictool.lingji.websocket.IWebSocketClient;
import com.jalvozo.magictool.map.MapCallback;
import com.jalvozo.magictool.okhttp.OkHttpUtils;
import com.jalvozo.magictool.okhttp.callback.StringCallback;
import com.jalvozo.magictool.stubs.StandInServer;
import com.jalvozo.magictool.translate.TransCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;

import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the SDK as an app does, against the stand-in services in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    static final String DEVICE_ID = "imei-0001";
    static final String CLIENT_ID = "client-7";
    static final String SECRET = "secret-7";
    /**
     * These are encoded URL paths, the keys under which StandInServer queues the requests it
     * receives.
     */
    static final String AIGC = "/botwatch/openapi/aigc/query";
    static final String CLIENT_KEY = "/v2/account/clientKey";
    static final String REGISTER = "/botwatch/openapi/device/map/register";
    static final String REPORT = "/botwatch/api/operation/statistic/report";
    static final String TRANSLATE = "/v2/trans/translate";
    static final String SOCKET = "/child-watch/ws/query";

    StandInServer server;
    final Recorder recorder = new Recorder();

    @Before
    public void startStandIn() throws Exception {
        server = StandInServer.start();
        // The server outlives each test, so without this a test could take a request, device or
        // report left over from an earlier test.
        server.clear();
        // The SDK keeps the first context it finds; each test has its own application.
        ContextHolder.InstanceHolder.instance.cache.clear();
    }

    /**
     * Each call gets a new builder from MagicClientManager, so settings changed in one test don't
     * reach another; the values are the constants that the tests assert against.
     */
    static <T extends IClientBuilder> T configured(Class<T> type) {
        T builder = MagicClientManager.getClientBuilder(type);
        builder.withDeviceId(DEVICE_ID).withBundleId("com.example.app").withClientId(CLIENT_ID).withClientSecret(SECRET);
        return builder;
    }

    /** Waits until the shared HTTP client has no call left, callbacks included. */
    static void awaitIdle() throws InterruptedException {
        Dispatcher dispatcher = OkHttpUtils.getOkHttpClient().dispatcher();
        // At most 100 rounds of 100 ms, about ten seconds; if calls are still busy after that it
        // returns anyway, and the assertion that follows is what fails.
        for (int i = 0; i < 100 && dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0; i++) {
            Thread.sleep(100);
        }
    }

    /** Every callback of the SDK, written down as "event value" in the order received. */
    static final class Recorder extends StringCallback
            implements AigcCallBack, MapCallback, TransCallback, ConnectMsgListener, IWebSocketClient {

        /**
         * Unbounded, so callbacks on OkHttp and WebSocket threads add without blocking, and next
         * takes them in arrival order.
         */
        private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        /**
         * Fails the test with "no callback came" after ten seconds, so a lost callback can't hang
         * the run.
         */
        String next() throws InterruptedException {
            String event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no callback came", event);
            return event;
        }

        @Override
        public void success(String body) {
            events.add("success " + body);
        }

        @Override
        public void success(MapBean bean) {
            events.add("success " + bean.mapAk);
        }

        @Override
        public void failure(String reason) {
            events.add("failure " + reason);
        }

        @Override
        public void onSuccess(String response) {
            // The overloads funnel into a few events: string successes and HTTP responses give
            // "success", failures give "failure", errors give "error", opens give "open", closes
            // give "close".
            success(response);
        }

        @Override
        public void onFailure(String message) {
            failure(message);
        }

        @Override
        public void onResponse(String response, int id) {
            success(response);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Only the exception's message is kept, e.g. "error request failed, status 404"; a
            // null message gives "error null".
            onError(e);
        }

        @Override
        public void onSuccess() {
            events.add("open");
        }

        @Override
        public void onOpen(ServerHandshake serverHandshake) {
            onSuccess();
        }

        @Override
        public void onError(String error) {
            events.add("error " + error);
        }

        @Override
        public void onError(Exception e) {
            onError(e.getMessage());
        }

        @Override
        public void onMessage(String message) {
            events.add("message " + message);
        }

        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            onClose();
        }
    }
}
