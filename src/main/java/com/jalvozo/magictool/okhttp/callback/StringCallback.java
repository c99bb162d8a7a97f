package com.jalvozo.magictool.okhttp.callback;

import okhttp3.Call;

/**
 * Gets a 2xx body as text, or the error of a failed call or of any other status.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
