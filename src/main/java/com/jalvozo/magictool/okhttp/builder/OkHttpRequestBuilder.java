/*
 * Base for fluent HTTP request builders: each setter stores one field and returns the subclass
 * type T so calls can chain. url() also signs requests to two API hosts by adding signature,
 * user-agent, device and client headers to the current header map. The signature reads clientId
 * and clientSecret at the moment url() runs, so both must be set first. A later headers() call
 * replaces the map and drops the signed headers, while addHeader adds to it.
 */
package com.jalvozo.magictool.okhttp.builder;

import android.text.TextUtils;

import app.log.DeviceInfo;
import app.log.Logger;
import app.log.UserAgent;

import com.jalvozo.magictool.okhttp.request.RequestCall;
import com.jalvozo.magictool.utils.Md5Util;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    public String url;
    public Object tag;
    public Map<String, String> headers;
    public Map<String, String> params;

    public String clientId;
    public String clientSecret;

    public int id;

    public T id(int id) {
        this.id = id;
        return (T) this;
    }

    /**
     * Signing happens only here; URLs for any other host, or an empty url, leave headers
     * untouched.
     */
    public T url(String url) {
        this.url = url;
        if (!TextUtils.isEmpty(url) && (url.startsWith("https://watch-api.example")
                || url.startsWith("https://watch-api.example/wechat"))) {
            Map<String, String> headers = this.headers;

            if (headers == null) {
                headers = new LinkedHashMap<>();
            }

            // The timestamp header and the signature input share this one value.
            String timestamp = System.currentTimeMillis() + "";
            String key = "";
            // The signature input is the path after the host, with the /botwatch prefix also
            // removed for botwatch URLs. For example, ".../botwatch/a" signs "/a" and ".../x"
            // signs "/x".
            if (url.startsWith("https://watch-api.example/botwatch")) {
                key = Md5Util.getSHA1(timestamp, clientId, clientSecret, url.replaceAll("https://watch-api.example/botwatch", ""));
            } else {
                key = Md5Util.getSHA1(timestamp, clientId, clientSecret, url.replaceAll("https://watch-api.example", ""));
            }
            headers.put("signature", key);
            headers.put(":scheme", "https");
            headers.put("user-agent", UserAgent.getUserAgent());
            headers.put("device-id", DeviceInfo.getDeviceId());
            headers.put("client-id", clientId);
            headers.put("from", "sampleapp");
            headers.put("timestamp", timestamp);

            this.headers = headers;
        } else if (!TextUtils.isEmpty(url) && url.startsWith("https://iot-api.example")) {
            Map<String, String> headers = this.headers;

            if (headers == null) {
                headers = new LinkedHashMap<>();
            }

            // The header value is the 16-character random string, a colon, and then the SHA-1 over
            // that random string, client id, secret and path. The random string takes the
            // timestamp's place as the signature input.
            String randomString = Md5Util.getRandomString(16);
            String key = randomString + ":" + Md5Util.getSHA1(randomString, clientId, clientSecret, url.replaceAll("https://iot-api.example", ""));
            headers.put("X-IOT-Signature-Type", "Server");
            headers.put("X-IOT-APP", clientId);
            headers.put("X-IOT-Signature", key);
            headers.put(":scheme", "https");
            Logger.debug("HttpConfig", "HttpConfig.getUserAgent() = " + UserAgent.getUserAgent());
            headers.put("user-agent", UserAgent.getUserAgent());
            headers.put("device-id", DeviceInfo.getDeviceId());
            headers.put("client-id", clientId);

            this.headers = headers;
        }
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    public T clientId(String clientId) {
        this.clientId = clientId;
        return (T) this;
    }

    public T clientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
        return (T) this;
    }

    /**
     * Creates an insertion-ordered map on first use; an existing key is overwritten.
     */
    public T addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();

}
