// Stand-in for Pangle's plugin-framework logger ZeusLogger (the SDK is not here): i writes to android.util.Log.
package com.bytedance.pangle.log;

import android.util.Log;

public class ZeusLogger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
