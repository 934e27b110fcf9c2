/*
 * Tests the set of channels MainActivity registers at start, along with the preferences,
 * permissions and device channels. resolvable registers a settings activity with an intent filter
 * in Robolectric's package manager so that a settings intent can resolve. Tests call channels
 * through call and read answers, started activities and requested permissions from Robolectric
 * shadows. MiPushClient.pushEnabled is reset before each test because it is shared static state.
 */
package com.norlano.tv

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.provider.Settings
import ads.pangle.EventStreamPlugin
import app.ads.AdHost
import app.bridge.PaymentUtils
import com.xiaomi.mipush.sdk.MiPushClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CoreChannelsTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        MiPushClient.pushEnabled = false
    }

    /**
     * The filter carries the action, CATEGORY_DEFAULT and, when given, a data scheme, so implicit
     * intents for that screen resolve to the component.
     */
    private fun resolvable(component: ComponentName, action: String, scheme: String? = null) {
        val packages = shadowOf(app.packageManager)
        packages.addActivityIfNotPresent(component)
        packages.addIntentFilterForActivity(
            component,
            IntentFilter(action).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                scheme?.let { addDataScheme(it) }
            },
        )
    }

    @Test
    fun startRegistersTheAdPluginsAndAllTenChannels() {
        val activity = launch().get()
        // The order is fixed: the two ad plugin channels come first, then the ten norlano channels
        // in the order they are registered.
        assertEquals(
            listOf(EventStreamPlugin.CHANNEL, AdHost.CHANNEL) + listOf("social_auth", "attribution", "preferences", "share", "app_update", "offline_download",
                "app_convert", "payment", "device", "permissions").map { "norlano/$it" },
            activity.messenger.channels(),
        )
        // PaymentUtils keeps the payment channel after start, so native code can call into Dart on
        // norlano/payment.
        PaymentUtils.channel!!.invokeMethod("probe", null)
        assertEquals("norlano/payment", activity.messenger.sent.last().channel)
        // Unknown device methods are answered with notImplemented.
        assertEquals("notImplemented", activity.call("device", "noSuchMethod").errorCode)
    }

    @Test
    fun preferencesStoreStringsAndRefuseBlankKeysOrNullValues() {
        val activity = launch().get()
        // An empty string is a valid value and is kept, and a key that was never set reads null. A
        // blank key or a missing value is refused with bad_args, and the stored value is left
        // unchanged.
        assertEquals(true, activity.call("preferences", "setString", mapOf("key" to "k", "value" to "")).value)
        assertEquals("", activity.call("preferences", "getString", mapOf("key" to "k")).value)
        assertNull(activity.call("preferences", "getString", mapOf("key" to "other")).value)
        assertEquals("bad_args", activity.call("preferences", "getString", mapOf("key" to " ")).errorCode)
        assertEquals("bad_args", activity.call("preferences", "setString", mapOf("key" to "k")).errorCode)
        assertEquals("", activity.call("preferences", "getString", mapOf("key" to "k")).value)
    }

    @Test
    fun notificationPermissionIsAnsweredAfterTheRequestResult() {
        val activity = launch().get()
        val statuses = activity.call("permissions", "getStatuses").value as Map<*, *>
        // Both statuses start out as denied under Robolectric's defaults.
        assertEquals("denied", statuses["notifications"])
        assertEquals("denied", statuses["installPackages"])

        // The request stays open until onRequestPermissionsResult arrives with request code 4107.
        val answer = activity.call("permissions", "requestPermission", mapOf("permission" to "notifications"))
        assertFalse(answer.answered)
        assertEquals(4107, shadowOf(activity).lastRequestedPermission.requestCode)
        // While a request is open, a second request answers permanentlyDenied when no rationale
        // should be shown. Once the rationale flag is true, it answers permission_request_busy
        // instead.
        assertEquals("permanentlyDenied", activity.call("permissions", "requestPermission", mapOf("permission" to "notifications")).value)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        val busy = activity.call("permissions", "requestPermission", mapOf("permission" to "notifications"))
        assertEquals("permission_request_busy", busy.errorCode)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The permission is granted first, then the result is delivered with grant value 0,
        // PERMISSION_GRANTED, and this answers the held request with granted.
        activity.onRequestPermissionsResult(4107, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(0))
        assertEquals("granted", answer.value)
        // A permission the channel does not handle is answered with unavailable.
        assertEquals("unavailable", activity.call("permissions", "requestPermission", mapOf("permission" to "camera")).value)
    }

    @Test
    fun permissionSettingsOpenTheFirstScreenThatResolves() {
        val activity = launch().get()
        // With nothing resolvable, the opener answers false instead of starting an activity.
        assertEquals(false, activity.call("permissions", "openAppSettings").value)
        resolvable(ComponentName("com.android.settings", "NotificationSettings"), Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        // Opening notification settings starts the app-notification screen with the package in
        // EXTRA_APP_PACKAGE.
        assertEquals(true, activity.call("permissions", "openPermissionSettings", mapOf("permission" to "notifications")).value)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.action)
        assertEquals(app.packageName, started.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        resolvable(ComponentName("com.android.settings", "AppDetails"), Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package")
        // The app settings opener starts the details screen with a package: data URI.
        assertEquals(true, activity.call("permissions", "openAppSettings").value)
        assertEquals("package:${app.packageName}", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun deviceChannelReportsInfoAndOpensPushSettings() {
        val activity = launch().get()
        assertEquals("official", activity.call("device", "getChannel").value)
        val performance = activity.call("device", "getPerformanceInfo").value as Map<*, *>
        assertEquals(35, performance["sdkInt"])
        assertTrue((performance["cpuCoreCount"] as Int) > 0)

        val plain = activity.call("device", "ensurePushDelivery").value as Map<*, *>
        // On the default manufacturer, ensurePushDelivery reports no vendor device and leaves
        // vendor push disabled.
        assertEquals(false, plain["xiaomiDevice"])
        assertEquals(false, plain["vendorPushEnableRequested"])
        assertFalse(MiPushClient.pushEnabled)
        // The battery opener answers false until the ignore-battery-optimization screen resolves.
        assertEquals(false, activity.call("device", "openPushBatterySettings").value)
        resolvable(ComponentName("com.android.settings", "Battery"), Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        assertEquals(true, activity.call("device", "openPushBatterySettings").value)
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun xiaomiDevicesResumeVendorPushAndOpenTheAutoStartScreen() {
        // With this manufacturer value, ensurePushDelivery enables vendor push and reports it.
        // getPushProtectionInfo then gives the same map without vendorPushEnableRequested.
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Xiaomi")
        val activity = launch().get()
        val info = activity.call("device", "ensurePushDelivery").value as Map<*, *>
        assertEquals(true, info["xiaomiDevice"])
        assertEquals(true, info["vendorPushEnableRequested"])
        assertTrue(MiPushClient.pushEnabled)
        assertEquals(info - "vendorPushEnableRequested", activity.call("device", "getPushProtectionInfo").value)

        val autoStart = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        // Registering the component alone, with no intent filter, is enough, because the
        // auto-start opener starts it by explicit component.
        shadowOf(app.packageManager).addActivityIfNotPresent(autoStart)
        assertEquals(true, activity.call("device", "openPushAutoStartSettings").value)
        assertEquals(autoStart, shadowOf(app).nextStartedActivity.component)
    }
}
