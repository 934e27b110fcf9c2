/*
 * Reads the ANDROID_ID setting through the context's content resolver on every call, with no
 * caching.
 */
package cn.jiguang.util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceInfo {

    private DeviceInfo() {}

    /** This device's id (Settings.Secure.ANDROID_ID). */
    public static String deviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
