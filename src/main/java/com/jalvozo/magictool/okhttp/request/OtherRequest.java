/*
 * Turns a method, URL, optional body, params and headers into one OkHttp Request, built once in
 * the constructor; build wraps that Request, with the caller's id, in a new RequestCall each time.
 */
package com.jalvozo.magictool.okhttp.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request of any method: it sends requestBody, else content as JSON, else no body. Without a
 * body the params go into the URL's query.
 */
public class OtherRequest {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private final Request request;
    private final int id;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, int id) {
        RequestBody body = requestBody;
        // A given requestBody wins; content becomes a JSON body only when no requestBody was
        // passed.
        if (body == null && content != null) {
            body = RequestBody.create(content, MEDIA_TYPE_JSON);
        }
        // HttpUrl.get throws IllegalArgumentException on a URL it cannot parse, so a bad URL fails
        // here, before any call is made.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        // Params go into the query only when there is no body, so a form POST doesn't send them
        // twice; e.g. a GET with imei=x and lang="zh cn" ends in ?imei=x&lang=zh%20cn.
        if (body == null && params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).method(method, body).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces an earlier value of the same name, so each map key yields one
                // header.
                builder.header(header.getKey(), header.getValue());
            }
        }
        this.request = builder.build();
        this.id = id;
    }

    public RequestCall build() {
        return new RequestCall(request, id);
    }
}
