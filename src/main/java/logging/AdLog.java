/*
 * Writes messages to logcat at debug level under the AdLog tag.
 */
package logging;

import android.util.Log;

/**
 * Debug log of the ad adapters.
 */
public final class AdLog {
    private AdLog() {
    }

    public static void log(String message) {
        Log.d("AdLog", message);
    }
}
