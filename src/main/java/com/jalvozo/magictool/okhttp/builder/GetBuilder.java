/*
 * Builds GET requests whose params travel in the URL query. build() appends the params to the url
 * and then passes both the url and the params to GetRequest. params() replaces the whole map,
 * while addParams creates an insertion-ordered map on first use.
 */
package com.jalvozo.magictool.okhttp.builder;

import android.net.Uri;

import com.jalvozo.magictool.okhttp.request.GetRequest;
import com.jalvozo.magictool.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {

    @Override
    public RequestCall build() {
        if (params != null) {
            url = appendParams(url, params);
        }

        return new GetRequest(url, tag, params, headers, id).build();
    }

    public String appendParams(String url, Map<String, String> params) {
        String result = url;
        if (url == null || params == null || params.isEmpty()) {
            return result;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (String key : params.keySet()) {
            builder.appendQueryParameter(key, params.get(key));
        }
        return builder.build().toString();
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
