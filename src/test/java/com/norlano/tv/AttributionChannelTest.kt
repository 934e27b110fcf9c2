/*
 * Tests the norlano/attribution channel. The launch intent's deep link is given once and only for
 * allowed schemes and paths. Click-id context is taken from intent extras, also given once, and
 * pushed to Dart when a new intent arrives. Device context carries the OAID read from the
 * device_register_oaid_refine preferences, and the install referrer is fetched by binding to the
 * Play Store referrer service, which Robolectric is set up to answer. Results are read from the
 * Answer returned by call and from the messages recorded on the activity's messenger.
 */
package com.norlano.tv

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AttributionChannelTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun initialUriIsGivenOnceAndOnlyWhenAllowed() {
        // The first consume returns the launch link and the second returns null, so the link is
        // cleared once it has been given.
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplinks.example/share/drama/7"))).get()
        assertEquals("https://deeplinks.example/share/drama/7", activity.call("attribution", "consumeInitialUri").value)
        assertNull(activity.call("attribution", "consumeInitialUri").value)

        // A link on the same host under a path other than share is not given.
        val foreign = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplinks.example/app/other/7"))).get()
        assertNull(foreign.call("attribution", "consumeInitialUri").value)
        val wrapped = launch(Intent().putExtra("deep_link", "intent://x#Intent;scheme=norlano;end").setData(Uri.parse("norlano://elsewhere"))).get()
        assertNull(wrapped.call("attribution", "consumeInitialUri").value)
        val byExtra = launch(Intent().putExtra("deep_link", "norlano://attribution/5")).get()
        assertEquals("norlano://attribution/5", byExtra.call("attribution", "consumeInitialUri").value)
    }

    @Test
    fun appConvertContextIsGivenOnceAndNewIntentsReachDart() {
        // Extra values are trimmed, and is_convert_bridge is added as the string "false".
        val controller = launch(Intent().putExtra("click_id", " c1 ").putExtra("hume_channel_id", "h"))
        val activity = controller.get()
        val context = activity.call("attribution", "consumeAppConvertContext").value
        assertEquals(mapOf("click_id" to "c1", "hume_channel_id" to "h", "is_convert_bridge" to "false"), context)
        assertNull(activity.call("attribution", "consumeAppConvertContext").value)

        // A new intent pushes onAppConvertContext before onUri and refills both one-shot values,
        // so they can be consumed again.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("norlano://drama/3")).putExtra("click_id", "c2"))
        val sent = activity.messenger.sent.map { it.method to it.arguments }
        assertEquals("onAppConvertContext", sent[0].first)
        assertEquals("c2", (sent[0].second as Map<*, *>)["click_id"])
        assertEquals("onUri" to "norlano://drama/3", sent[1])
        assertEquals("c2", (activity.call("attribution", "consumeAppConvertContext").value as Map<*, *>)["click_id"])
        assertEquals("norlano://drama/3", activity.call("attribution", "consumeInitialUri").value)
    }

    @Test
    fun deviceContextKeepsOnlyUsableOaids() {
        val activity = launch().get()
        val oaidPrefs = app.getSharedPreferences("device_register_oaid_refine", Context.MODE_PRIVATE)
        val plain = activity.call("attribution", "getDeviceAttributionContext").value as Map<*, *>
        assertEquals("android", plain["platform"])
        assertEquals(app.packageName, plain["packageName"])
        assertFalse(plain.containsKey("oaid"))

        // An OAID stored as JSON gives its id and its is_track_limited flag. An id made of zeros
        // or broken JSON leaves the oaid key out altogether.
        oaidPrefs.edit().putString("oaid", """{"id":"ab12cd34","is_track_limited":true}""").commit()
        val limited = activity.call("attribution", "getDeviceAttributionContext").value as Map<*, *>
        assertEquals("ab12cd34", limited["oaid"])
        assertEquals(true, limited["oaidTrackLimited"])

        oaidPrefs.edit().putString("oaid", "00000000-0000").commit()
        assertFalse((activity.call("attribution", "getDeviceAttributionContext").value as Map<*, *>).containsKey("oaid"))
        oaidPrefs.edit().putString("oaid", "{broken").commit()
        assertFalse((activity.call("attribution", "getDeviceAttributionContext").value as Map<*, *>).containsKey("oaid"))
    }

    /** Plays the Play Store's install-referrer service, answering with [referrer]. */
    private fun playStoreReferrer(referrer: String) {
        val service = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = "com.android.vending"
            longVersionCode = 90000000
        })
        packages.addServiceIfNotPresent(service)
        packages.addIntentFilterForService(service, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        val binder = object : IGetInstallReferrerService.Stub() {
            // The override answers every request with a Bundle that holds install_referrer.
            override fun c(request: Bundle): Bundle = Bundle().apply { putString("install_referrer", referrer) }
        }
        shadowOf(app).setComponentNameAndServiceForBindService(service, binder)
    }

    @Test
    fun installReferrerIsAnsweredOnceThenNull() {
        // The referrer has a ?tail. The answer drops everything from the question mark on and puts
        // the app's attribution link in front of the rest.
        playStoreReferrer("utm_source=ads&utm_campaign=7?tail")
        val activity = launch().get()
        val first = activity.call("attribution", "consumeInstallReferrer")
        assertTrue(first.answered)
        assertEquals("norlano://attribution?utm_source=ads&utm_campaign=7", first.value)
        assertNull(activity.call("attribution", "consumeInstallReferrer").value)
        // The consumed flag is saved in the norlano preferences, so the referrer is not asked for
        // again.
        assertTrue(app.getSharedPreferences("norlano", Context.MODE_PRIVATE).getBoolean("norlano.install_referrer_consumed", false))
    }

    @Test
    fun missingPlayStoreAnswersNullForGoodAndABlockedServiceForNow() {
        val prefs = app.getSharedPreferences("norlano", Context.MODE_PRIVATE)
        val activity = launch().get()
        // With no referrer service installed, the answer is null and the consumed flag is set, so
        // the lookup is not tried again.
        assertNull(activity.call("attribution", "consumeInstallReferrer").value)
        assertTrue(prefs.getBoolean("norlano.install_referrer_consumed", false))

        prefs.edit().clear().commit()
        playStoreReferrer("utm_source=ads")
        // A service that cannot be bound also answers null, but it leaves the flag unset so a
        // later call can try again.
        shadowOf(app).declareComponentUnbindable(
            ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService"),
        )
        val blocked = activity.call("attribution", "consumeInstallReferrer")
        assertTrue(blocked.answered)
        assertNull(blocked.value)
        assertFalse(prefs.getBoolean("norlano.install_referrer_consumed", false))
    }
}
