/*
 * Runnable that carries out one of several fixed, argument-free actions picked by the action code,
 * so each can be passed wherever a Runnable is expected.
 */
package app.runtime;

import com.czhj.sdk.common.utils.RomUtils;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.sigmob.sdk.Sigmob;

public final class SwitchRunnable implements Runnable {
    public final int action;

    public SwitchRunnable(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                {
                    int receiverValue = AlarmManagerSchedulerBroadcastReceiver.a;
                    return;
                }
            case 1:
                RomUtils.getRomInfo();
                return;
            case 2:
                com.meizu.cloud.pushsdk.f.a_2.e();
                return;
            case 3:
                com.meizu.cloud.pushsdk.f.a_2.f();
                return;
            // Any action code outside 0 to 3, negative values included, updates the location
            // monitor.
            default:
                Sigmob.updateLocationMonitor();
                return;
        }
    }
}
