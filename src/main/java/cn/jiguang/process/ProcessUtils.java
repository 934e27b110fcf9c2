/*
 * Decides whether the calling process is the app's main process by comparing its process name with
 * the package name. The name comes from Application on newer Android and from the running-process
 * list otherwise.
 */
package cn.jiguang.process;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * The owner process is the app's main process (its name is the package name); only it writes
 * JCore's stores.
 */
public final class ProcessUtils {

    private ProcessUtils() {}

    public static boolean isOwnerProcess(Context context) {
        return context.getPackageName().equals(processName(context));
    }

    private static String processName(Context context) {
        // API 28 added the static Application.getProcessName; older versions scan the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) return info.processName;
        }
        // No match gives null, and equals(null) is false, so the process counts as non-owner; e.g.
        // a process named "pkg:remote" is not the owner of package "pkg".
        return null;
    }
}
