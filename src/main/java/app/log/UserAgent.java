/*
 * Builds a user-agent suffix from the OS release and device model, such as " os/android_13
 * model/Pixel_7" for release "13" and model "Pixel 7". Spaces in the model become underscores, and
 * a model containing any CJK ideograph is URL-encoded as UTF-8 first.
 */
package app.log;

import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UserAgent {

    public static String getUserAgent() {
        final StringBuilder builder = new StringBuilder();
        final String osVersion = Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(osVersion)) {
            builder.append(" os/").append("android_").append(osVersion);
        }
        String model = Build.MODEL;
        model = model.replace(" ", "_");
        if (!TextUtils.isEmpty(model)) {
            // The range covers the common CJK unified ideographs; one match anywhere triggers
            // encoding of the whole model string.
            final Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            final Matcher m = p.matcher(model);
            if (m.find()) {
                try {
                    model = URLEncoder.encode(model, "UTF-8");
                    builder.append(" model/").append(model);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                builder.append(" model/").append(model);
            }
        }
        // Each segment carries its own leading space; the result is empty when both values are
        // empty.
        return builder.toString();
    }
}
