// Stand-in for the Meizu push SDK's MzPushMessageReceiver (the push service is not here): its R8
// lambda hands a received intent to onHandleIntent.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onHandleIntent(context, intent);
    }

    /**
     * This is empty here, while Meizu's receiver passes the push to its callbacks.
     */
    protected void onHandleIntent(Context context, Intent intent) {
    }

    public static void a(MzPushMessageReceiver receiver, Context context, Intent intent) {
        receiver.onHandleIntent(context, intent);
    }
}
