/*
 * Reuses GetBuilder's setters for a HEAD request. Its build() does not append params to the url;
 * it passes url, params and headers to OtherRequest with method HEAD and null for the two leading
 * arguments.
 */
package com.jalvozo.magictool.okhttp.builder;

import com.jalvozo.magictool.okhttp.request.OtherRequest;
import com.jalvozo.magictool.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder {
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
