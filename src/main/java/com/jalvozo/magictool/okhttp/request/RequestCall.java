/*
 * Holds one built Request and its id; execute enqueues the request on the shared OkHttpClient, so
 * the callback runs on OkHttp's dispatcher thread, not the caller's, and gets the same id back.
 */
package com.jalvozo.magictool.okhttp.request;

import com.jalvozo.magictool.okhttp.OkHttpUtils;
import com.jalvozo.magictool.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends one built request asynchronously on the shared client.
 */
public class RequestCall {

    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    /**
     * A 2xx body goes to onResponse; a failure or any other status goes to onError.
     */
    public void execute(final StringCallback callback) {
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any non-2xx status becomes an IOException that names the code, e.g. a 404
                    // reaches onError as "request failed, status 404".
                    if (!response.isSuccessful()) {
                        callback.onError(call, new IOException("request failed, status " + response.code()), id);
                        return;
                    }
                    // Reading the body can throw IOException, which goes to onError like a failed
                    // call.
                    callback.onResponse(response.body().string(), id);
                } catch (IOException e) {
                    callback.onError(call, e, id);
                } finally {
                    // The response is closed on every path, the early return included, which
                    // releases its connection.
                    response.close();
                }
            }
        });
    }
}
