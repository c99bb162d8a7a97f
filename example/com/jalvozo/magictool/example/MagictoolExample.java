/*
 * The SDK's short example. It plays the app under Robolectric, against the stand-in services in
 * stubs/, and prints what each callback receives. Run it with the README's example command:
 *   mvn test -Dtest=MagictoolExample [-Dquery=...] [-Dtext=... -Dfrom=... -Dto=...] [-Dprompt=...]
 */
package com.jalvozo.magictool.example;

import com.jalvozo.magictool.IClientBuilder;
import com.jalvozo.magictool.MagicClientManager;
import com.jalvozo.magictool.aigc.AigcCallBack;
import com.jalvozo.magictool.aigc.AigcClientBuilder;
import com.jalvozo.magictool.aigc.IAigcClient;
import com.jalvozo.magictool.bean.MapBean;
import com.jalvozo.magictool.lingji.ConnectMsgListener;
import com.jalvozo.magictool.lingji.MagichineEngine;
import com.jalvozo.magictool.map.IMapClient;
import com.jalvozo.magictool.map.MapCallback;
import com.jalvozo.magictool.map.MapClientBuilder;
import com.jalvozo.magictool.stubs.StandInServer;
import com.jalvozo.magictool.translate.ITransClient;
import com.jalvozo.magictool.translate.TransCallback;
import com.jalvozo.magictool.translate.TransClientBuilder;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RobolectricTestRunner supplies an Android application and framework classes on the plain JVM,
 * which the SDK's clients need to run here.
 */
@RunWith(RobolectricTestRunner.class)
public class MagictoolExample {

    /**
     * Starts with no permits: print releases one per callback and await takes one, so each await
     * blocks until exactly one more callback has printed.
     */
    private final Semaphore answered = new Semaphore(0);

    @Test
    public void run() throws Exception {
        // The server is started before any client is built; start() runs its setup only on the
        // first call and afterwards returns the same server.
        StandInServer server = StandInServer.start();

        // This builder is kept, not just built, because the engine is configured from it further
        // down.
        AigcClientBuilder aigcBuilder = setUp(MagicClientManager.getClientBuilder(AigcClientBuilder.class));
        ((IAigcClient) aigcBuilder.builder()).aigcQuery(System.getProperty("query", "draw an apple"), new AigcCallBack() {
            @Override
            public void success(String body) {
                print("aigc success: " + body);
            }

            @Override
            public void failure(String reason) {
                print("aigc failure: " + reason);
            }
        });
        // Up to ten seconds for the one AIGC callback; if none comes, the AssertionError ends the
        // run before the next job starts.
        await();

        IMapClient map = (IMapClient) setUp(MagicClientManager.getClientBuilder(MapClientBuilder.class)).builder();
        // auth's callback gets a MapBean on success, and only its mapAk is printed.
        map.auth(new MapCallback() {
            @Override
            public void success(MapBean bean) {
                print("map key: " + bean.mapAk);
            }

            @Override
            public void failure(String reason) {
                print("map key failure: " + reason);
            }
        });
        // This waits only for the auth callback; JobsTest shows auth also registers the device,
        // which may still be in flight when the next step begins.
        await();
        // mapMonitor takes no callback, so there is nothing to await; the report is read back from
        // the server's queue instead, which blocks for up to ten seconds.
        map.mapMonitor("open_map");
        System.out.println("usage report received by the stand-in: "
                + StandInServer.body(server.take("/botwatch/api/operation/statistic/report")));

        ITransClient trans = (ITransClient) setUp(MagicClientManager.getClientBuilder(TransClientBuilder.class)).builder();
        // Text and languages come from -Dtext, -Dfrom and -Dto; with none given, the default
        // Chinese text is translated from zh to en.
        trans.trans(System.getProperty("text", "你好"), System.getProperty("from", "zh"), System.getProperty("to", "en"),
                new TransCallback() {
                    @Override
                    public void onSuccess(String response) {
                        print("translation: " + response);
                    }

                    @Override
                    public void onFailure(String message) {
                        print("translation failure: " + message);
                    }
                });
        await();

        // The engine takes its client id and secret from the AIGC builder; JobsTest checks that
        // the handshake is signed with exactly these.
        MagichineEngine.initConfig(aigcBuilder);
        MagichineEngine engine = MagichineEngine.getInstance();
        engine.addConnectListener(new ConnectMsgListener() {
            @Override
            public void onSuccess() {
                print("engine connected");
            }

            @Override
            public void onError(String error) {
                print("engine error: " + error);
            }

            @Override
            public void onMessage(String message) {
                print("engine answer: " + message);
            }

            @Override
            public void onClose() {
                print("engine closed");
            }
        });
        // connect reports back through onSuccess or onError, and the await below takes whichever
        // comes first.
        engine.connect();
        await();
        // The prompt comes from -Dprompt; its answer arrives through onMessage.
        engine.sendMessage(System.getProperty("prompt", "tell me a story"));
        await();
        // disConnect ends with onClose, which is awaited before release so the engine is not
        // released mid-close.
        engine.disConnect();
        await();
        engine.release();
    }

    /**
     * Because the builder comes back with its own type T, the callers keep the concrete builder
     * without a cast; the with-methods return the same builder (JobsTest asserts assertSame), so
     * chaining sets all four values on it.
     */
    private static <T extends IClientBuilder> T setUp(T builder) {
        builder.withDeviceId("example-device").withBundleId("com.example.app")
                .withClientId("example-client").withClientSecret("example-secret");
        return builder;
    }

    private void print(String line) {
        System.out.println(line);
        answered.release();
    }

    private void await() throws InterruptedException {
        // tryAcquire takes one permit released by print, or gives false after ten seconds.
        if (!answered.tryAcquire(10, TimeUnit.SECONDS)) {
            throw new AssertionError("no answer within 10 seconds");
        }
    }
}
