/*
 * Logs one store event as a single warning line; nothing is sent elsewhere.
 */
package cn.jiguang.report;

import android.content.Context;

import cn.jiguang.log.JLog;

/**
 * Store telemetry: a store event (tag, category, key, file version, detail) goes to JCore's log.
 */
public final class EventReporter {

    private static final String TAG = "EventReporter";

    private EventReporter() {}

    public static void report(Context context, String tag, String category, String key, long version, String detail) {
        // Every field is joined into one line, and a null key or detail prints as "null".
        JLog.warn(TAG, "event tag=" + tag + ", category=" + category + ", key=" + key
                + ", version=" + version + ", detail=" + detail);
    }
}
