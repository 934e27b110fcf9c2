// Stand-in for the Sigmob (czhj) SDK's RomUtils (the SDK is not here): the ROM description from
// the build properties.
package com.czhj.sdk.common.utils;

import android.os.Build;

public final class RomUtils {
    public static String getRomInfo() {
        return Build.MANUFACTURER + " " + Build.DISPLAY;
    }
}
