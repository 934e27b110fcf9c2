// Stand-in for the JCore SDK's JCoreInterface (the push service is not here): it keeps the wake switch.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    public static Boolean wakeEnable;

    public static void setWakeEnable(Context context, boolean enable) {
        wakeEnable = enable;
    }
}
