/*
 * Sends content as a JSON POST body through OtherRequest; because a body is present, any params
 * set on this builder are not added to the URL.
 */
package com.jalvozo.magictool.okhttp.builder;

import com.jalvozo.magictool.okhttp.request.OtherRequest;
import com.jalvozo.magictool.okhttp.request.RequestCall;

/**
 * POSTs one text as the body; the callers send JSON.
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private String content;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        return new OtherRequest(null, content, "POST", url, tag, params, headers, id).build();
    }
}
