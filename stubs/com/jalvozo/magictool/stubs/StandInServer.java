/*
 * Stand-in for the SDK's remote services (kids-service, iot-openapi, watch-api and iot-api under
 * .example), which can't be had here. One in-process HTTPS and WSS server on 127.0.0.1:443 answers
 * for all four names (stubs/hosts points them here); it answers from what it receives, and its
 * AIGC, translation and prompt answers are plain texts made from the request, not a real service.
 */
package com.jalvozo.magictool.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Protocol;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer extends Dispatcher {

    private static final String[] HOSTS = {
            "kids-service.example", "iot-openapi.example", "watch-api.example", "iot-api.example"};
    private static final String PASSWORD = "stand-in";

    private static StandInServer instance;

    private final Map<String, BlockingQueue<RecordedRequest>> received = new ConcurrentHashMap<>();
    /** Registered devices: imei to mobId. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** Usage reports as received. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    /**
     * Starts the server once, with a new root certificate that the JVM's trust store then holds.
     */
    public static synchronized StandInServer start() throws Exception {
        if (instance == null) {
            HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
            HeldCertificate.Builder leaf = new HeldCertificate.Builder().signedBy(root);
            for (String host : HOSTS) {
                leaf.addSubjectAlternativeName(host);
            }
            trust(root);
            HandshakeCertificates certificates = new HandshakeCertificates.Builder()
                    .heldCertificate(leaf.build(), root.certificate())
                    .build();
            MockWebServer server = new MockWebServer();
            server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            server.useHttps(certificates.sslSocketFactory(), false);
            instance = new StandInServer();
            server.setDispatcher(instance);
            server.start(InetAddress.getByName("127.0.0.1"), 443);
        }
        return instance;
    }

    private static void trust(HeldCertificate root) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("stand-in-root", root.certificate());
        File file = File.createTempFile("stand-in-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** The next request received on that path, or null after ten seconds. */
    public RecordedRequest take(String path) throws InterruptedException {
        return queue(path).poll(10, TimeUnit.SECONDS);
    }

    /** Whether a request on that path is waiting to be taken. */
    public boolean hasRequest(String path) {
        return !queue(path).isEmpty();
    }

    public void clear() {
        received.clear();
        devices.clear();
        reports.clear();
    }

    private BlockingQueue<RecordedRequest> queue(String path) {
        return received.computeIfAbsent(path, key -> new LinkedBlockingQueue<>());
    }

    public static String body(RecordedRequest request) {
        return request.getBody().snapshot().utf8();
    }

    /** The fields of a form body. */
    public static Map<String, String> form(RecordedRequest request) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body(request).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        return fields;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        queue(path).add(request);
        try {
            if ("GET".equals(request.getMethod()) && "/child-watch/ws/query".equals(path)) {
                return socket(request);
            }
            if ("POST".equals(request.getMethod())) {
                switch (path) {
                    case "/botwatch/openapi/aigc/query":
                        return aigc(new JSONObject(body(request)));
                    case "/v2/account/clientKey":
                        return clientKey(form(request));
                    case "/botwatch/openapi/device/map/register":
                        return register(new JSONObject(body(request)));
                    case "/botwatch/api/operation/statistic/report":
                        return report(new JSONObject(body(request)));
                    case "/v2/trans/translate":
                        return translate(form(request));
                    default:
                        break;
                }
            }
            return new MockResponse().setResponseCode(404);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
        }
    }

    private MockResponse aigc(JSONObject body) throws JSONException {
        String query = body.optString("query");
        if (query.isEmpty()) {
            return refuse("query is empty");
        }
        return reply(status(0).put("data", answer(query)));
    }

    private MockResponse clientKey(Map<String, String> form) throws JSONException {
        if (missing(form.get("clientId"), form.get("pkgName"), form.get("imei"))) {
            return refuse("clientId, pkgName and imei are needed");
        }
        String key = ByteString.encodeUtf8(form.get("clientId") + "/" + form.get("pkgName")).sha256().hex();
        return reply(status(0).put("data", new JSONObject().put("key", key)));
    }

    private MockResponse register(JSONObject body) throws JSONException {
        if (missing(body.optString("imei"), body.optString("mobId"))) {
            return refuse("imei and mobId are needed");
        }
        devices.put(body.getString("imei"), body.getString("mobId"));
        return reply(status(0));
    }

    private MockResponse report(JSONObject body) throws JSONException {
        if (missing(body.optString("appId"), body.optString("eventType"))) {
            return refuse("appId and eventType are needed");
        }
        reports.add(body);
        return reply(status(0));
    }

    private MockResponse translate(Map<String, String> form) throws JSONException {
        String query = form.get("query");
        String from = form.get("from");
        String to = form.get("to");
        if (missing(query, from, to)) {
            return refuse("query, from and to are needed");
        }
        JSONObject data = new JSONObject().put("from", from).put("to", to).put("src", query)
                .put("dst", "[" + to + "] " + query);
        return reply(status(0).put("data", data));
    }

    private MockResponse socket(RecordedRequest request) {
        for (String header : new String[]{"client-id", "signature", "timestamp", "device-id"}) {
            if (missing(request.getHeader(header))) {
                return new MockResponse().setResponseCode(401);
            }
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    JSONObject prompt = new JSONObject(text);
                    webSocket.send(new JSONObject()
                            .put("reqId", prompt.getString("reqId"))
                            .put("answer", answer(prompt.getString("prompt")))
                            .toString());
                } catch (JSONException e) {
                    webSocket.close(1003, "not a prompt");
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }
        });
    }

    private static String answer(String text) {
        return "stand-in answer to: " + text;
    }

    private static boolean missing(String... values) {
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static MockResponse refuse(String msg) throws JSONException {
        return reply(status(1).put("msg", msg));
    }

    private static MockResponse reply(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
