// Stand-in for the JCore SDK's JCollectionAuth (the push service is not here): it keeps the consent
// and the auto-wakeup switch it is given.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static Boolean auth;
    public static Boolean autoWakeup;

    public static void setAuth(Context context, boolean enable) {
        auth = enable;
    }

    public static void enableAutoWakeup(Context context, boolean enable) {
        autoWakeup = enable;
    }
}
