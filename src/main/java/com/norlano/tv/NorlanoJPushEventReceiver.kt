/*
 * Brings the app forward when a push notification is tapped. After the base receiver's handling,
 * it starts the package's launch activity, or MainActivity if none is declared, with an extra
 * marking a notification open.
 */
package com.norlano.tv

import push.BasePushEventReceiver

import android.content.Context
import android.content.Intent
import android.util.Log

import cn.jpush.android.api.NotificationMessage

class NorlanoJPushEventReceiver : BasePushEventReceiver() {
    override fun onNotifyMessageOpened(
        context: Context,
        notificationMessage: NotificationMessage,
    ) {
        super.onNotifyMessageOpened(context, notificationMessage)

        val launchIntent =
            context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: Intent(context, MainActivity::class.java)
        // NEW_TASK is required when starting from a non-activity context. SINGLE_TOP with
        // CLEAR_TOP reuses an existing instance instead of stacking another.
        launchIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP,
        )
        launchIntent.putExtra("norlano_notification_open", true)
        context.startActivity(launchIntent)
        Log.i(
            "NorlanoPush",
            "Notification opened; foregrounding MainActivity, messageId=${notificationMessage.msgId}",
        )
    }
}
