// Stand-in for datatransport's AlarmManagerSchedulerBroadcastReceiver (datatransport is not a
// dependency): the receiver and the static field the app's merged lambda reads.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerSchedulerBroadcastReceiver extends BroadcastReceiver {
    public static int a;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
