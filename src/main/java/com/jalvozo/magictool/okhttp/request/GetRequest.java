package com.jalvozo.magictool.okhttp.request;

import java.util.Map;

/**
 * A GET whose URL already holds its params (GetBuilder merged them), so they aren't added again.
 */
public class GetRequest extends OtherRequest {

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(null, null, "GET", url, tag, null, headers, id);
    }
}
