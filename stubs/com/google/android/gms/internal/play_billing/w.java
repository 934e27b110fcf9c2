// Stand-in for Play Billing's internal logging helper (R8 name w): log lines and the client tags a request carries.
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

public final class w {
    public static int a;

    public static void b(Bundle bundle, String libraryVersion, String sessionId, long sessionTimestamp) {
        bundle.putString("playBillingLibraryVersion", libraryVersion);
        bundle.putString("sessionId", sessionId);
        bundle.putLong("sessionTimestamp", sessionTimestamp);
    }

    public static void g(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void h(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }
}
