/*
 * Drives each SDK job end to end against StandInServer. Each test builds a client from a builder
 * configured by StandInTest, calls one method, then checks both the event the Recorder wrote down
 * and the request the server recorded on that path. Both are read from blocking queues with
 * ten-second limits, so the tests wait on asynchronous HTTP and WebSocket traffic without fixed
 * sleeps. Where a check depends on work done after the callback, awaitIdle runs first.
 */
package com.jalvozo.magictool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import app.log.ContextHolder;
import app.log.DeviceInfo;
import app.log.RegisterTimeStore;

import com.jalvozo.magictool.aigc.AigcClientBuilder;
import com.jalvozo.magictool.aigc.IAigcClient;
import com.jalvozo.magictool.lingji.MagichineEngine;
import com.jalvozo.magictool.map.IMapClient;
import com.jalvozo.magictool.map.MapClientBuilder;
import com.jalvozo.magictool.okhttp.builder.GetBuilder;
import com.jalvozo.magictool.okhttp.builder.HeadBuilder;
import com.jalvozo.magictool.stubs.StandInServer;
import com.jalvozo.magictool.translate.ITransClient;
import com.jalvozo.magictool.translate.TransClientBuilder;
import com.jalvozo.magictool.utils.Md5Util;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * One test a job, through the clients as an app gets them.
 */
public class JobsTest extends StandInTest {

    /**
     * Each getClientBuilder call gives a new builder, the with-methods return that same builder,
     * each builder's builder() gives its own client type, and the interface type itself gives
     * null.
     */
    @Test
    public void builderLookupGivesNewBuildersThatChainAndBuildTheirClients() {
        AigcClientBuilder aigc = MagicClientManager.getClientBuilder(AigcClientBuilder.class);
        assertNotSame(aigc, MagicClientManager.getClientBuilder(AigcClientBuilder.class));
        assertSame(aigc, aigc.withDeviceId(DEVICE_ID).withBundleId("b").withClientId(CLIENT_ID).withClientSecret(SECRET));
        assertTrue(aigc.builder() instanceof IAigcClient);
        assertTrue(MagicClientManager.getClientBuilder(MapClientBuilder.class).builder() instanceof IMapClient);
        assertTrue(MagicClientManager.getClientBuilder(TransClientBuilder.class).builder() instanceof ITransClient);
        assertNull(MagicClientManager.getClientBuilder(IClientBuilder.class));
    }

    /**
     * The success callback must get the whole JSON body, status included, not just its data field;
     * the server side must have received the query in a JSON body.
     */
    @Test
    public void aigcQueryPostsTheQueryAndHandsOnTheWholeBody() throws Exception {
        ((IAigcClient) configured(AigcClientBuilder.class).builder()).aigcQuery("draw an apple", recorder);

        String event = recorder.next();
        assertTrue(event, event.startsWith("success "));
        JSONObject body = new JSONObject(event.substring("success ".length()));
        assertEquals(0, body.getInt("status"));
        assertEquals("stand-in answer to: draw an apple", body.getString("data"));
        assertEquals("draw an apple", new JSONObject(StandInServer.body(server.take(AIGC))).getString("query"));
    }

    @Test
    public void mapAuthGivesTheKeyThenRegistersTheDeviceAndStoresTheTime() throws Exception {
        ((IMapClient) configured(MapClientBuilder.class).builder()).auth(recorder);

        String pkgName = RuntimeEnvironment.getApplication().getPackageName();
        // Computed the way StandInServer derives the key: the SHA-256 hex of clientId + "/" +
        // package name, e.g. of "client-7/" followed by the test application's package.
        String key = ByteString.encodeUtf8(CLIENT_ID + "/" + pkgName).sha256().hex();
        assertEquals("success " + key, recorder.next());
        // pkgName is the running application's package name, not the "com.example.app" given to
        // withBundleId, and the builder's device id travels as imei.
        Map<String, String> form = StandInServer.form(server.take(CLIENT_KEY));
        assertEquals(CLIENT_ID, form.get("clientId"));
        assertEquals(pkgName, form.get("pkgName"));
        assertEquals(DEVICE_ID, form.get("imei"));

        // After the key, auth registers the device in a JSON body whose mobId is DeviceInfo's id.
        JSONObject device = new JSONObject(StandInServer.body(server.take(REGISTER)));
        assertEquals(DEVICE_ID, device.getString("imei"));
        assertEquals(pkgName, device.getString("pkgName"));
        assertEquals(DeviceInfo.getDeviceId(), device.getString("mobId"));
        // The stored time and the server's device map are checked only after the shared client is
        // idle, because registration runs after the success event has already been recorded.
        awaitIdle();
        // With 0 as the default, a nonzero value shows that a register time was saved.
        assertNotEquals(0L, RegisterTimeStore.getRegisterTime(ContextHolder.getContext(), 0L));
        assertEquals(DeviceInfo.getDeviceId(), server.devices.get(DEVICE_ID));
    }

