/*
 * Checks the edge rules beneath the jobs: the failure paths of the AIGC and map clients, the
 * engine's order of init, connect and send, request-id counting in WebSocketHandler, which signing
 * headers GetBuilder picks for each host, and the exact outputs of Md5Util, RegisterTimeStore and
 * UserAgent.
 */
package com.jalvozo.magictool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import app.log.ContextHolder;
import app.log.RegisterTimeStore;
import app.log.UserAgent;

import com.jalvozo.magictool.aigc.AigcClientBuilder;
import com.jalvozo.magictool.aigc.IAigcClient;
import com.jalvozo.magictool.lingji.MagichineEngine;
import com.jalvozo.magictool.lingji.websocket.WebSocketHandler;
import com.jalvozo.magictool.map.IMapClient;
import com.jalvozo.magictool.map.MapClientBuilder;
import com.jalvozo.magictool.okhttp.builder.GetBuilder;
import com.jalvozo.magictool.utils.Md5Util;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

/**
 * The rules that the jobs rest on, where no job test goes.
 */
public class RulesTest extends StandInTest {

    /**
     * StandInServer refuses an empty query with status 1 and no data; the client then reports its
     * own fixed text, not the server's msg.
     */
    @Test
    public void aigcQueryFailsOnABodyWithoutData() throws Exception {
        ((IAigcClient) configured(AigcClientBuilder.class).builder()).aigcQuery("", recorder);

        assertEquals("failure get aigc error", recorder.next());
    }

    @Test
    public void mapAuthFailsWithoutAKeyAndRegistersNoDeviceTwice() throws Exception {
        MapClientBuilder builder = configured(MapClientBuilder.class);
        IMapClient client = (IMapClient) builder.builder();
        // The client was built before this change yet still sends the empty device id, so it reads
        // the builder's values at call time; the server refuses the key, and the failure carries
        // the whole body with status 1.
        builder.withDeviceId("");
        client.auth(recorder);
        String event = recorder.next();
        assertTrue(event, event.startsWith("failure "));
        assertEquals(1, new JSONObject(event.substring("failure ".length())).getInt("status"));

        Context context = ContextHolder.getContext();
        // A saved register time makes the next successful auth skip registration: after awaitIdle
        // no register request is queued, and the stored time is unchanged.
        RegisterTimeStore.saveRegisterTime(context, 1234L);
        builder.withDeviceId(DEVICE_ID);
        client.auth(recorder);
        assertTrue(recorder.next().startsWith("success "));
        awaitIdle();
        assertFalse(server.hasRequest(REGISTER));
        assertEquals(1234L, RegisterTimeStore.getRegisterTime(context, 0L));
    }

    @Test
    public void engineNeedsConfigThenAConnectionAndReqIdsCountFromOne() throws Exception {
        MagichineEngine engine = MagichineEngine.getInstance();
        engine.addConnectListener(recorder);
        // With a null config, connect reports through the listener instead of throwing, and so
        // does sendMessage without a connection.
        MagichineEngine.initConfig(null);
        engine.connect();
        assertEquals("error please init config first!", recorder.next());
        engine.sendMessage("too early");
        assertEquals("error please connect first!", recorder.next());
        engine.release();

        WebSocketHandler handler = new WebSocketHandler(configured(AigcClientBuilder.class), recorder);
        // A request sent before the handler connects is dropped and does not advance the counter,
        // which stays "0".
        handler.sendReq("dropped");
        assertEquals("0", handler.getCurrentReq());
        handler.connectBlocking(recorder);
        assertEquals("open", recorder.next());
        // Request ids count from 1: the two sends get "1" and "2", and the server echoes each
        // reqId, so the answers can be matched to their prompts in order.
        handler.sendReq("first");
        handler.sendReq("second");
        assertEquals("2", handler.getCurrentReq());
        JSONObject answer = new JSONObject(recorder.next().substring("message ".length()));
        assertEquals("1", answer.getString("reqId"));
        assertEquals("stand-in answer to: first", answer.getString("answer"));
        assertEquals("2", new JSONObject(recorder.next().substring("message ".length())).getString("reqId"));
        assertTrue(handler.closeBlocking());
        assertEquals("close", recorder.next());
    }

    @Test
    public void signingHeadersForWatchBotwatchAndIotUrls() {
        // For a watch-api URL under /botwatch, the signed path drops /botwatch but keeps the
        // query, here "/a/b?c=1", and a from header is added.
        Map<String, String> watch = new GetBuilder().clientId(CLIENT_ID).clientSecret(SECRET)
                .url("https://watch-api.example/botwatch/a/b?c=1").headers;
        assertEquals(Md5Util.getSHA1(watch.get("timestamp"), CLIENT_ID, SECRET, "/a/b?c=1"), watch.get("signature"));
        assertEquals("sampleapp", watch.get("from"));

        Map<String, String> iot = new GetBuilder().clientId(CLIENT_ID).clientSecret(SECRET)
                .url("https://iot-api.example/v1/things").headers;
        // For an iot-api URL the header is nonce:signature, where a 16-character random nonce
        // takes the timestamp's place in the SHA-1 and the path is signed whole.
        String[] nonceAndSignature = iot.get("X-IOT-Signature").split(":");
        assertTrue(nonceAndSignature[0].matches("[A-Za-z0-9]{16}"));
        assertEquals(Md5Util.getSHA1(nonceAndSignature[0], CLIENT_ID, SECRET, "/v1/things"), nonceAndSignature[1]);
        assertEquals(CLIENT_ID, iot.get("X-IOT-APP"));
        assertEquals("Server", iot.get("X-IOT-Signature-Type"));
    }

    @Test
    public void md5UtilDigestsMatchKnownValues() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Md5Util.toSha256("abc"));
        assertEquals("670d9743542cae3ea7ebe36af56bd53648b0a1126162e78d81a32934a711302e", Md5Util.toSha256("你好"));
        // The four parts are simply concatenated, so "a", "b", "c" and an empty path hash like
        // "abc"; a null timestamp is hashed as the text "null".
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Md5Util.getSHA1("a", "b", "c", ""));
        assertEquals("d3858fdd276eb49612065bdd6afeee40071a1aed", Md5Util.getSHA1(null, "id", "secret", "/p"));
    }

    @Test
    public void registerTimeStoreKeepsLongsAndAnswersNullForNoDefault() {
        Context context = ContextHolder.getContext();
        // With nothing saved, the default comes back.
        assertEquals(7L, RegisterTimeStore.getRegisterTime(context, 7L));
        RegisterTimeStore.saveRegisterTime(context, 1234L);
        assertEquals(1234L, RegisterTimeStore.getRegisterTime(context, 0L));
        // A null default gives null even after a save.
        assertNull(RegisterTimeStore.getRegisterTime(context, null));
    }

    @Test
    public void userAgentEncodesAModelWithChineseCharacters() {
        // The model's spaces become underscores and its UTF-8 bytes are percent-encoded; an ASCII
        // model is only underscored, so "Pixel 8" becomes "Pixel_8".
        ShadowBuild.setModel("小米 手机");
        assertEquals(" os/android_" + Build.VERSION.RELEASE + " model/%E5%B0%8F%E7%B1%B3_%E6%89%8B%E6%9C%BA",
                UserAgent.getUserAgent());
        ShadowBuild.setModel("Pixel 8");
        assertTrue(UserAgent.getUserAgent().endsWith(" model/Pixel_8"));
    }
}
