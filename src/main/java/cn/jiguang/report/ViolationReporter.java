/*
 * Logs a store misuse at the highest log level, together with the stack of the offending call.
 */
package cn.jiguang.report;

import android.content.Context;
import android.util.Log;

import cn.jiguang.log.JLog;

/**
 * Reports a forbidden store operation (a write outside the owner process) with the caller's stack.
 */
public final class ViolationReporter {

    private static final String TAG = "ViolationReporter";

    private ViolationReporter() {}

    public static void report(Context context, String op, Throwable site) {
        // site is expected to be a Throwable created at the offending call, so getStackTraceString
        // shows where it came from; the process field prints the context's package name.
        JLog.critical(TAG, "violation op=" + op + ", process=" + context.getPackageName()
                + "\n" + Log.getStackTraceString(site));
    }
}