    /**
     * mapMonitor has no callback, so the test reads the report from the server's queue.
     */
    @Test
    public void mapMonitorReportsTheEvent() throws Exception {
        ((IMapClient) configured(MapClientBuilder.class).builder()).mapMonitor("open_map");

        // The report carries the client id as appId, the event name, the device model inside
        // event, the builder's device id as deviceId and DeviceInfo's id as userId.
        JSONObject report = new JSONObject(StandInServer.body(server.take(REPORT)));
        assertEquals(CLIENT_ID, report.getString("appId"));
        assertEquals("open_map", report.getString("eventType"));
        assertEquals(Build.MODEL, report.getJSONObject("event").getString("model"));
        assertEquals(DEVICE_ID, report.getString("deviceId"));
        assertEquals(DeviceInfo.getDeviceId(), report.getString("userId"));
        // StandInServer queues a request before it adds the report to its list, so the count is
        // read only once the client's call has finished.
        awaitIdle();
        assertEquals(1, server.reports.size());
    }

    /**
     * The callback gets the raw response text unparsed; the form must carry a text with a space
     * and non-ASCII characters through encoding unchanged.
     */
    @Test
    public void translationPostsTheFormAndHandsOnTheRawBody() throws Exception {
        ((ITransClient) configured(TransClientBuilder.class).builder()).trans("你好 世界", "zh", "en", recorder);

        String event = recorder.next();
        assertTrue(event, event.startsWith("success "));
        assertEquals("[en] 你好 世界", new JSONObject(event.substring("success ".length())).getJSONObject("data").getString("dst"));
        Map<String, String> form = StandInServer.form(server.take(TRANSLATE));
        assertEquals("你好 世界", form.get("query"));
        assertEquals("zh", form.get("from"));
        assertEquals("en", form.get("to"));
    }

    @Test
    public void engineSessionSignsTheHandshakeAndHandsOnAnswers() throws Exception {
        MagichineEngine.initConfig(configured(AigcClientBuilder.class));
        MagichineEngine engine = MagichineEngine.getInstance();
        engine.addConnectListener(recorder);
        engine.connect();

        assertEquals("open", recorder.next());
        assertTrue(engine.isConnect());
        // The handshake is the GET that upgrades to a WebSocket; its signature is SHA-1 over its
        // own timestamp header, the client id, the secret and an empty path.
        RecordedRequest handshake = server.take(SOCKET);
        assertEquals(CLIENT_ID, handshake.getHeader("client-id"));
        assertEquals(Md5Util.getSHA1(handshake.getHeader("timestamp"), CLIENT_ID, SECRET, ""),
                handshake.getHeader("signature"));
        // The answer arrives as a JSON text through onMessage.
        engine.sendMessage("tell a story");
        String message = recorder.next();
        assertTrue(message, message.startsWith("message "));
        assertEquals("stand-in answer to: tell a story",
                new JSONObject(message.substring("message ".length())).getString("answer"));

        // resetLingJiQueryStatus closes the session, recording "close", and a later connect opens
        // a new one.
        engine.resetLingJiQueryStatus();
        assertEquals("close", recorder.next());
        engine.connect();
        assertEquals("open", recorder.next());
        engine.disConnect();
        assertEquals("close", recorder.next());
        // After disConnect, isConnect is false again.
        assertFalse(engine.isConnect());

        // A second connect before the first handshake ends reconnects on the socket thread.
        engine.connect();
        engine.connect();
        String event;
        // Whatever events the double connect yields first are skipped; the test only needs some
        // "open" to arrive.
        do {
            event = recorder.next();
        } while (!"open".equals(event));
        engine.release();
    }

    @Test
    public void requestBuildersSendParamsAndSigningHeadersAndReportOtherStatuses() throws Exception {
        // A watch-api URL under /botwatch gets signing headers, and the path that is signed drops
        // the /botwatch prefix, giving "/openapi/device/info".
        new GetBuilder().clientId(CLIENT_ID).clientSecret(SECRET)
                .url("https://watch-api.example/botwatch/openapi/device/info")
                .addParams("imei", DEVICE_ID).addParams("lang", "zh cn")
                .build().execute(recorder);
        String event = recorder.next();
        // StandInServer routes only its POST paths and the socket GET, so this GET gets a 404,
        // which reaches onError through RequestCall.
        assertTrue(event, event.startsWith("error ") && event.contains("404"));
        RecordedRequest get = server.take("/botwatch/openapi/device/info");
        assertEquals("GET", get.getMethod());
        assertEquals(DEVICE_ID, get.getRequestUrl().queryParameter("imei"));
        assertEquals("zh cn", get.getRequestUrl().queryParameter("lang"));
        assertEquals(CLIENT_ID, get.getHeader("client-id"));
        assertEquals(Md5Util.getSHA1(get.getHeader("timestamp"), CLIENT_ID, SECRET, "/openapi/device/info"),
                get.getHeader("signature"));

        // A HEAD has no body either, so its params also go into the query; its 404 callback is
        // only drained here.
        new HeadBuilder().url("https://iot-openapi.example/v2/status").addParams("q", "a b").build().execute(recorder);
        recorder.next();
        RecordedRequest head = server.take("/v2/status");
        assertEquals("HEAD", head.getMethod());
        assertEquals("a b", head.getRequestUrl().queryParameter("q"));
    }
}
