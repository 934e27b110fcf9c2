// Stand-in for Xiaomi's push SDK client (the vendor push service is not here): enablePush records
// that vendor push was asked to resume.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static boolean pushEnabled;

    /**
     * Only sets a flag; Xiaomi's client resumes push with its service.
     */
    public static void enablePush(Context context) {
        pushEnabled = true;
    }
}
