/*
 * Builds a device identifier by concatenating the build serial, model, manufacturer and secure
 * Android id and passing the result to Md5Util.toSha256. Fixed default strings replace the id when
 * the hash is empty or anything throws, and replace the Android id when reading it throws.
 */
package app.log;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalvozo.magictool.utils.Md5Util;

public final class DeviceInfo {

    /** Default device id */
    private static final String DEF_DEVICE_ID = "default_device";

    /** Default android id */
    private static final String DEF_ANDROID_ID = "def_android_id";

    /**
     * Returns a device id base the unique info on the device.
     *
     * @return the device id
     */
    public static String getDeviceId() {
        final Context context = ContextHolder.getContext();
        String deviceId = DEF_DEVICE_ID;
        try {
            final String serial = Build.SERIAL;
            final String model = Build.MODEL;
            final String manufacturer = Build.MANUFACTURER;
            final String androidId = getAndroidId(context);
            // Parts are joined with no separator; a null Android id becomes the text "null"
            // through string concatenation.
            deviceId = Md5Util.toSha256(serial + model + manufacturer + androidId);
            // Covers a helper that returns null or empty rather than throwing.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DEF_DEVICE_ID;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static String getAndroidId(Context context) {
        String androidId = DEF_ANDROID_ID;
        try {
            // If ContextHolder.getContext returned null, getContentResolver throws
            // NullPointerException, which is caught and leaves DEF_ANDROID_ID; a null from
            // getString itself is returned unchanged.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
