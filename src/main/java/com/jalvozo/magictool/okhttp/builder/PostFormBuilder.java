/*
 * Builds a form-encoded POST: build copies each param, in map order, into a FormBody and passes it
 * to OtherRequest, which therefore leaves the params out of the URL.
 */
package com.jalvozo.magictool.okhttp.builder;

import com.jalvozo.magictool.okhttp.request.OtherRequest;
import com.jalvozo.magictool.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

/**
 * POSTs its params as a form.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> implements HasParamsable {

    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
        }
        return new OtherRequest(form.build(), null, "POST", url, tag, params, headers, id).build();
    }

    @Override
    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val) {
        // The first addParams creates a LinkedHashMap so the fields keep their insertion order; a
        // later params() call replaces the whole map and drops those entries.
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
