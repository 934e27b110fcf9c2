// Stand-in for Sigmob's outlined helpers in com.czhj.sdk.common.b (the Sigmob SDK is not here): an event
// code put into a SparseArray, and prefixed debug log lines.
package com.czhj.sdk.common;

import android.util.Log;
import android.util.SparseArray;

public final class b {
    private static final String TAG = "czhj";

    private b() {
    }

    public static void k(int code, SparseArray array, int codeKey, int classKey, Class cls) {
        array.put(codeKey, code);
        array.put(classKey, cls);
    }

    public static Object f(int result, int value, String prefix) {
        Log.d(TAG, prefix + value);
        return result;
    }

    public static void t(String prefix, String value) {
        Log.d(TAG, prefix + value);
    }

    public static void s(String prefix, boolean value) {
        Log.d(TAG, prefix + value);
    }

    public static void x(String prefix, Object value) {
        Log.d(TAG, prefix + value);
    }
}
