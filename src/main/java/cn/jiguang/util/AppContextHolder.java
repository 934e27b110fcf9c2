/*
 * Caches the application context, found by reflection on ActivityThread.currentApplication the
 * first time get runs with nothing cached.
 */
package cn.jiguang.util;

import android.app.Application;
import android.content.Context;

/**
 * The application context, taken from the running app the first time it is asked for.
 */
public final class AppContextHolder {

    private static volatile Context context;

    private AppContextHolder() {}

    /** The app context, or null when no application is running. */
    public static Context get() {
        // A null result is not cached, so later calls retry the lookup; the volatile field lets a
        // context stored by one thread be seen by the others.
        if (context == null) {
            try {
                Application app = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app != null) context = app.getApplicationContext();
            } catch (Throwable ignore) {
                // no application in this process
            }
        }
        return context;
    }
}
