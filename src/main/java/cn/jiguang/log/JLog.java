/*
 * Thin static wrapper over android.util.Log offering four levels under tags the caller gives.
 */
package cn.jiguang.log;

import android.util.Log;

/**
 * JCore's log: critical goes out at the ASSERT level, the others at their own levels.
 */
public final class JLog {

    private JLog() {}

    public static void critical(String tag, String msg) {
        // Log.println takes an explicit priority, and ASSERT is the highest one, above ERROR.
        Log.println(Log.ASSERT, tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
