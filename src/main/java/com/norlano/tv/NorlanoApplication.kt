/*
 * Sets up push notifications while tying the push SDK's data collection to a stored privacy
 * choice. The consent flag from isPrivacyAccepted is passed to the SDK's authorization call in
 * attachBaseContext and again in onCreate. onCreate then turns off wake-up and optional features,
 * along with every per-field collection switch it can find. SDK calls go through
 * invokeStaticMethod, which looks classes and methods up by name and swallows each failure, so a
 * missing method only skips that step. The default notification style is installed only once
 * consent is given.
 */
package com.norlano.tv

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import cn.jpush.android.api.BasicPushNotificationBuilder
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.data.JPushCollectControl

import io.flutter.app.FlutterApplication

class NorlanoApplication : FlutterApplication() {
    /**
     * Runs before onCreate, so the stored consent reaches JCollectionAuth before any other setup
     * in this class, and onCreate repeats the same call.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        invokeStaticMethod(
            "cn.jiguang.api.utils.JCollectionAuth",
            "setAuth",
            arrayOf(Context::class.java, Boolean::class.java),
            arrayOf(base, isPrivacyAccepted(base)),
        )
    }

    override fun onCreate() {
        super.onCreate()
        // NotificationChannel exists only from API 26, so older devices skip this block. Any
        // failure while creating the channel is ignored so startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val channel =
                    NotificationChannel(
                        getString(R.string.norlano_push_channel_id),
                        getString(R.string.norlano_push_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT,
                    ).apply {
                        description = getString(R.string.norlano_push_channel_description)
                        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                        setShowBadge(false)
                    }
                getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
            } catch (_: Throwable) {
            }
        }

        // Read once here, so the authorization call and the early return below use the same value.
        val hasPrivacyConsent = isPrivacyAccepted(this)

        invokeStaticMethod(
            "cn.jiguang.api.utils.JCollectionAuth",
            "setAuth",
            arrayOf(Context::class.java, Boolean::class.java),
            arrayOf(this, hasPrivacyConsent),
        )
        invokeStaticMethod(
            "cn.jiguang.api.utils.JCollectionAuth",
            "enableAutoWakeup",
            arrayOf(Context::class.java, Boolean::class.java),
            arrayOf(this, false),
        )
        invokeStaticMethod(
            "cn.jiguang.api.JCoreInterface",
            "setWakeEnable",
            arrayOf(Context::class.java, Boolean::class.java),
            arrayOf(this, false),
        )

        // Disable optional JPush features.
        invokeStaticMethod(
            "cn.jpush.android.api.JPushInterface",
            "setGeofenceEnable",
            arrayOf(Context::class.java, Boolean::class.java),
            arrayOf(this, false),
        )
        invokeStaticMethod(
            "cn.jpush.android.api.JPushInterface",
            "setDataInsightsEnable",
            arrayOf(Context::class.java, Boolean::class.java),
            arrayOf(this, false),
        )
        invokeStaticMethod(
            "cn.jpush.android.api.JPushInterface",
            "setLbsEnable",
            arrayOf(Context::class.java, Boolean::class.java),
            arrayOf(this, false),
        )
        invokeStaticMethod(
            "cn.jpush.android.api.JPushInterface",
            "setSmartPushEnable",
            arrayOf(Context::class.java, Boolean::class.java),
            arrayOf(this, false),
        )
        // Each name is tried as a one-argument boolean setter on the builder. Lookup is
        // case-sensitive, so of "androidId" and "androidid" only the spelling the builder defines
        // is called, and the other throws and is skipped.
        try {
            val builder = JPushCollectControl.Builder()
            for (method in listOf(
                "imsi", "mac", "wifi", "bssid", "ssid", "imei", "cell",
                "androidId", "androidid", "oaid", "serial",
                "appList", "applist", "installedApps", "sensor",
            )) {
                try {
                    builder.javaClass.getMethod(method, Boolean::class.javaPrimitiveType)
                        .invoke(builder, false)
                } catch (_: Throwable) {
                }
            }
            // build is also called reflectively, and if it is missing the outer catch skips this
            // call. A missing setCollectControl is swallowed inside invokeStaticMethod instead.
            invokeStaticMethod(
                "cn.jpush.android.api.JPushInterface",
                "setCollectControl",
                arrayOf(Context::class.java, JPushCollectControl::class.java),
                arrayOf(this, builder.javaClass.getMethod("build").invoke(builder)),
            )
        } catch (_: Throwable) {
        }

        // Without consent, the channel and the disabled features above stay in place, but no
        // default notification builder is registered.
        if (!hasPrivacyConsent) {
            return
        }

        try {
            val notificationBuilder = BasicPushNotificationBuilder(this)
            notificationBuilder.statusBarDrawable = R.drawable.ic_stat_notify
            notificationBuilder.notificationFlags =
                Notification.FLAG_AUTO_CANCEL or Notification.FLAG_SHOW_LIGHTS
            notificationBuilder.notificationDefaults =
                Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS
            JPushInterface.setDefaultPushNotificationBuilder(notificationBuilder)
        } catch (_: Throwable) {
        }
    }

    companion object {
        @JvmStatic
        fun isPrivacyAccepted(context: Context): Boolean =
            try {
                val raw = context.getSharedPreferences(
                    "norlano",
                    Context.MODE_PRIVATE,
                ).getString("norlano.privacy_accepted", "")
                ?.trim()
                ?.lowercase()
                raw == "1" || raw == "true"
            } catch (_: Throwable) {
                false
            }

        @JvmStatic
        fun invokeStaticMethod(
            className: String,
            methodName: String,
            parameterTypes: Array<Class<*>>,
            arguments: Array<Any?>,
        ) {
            try {
                Class.forName(className)
                    .getMethod(methodName, *parameterTypes)
                    .invoke(null, *arguments)
            } catch (_: Throwable) {
                // A missing SDK class or method is ignored.
            }
        }
    }
}
