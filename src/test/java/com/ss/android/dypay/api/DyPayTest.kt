/*
 * Tests the DyPay entry point from a host app's pay call through the entrance activity to its
 * outcomes. The entrance either launches an installed Douyin-family app for a result, or falls
 * back to DyPayH5Activity when no app is installed, the start fails, or the config decides. Each
 * test gathers the SDK's result maps in results and its log events in events. setUp installs the
 * event callback only after DyPayTestSupport.setUp has cleared static state. Cached configs are
 * written straight into the dy_pay_settings preferences, which lets a test choose between a fresh
 * config, a stale one that forces a fetch (failing under the dead proxy) and none at all.
 */
package com.ss.android.dypay.api

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.os.ResultReceiver
import android.widget.ImageView
import com.ss.android.dypay.DyPayTestSupport
import com.ss.android.dypay.DyPayTestSupport.AWEME
import com.ss.android.dypay.DyPayTestSupport.LITE
import com.ss.android.dypay.DyPayTestSupport.installApp
import com.ss.android.dypay.DyPayTestSupport.sendAsDouyin
import com.ss.android.dypay.DyPayTestSupport.waitUntil
import com.ss.android.dypay.R
import com.ss.android.dypay.activity.DyPayEntranceActivity
import com.ss.android.dypay.activity.DyPayH5Activity
import com.ss.android.dypay.base.DyPaySession
import com.ss.android.dypay.base.image.MainThreadHolder
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DyPayTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so both lists start empty every time.
     */
    private val results = mutableListOf<Map<*, *>>()
    private val events = mutableListOf<Pair<String, JSONObject>>()
    private val callback = object : IDyPayResultCallback {
        override fun onResult(result: Map<*, *>) {
            results += result
        }
    }
    /**
     * prepayid pre1 reappears in the payInfo of the launch link and in the H5 URL.
     */
    private val payMap = mapOf(
        "appid" to "app1", "partnerid" to "m1", "prepayid" to "pre1", "package" to "Sign=DYPay",
        "noncestr" to "n1", "timestamp" to "1700000000", "sign" to "s1"
    )
    /**
     * Base of the fallback cashier URL, used when no usable config gives another.
     */
    private val defaultH5 = "https://cashier.douyinpay.com/bytepay-cashdesk/h5-ssr/open-v0.html"

    @Before
    fun setUp() {
        DyPayTestSupport.setUp()
        DyPay.setDyPayCallback(object : IDyPayEventCallback {
            override fun onEvent(eventName: String, params: JSONObject) {
                events += eventName to params
            }
        })
    }

    @After
    fun tearDown() = DyPayTestSupport.tearDown()

    /**
     * A bare Activity is enough as the host that calls pay.
     */
    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Pays from a host activity and opens the entrance activity it started. */
    private fun startEntrance(): DyPayEntranceActivity {
        val host = host()
        DyPay(host).pay(payMap, callback)
        // pay starts the entrance for a result. The same start is also queued among plain started
        // activities, and the next line pops it there, so later checks on the host see only new
        // starts.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        shadowOf(host).nextStartedActivity
        assertEquals(DyPayEntranceActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(DyPayEntranceActivity::class.java, intent).setup().get()
    }

    @Test
    fun usableAndInstalledFollowTheDouyinFamilyApps() {
        // Only the lite app with ttcjpay makes DyPay usable; isDyInstalled turns true only once
        // AWEME is installed with dypay.
        assertFalse(DyPay.isDypayAppUsable(app))
        assertFalse(DyPay.isDyInstalled(app))
        installApp(LITE, "ttcjpay")
        assertTrue(DyPay.isDypayAppUsable(app))
        assertFalse(DyPay.isDyInstalled(app))
        installApp(AWEME, "dypay")
        assertTrue(DyPay.isDyInstalled(app))
        assertEquals("1", events.last { it.first == "out_wallet_cashier_isdypayusable" }.second.getString("result"))
    }

    @Test
    fun emptyPayInfoOrNoActivityFailsAtOnce() {
        val host = host()
        // An empty map, an empty string and a null activity each fail with resultCode "2" and
        // start nothing.
        DyPay(host).pay(emptyMap<String, String?>(), callback)
        DyPay(host).pay("", callback)
        DyPay(null).pay(payMap, callback)
        assertEquals(listOf("2", "2", "2"), results.map { it["resultCode"] })
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun douyinPaysAndItsReceiversDriveLoadingAndHeartbeat() {
        installApp(AWEME, "dypay", "ttcjpay")
        val entrance = startEntrance()
        val launch = shadowOf(entrance).nextStartedActivityForResult
        // The app is started for a result with request code 2000 and pinned to the AWEME package.
        assertEquals(2000, launch.requestCode)
        assertEquals(AWEME, launch.intent.`package`)
        val data = launch.intent.data!!
        assertEquals("ttcjpay://dypay/cashier", "${data.scheme}://${data.host}${data.path}")
        val payInfo = JSONObject(data.getQueryParameter("payInfo")!!)
        assertEquals("outer_bdpay", payInfo.getString("pay_source"))
        assertEquals("pre1", payInfo.getString("prepayid"))
        // token is itself a JSON string holding the prepayid again.
        assertEquals("pre1", JSONObject(payInfo.getString("token")).getString("prepayid"))
        // The loading dialog stays up until the app calls hide_loading_callback.
        assertTrue(entrance.isDialogShowing())

        sendAsDouyin(launch.intent.getParcelableExtra("hide_loading_callback", ResultReceiver::class.java)!!, 0, null)
        // The hide is posted to the main looper, so it only takes effect after idle().
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(entrance.isDialogShowing())

        val openDy = launch.intent.getParcelableExtra("open_dy_callback", ResultReceiver::class.java)!!
        // Codes 1001 to 1003 log the heartbeat nodes PULL_START, PULL_END and CASHIER_IMP in that
        // order; takeLast(3) ignores earlier beats.
        for (code in 1001..1003) sendAsDouyin(openDy, code, null)
        assertEquals(listOf("PULL_START", "PULL_END", "CASHIER_IMP"), events.filter { it.first == "out_wallet_cashier_rd_heart_beat" }
            .map { it.second.getString("out_link_node") }.takeLast(3))
        val stop = Bundle()
        stop.putBoolean("stopHeartBeat", true)
        // Code 1000 with stopHeartBeat leaves two CALL_SUCCESS beats, with status 0 then 2, and
        // marks dy_start_success in the session.
        sendAsDouyin(openDy, 1000, stop)
        val beats = events.filter { it.first == "out_wallet_cashier_rd_heart_beat" }.map { it.second }
            .filter { it.getString("out_link_node") == "CALL_SUCCESS" }
        assertEquals(listOf(0, 2), beats.map { it.getInt("beat_status") })
        assertEquals("1", DyPaySession.current!!.extraParams!!["dy_start_success"])

        val answer = Intent().putExtra("resultCode", "0").putExtra("errorMsg", "paid").putExtra("extraParams", "{\"k\":1}")
        // The app's answer extras are passed on unchanged as the result map, and the entrance
        // finishes.
        shadowOf(entrance).receiveResult(launch.intent, Activity.RESULT_OK, answer)
        assertEquals(listOf(mapOf("resultCode" to "0", "errorMsg" to "paid", "extraParams" to "{\"k\":1}")), results)
        assertTrue(entrance.isFinishing)
    }

    @Test
    fun loginOptAnswersRelaunchInTheOtherApps() {
        installApp(AWEME, "dypay", "ttcjpay")
        installApp(LITE, "ttcjpay")
        installApp("com.ss.android.ugc.live", "dypay8663")
        val entrance = startEntrance()
        val first = shadowOf(entrance).nextStartedActivityForResult

        // Answer 201 from AWEME relaunches the pay in the lite app under the awemelite path.
        shadowOf(entrance).receiveResult(first.intent, Activity.RESULT_OK, Intent().putExtra("resultCode", "201"))
        val lite = shadowOf(entrance).nextStartedActivityForResult
        assertEquals(LITE, lite.intent.`package`)
        assertEquals("awemelite", lite.intent.data!!.pathSegments[0])

        // Answer 202 from the lite app moves on to the live app and its dypay8663 scheme; no
        // result is reported yet and the entrance stays open.
        shadowOf(entrance).receiveResult(lite.intent, Activity.RESULT_OK, Intent().putExtra("resultCode", "202"))
        val live = shadowOf(entrance).nextStartedActivityForResult
        assertEquals("com.ss.android.ugc.live", live.intent.`package`)
        assertEquals("dypay8663", live.intent.data!!.scheme)
        assertTrue(results.isEmpty())
        assertFalse(entrance.isFinishing)
    }

    @Test
    fun failingDouyinStartFallsBackToTheH5Cashier() {
        // With checkActivities on, an unresolvable start throws. AWEME is installed here only for
        // dypay while the launch link uses ttcjpay, so the start fails and the entrance falls back
        // to the H5 cashier with request code 3000.
        shadowOf(app).checkActivities(true)
        installApp(AWEME, "dypay")
        val entrance = startEntrance()
        assertTrue(waitUntil { shadowOf(entrance).peekNextStartedActivityForResult() != null })
        val h5 = shadowOf(entrance).nextStartedActivityForResult
        assertEquals(3000, h5.requestCode)
        assertEquals(DyPayH5Activity::class.java.name, h5.intent.component?.className)
        assertEquals("try_continue_pay", h5.intent.getStringExtra("scene"))
        assertTrue(h5.intent.getStringExtra("url")!!.startsWith(defaultH5))
        assertTrue(results.isEmpty())
    }

    /** With no Douyin app the entrance waits for the config fetch, which fails here. */
    private fun openH5WithoutDouyin(): Pair<DyPayEntranceActivity, DyPayH5Activity> {
        val entrance = startEntrance()
        // Without an app the H5 start comes only after the config fetch fails on a background
        // thread, so the test polls for it.
        assertTrue(waitUntil { shadowOf(entrance).peekNextStartedActivityForResult() != null })
        val launch = shadowOf(entrance).nextStartedActivityForResult
        assertEquals(3000, launch.requestCode)
        val h5 = Robolectric.buildActivity(DyPayH5Activity::class.java, launch.intent).setup().get()
        return entrance to h5
    }

    /**
     * Sends a bridge call like DyPayH5ActivityTest.jsbCall, but ignores the reply.
     */
    private fun jsbCall(h5: DyPayH5Activity, method: String, params: String) {
        val bridge = shadowOf(h5.jsWebView!!.webView).getJavascriptInterface("DyPayJsBridge")
        bridge.javaClass.getMethod("jsbCall", String::class.java)
            .invoke(bridge, "{\"method\":\"$method\",\"params\":$params,\"callback_id\":\"c1\"}")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withoutDouyinTheDefaultH5PageEndsThePayWithItsCloseCode() {
        val (entrance, h5) = openH5WithoutDouyin()
        val url = shadowOf(h5.jsWebView!!.webView).lastLoadedUrl
        assertTrue(url.startsWith(defaultH5))
        // %7B is the URL-encoded "{" that opens the JSON pay info.
        assertTrue(url.contains("out_pay_info_param=%7B"))
        assertTrue(url.contains("prepayid"))
        jsbCall(h5, "closeCallback", "{\"code\":3,\"msg\":\"processing\",\"extra\":\"e\"}")
        assertTrue(h5.isFinishing)
        // The entrance is handed the page's result by hand, since Robolectric does not route it
        // between the two activities.
        shadowOf(entrance).receiveResult(h5.intent, shadowOf(h5).resultCode, shadowOf(h5).resultIntent)
        // closeCallback's code 3, msg and extra become resultCode "3", errorMsg and extraParams.
        assertEquals(listOf(mapOf("resultCode" to "3", "errorMsg" to "processing", "extraParams" to "e")), results)
    }

    @Test
    fun backOnTheH5PageCancelsThePay() {
        val (entrance, h5) = openH5WithoutDouyin()
        h5.onBackPressed()
        val retain = ShadowDialog.getLatestDialog()
        assertTrue(retain.isShowing)
        // Cancelling the retain dialog finishes the page, and the pay ends with resultCode "1".
        retain.findViewById<android.view.View>(R.id.dy_pay_op_cancel)!!.performClick()
        assertTrue(h5.isFinishing)
        shadowOf(entrance).receiveResult(h5.intent, shadowOf(h5).resultCode, shadowOf(h5).resultIntent)
        assertEquals("1", results.single()["resultCode"])
    }

    @Test
    fun aFreshCachedConfigIsUsedAtOnceAndAStaleOneIsNot() {
        val prefs = app.getSharedPreferences("dy_pay_settings", Context.MODE_PRIVATE)
        // The m1app1 key prefix joins payMap's partnerid and appid. cache_seconds 600 keeps this
        // config fresh for ten minutes after last_update_time.
        val conf = JSONObject().put("status", 1).put("url", "https://pay.example/h5").put("cache_seconds", 600)
        prefs.edit().putString("m1app1sdk_conf_info", conf.toString())
            .putLong("m1app1last_update_time", System.currentTimeMillis()).commit()
        val fresh = startEntrance()
        // A fresh config's url is used at once, with no fetch and no waiting.
        assertEquals("https://pay.example/h5", shadowOf(fresh).nextStartedActivityForResult.intent.getStringExtra("url"))

        // 601 000 ms ago is past the 600 s limit, so the config is stale: the entrance fetches,
        // the fetch fails, and the default cashier opens.
        prefs.edit().putLong("m1app1last_update_time", System.currentTimeMillis() - 601_000L).commit()
        val stale = startEntrance()
        assertTrue(waitUntil { shadowOf(stale).peekNextStartedActivityForResult() != null })
        assertTrue(shadowOf(stale).nextStartedActivityForResult.intent.getStringExtra("url")!!.startsWith(defaultH5))
    }

    @Test
    fun aCachedConfigWithoutTheH5StatusFailsThePay() {
        // A fresh config with status 0 fails the pay with resultCode "2" at once and the entrance
        // finishes.
        app.getSharedPreferences("dy_pay_settings", Context.MODE_PRIVATE).edit()
            .putString("m1app1sdk_conf_info", JSONObject().put("status", 0).toString())
            .putLong("m1app1last_update_time", System.currentTimeMillis()).commit()
        val entrance = startEntrance()
        assertEquals("2", results.single()["resultCode"])
        assertTrue(entrance.isFinishing)
    }

    @Test
    fun aChooserOverThePayShowsTheGuideUntilDouyinConfirmsTheStart() {
        installApp(AWEME, "dypay", "ttcjpay")
        // Zero delay and zero interval let the guide show within the 200 ms idle below; the values
        // are strings.
        val guide = JSONObject().put("strategy", "1").put("first_guide_delay_ms", "0").put("guide_interval_seconds", "0")
        // The guide config is nested as a JSON string, not as an object.
        val conf = JSONObject().put("sdk_config", JSONObject().put("guide_overlay_config", guide.toString()))
        app.getSharedPreferences("dy_pay_settings", Context.MODE_PRIVATE).edit()
            .putString("m1app1sdk_conf_info", conf.toString()).commit()
        // A fake app task whose top activity is the system chooser stands for a chooser shown over
        // the pay.
        val task = ShadowAppTask.newInstance()
        val info = ActivityManager.RecentTaskInfo()
        info.topActivity = ComponentName("android", "com.android.internal.app.ChooserActivity")
        shadowOf(task).setTaskInfo(info)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))

        val entrance = startEntrance()
        val launch = shadowOf(entrance).nextStartedActivityForResult
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val overlay = entrance.presenter.guideController!!.guideOverlayManager
        assertTrue(overlay.isShowing())
        val shown = events.single { it.first == "out_wallet_rd_guide_overlay_show" }.second
        assertEquals("first_evoke", shown.getString("scene"))
        assertEquals("请确认打开抖音完成支付", shown.getString("title"))

        // Code 1000 on open_dy_callback confirms the start and hides the overlay.
        sendAsDouyin(launch.intent.getParcelableExtra("open_dy_callback", ResultReceiver::class.java)!!, 1000, null)
        assertFalse(overlay.isShowing())
    }

    @Test
    fun theLoadingDialogShowsItsDownloadedIconAndCachesIt() = showsTheBannerIcon(gifPath = "")

    /**
     * No handler is registered for /missing.gif, so the server answers 404 and the plain icon is
     * used instead.
     */
    @Test
    fun theLoadingDialogFallsBackToItsIconWhenTheAnimatedIconFailsToDownload() = showsTheBannerIcon(gifPath = "/missing.gif")

    /** Pays with a banner whose icon (and animated icon at gifPath, unless empty) a local server serves. */
    private fun showsTheBannerIcon(gifPath: String) {
        installApp(AWEME, "dypay", "ttcjpay")
        // Encodes an 8x8 bitmap as PNG bytes for the server to return.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Port 0 picks a free loopback port, which the proxy selector from setUp leaves direct.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/icon.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val icon = "$base/icon.png"
            val banner = JSONObject().put("icon_url", icon).put("icon_gif_url", if (gifPath.isEmpty()) "" else base + gifPath)
            app.getSharedPreferences("dy_pay_settings", Context.MODE_PRIVATE).edit()
                .putString("m1app1sdk_conf_info", JSONObject().put("banner", banner).toString())
                .putLong("m1app1last_update_time", System.currentTimeMillis()).commit()
            val entrance = startEntrance()
            val logo = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.dy_brand_loading_iv_logo)!!
            // The icon loads on a background thread, so the test polls until the logo holds a
            // bitmap.
            assertTrue(waitUntil { logo.drawable is BitmapDrawable })
            // The disk cache is keyed by the icon's URL.
            assertNotNull(MainThreadHolder.diskCache.getBitmap(icon))
            assertTrue(entrance.isDialogShowing())
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0)
        }
    }
}
