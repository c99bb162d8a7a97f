/*
 * Hands out new POST builders and the single OkHttpClient that every RequestCall enqueues on, so
 * all requests share one connection pool and one dispatcher, which the tests poll to wait until
 * the client is idle.
 */
package com.jalvozo.magictool.okhttp;

import com.jalvozo.magictool.okhttp.builder.PostFormBuilder;
import com.jalvozo.magictool.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry to the request builders. All requests share one OkHttpClient.
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }
}
