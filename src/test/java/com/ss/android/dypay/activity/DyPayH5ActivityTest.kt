/*
 * Tests DyPayH5Activity, the web cashier page. The page is opened on a URL that asks to hide the
 * title bar and make the status bar transparent, then its JavaScript bridge is called directly,
 * and views, window flags, started activities and results are checked. jsbCall feeds a request in
 * the page's JSON message form to the DyPayJsBridge interface, runs the main looper, and unpacks
 * the reply from the last script the activity evaluated. Further tests cover the status bar height
 * carried in the page URL, the page's camera requests, and how back and continuePay end the page.
 * DyPayTestSupport.setUp and tearDown bracket every test.
 */
package com.ss.android.dypay.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.PermissionRequest
import com.ss.android.dypay.DyPayTestSupport
import com.ss.android.dypay.R
import com.ss.android.dypay.miniapplog.util.CommonUtils
import com.ss.android.dypay.utils.DyPayUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DyPayH5ActivityTest {
    private lateinit var h5: DyPayH5Activity

    @Before
    fun setUp() {
        DyPayTestSupport.setUp()
        // hide_title_bar=1 in this URL is why the title bar starts out GONE in
        // pageCallsAreHandled.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), DyPayH5Activity::class.java)
            .putExtra("url", "https://cashier.douyinpay.com/h5?hide_title_bar=1&trans_status_bar=1")
            .putExtra("payInfo", "tok")
            .putExtra("sdk_ext", "{}")
        h5 = Robolectric.buildActivity(DyPayH5Activity::class.java, intent).setup().get()
    }

    @After
    fun tearDown() = DyPayTestSupport.tearDown()

    /**
     * Returns the shadow of the current page's web view; !! requires the activity to have built
     * jsWebView during setup().
     */
    private val webView get() = shadowOf(h5.jsWebView!!.webView)

    /** Calls the page's bridge as the page's script would, and returns the reply sent back. */
    private fun jsbCall(method: String, params: String = "{}"): JSONObject {
        // The bridge object's type is not visible here, so jsbCall is reached by reflection. The
        // callback_id c1 comes back as response_id.
        val bridge = webView.getJavascriptInterface("DyPayJsBridge")
        bridge.javaClass.getMethod("jsbCall", String::class.java)
            .invoke(bridge, "{\"method\":\"$method\",\"params\":$params,\"callback_id\":\"c1\"}")
        shadowOf(Looper.getMainLooper()).idle()
        val js = webView.lastEvaluatedJavascript
        // The reply arrives as getMessageFromNative("...escaped JSON..."). Wrapping the quoted
        // literal as {"m": ...} lets JSONObject unescape it, and the inner string is then parsed.
        // For example, getMessageFromNative("{\"response_id\":\"c1\"}") yields
        // {"response_id":"c1"}.
        val quoted = js.substringAfter("getMessageFromNative(").removeSuffix(")")
        return JSONObject(JSONObject("{\"m\":$quoted}").getString("m"))
    }

    @Test
    fun pageCallsAreHandled() {
        assertEquals(View.GONE, h5.findViewById<View>(R.id.dy_pay_webview_title_bar)!!.visibility)
        // showNav with show true makes the title bar visible.
        assertEquals("c1", jsbCall("showNav", "{\"show\":true}").getString("response_id"))
        assertEquals(View.VISIBLE, h5.findViewById<View>(R.id.dy_pay_webview_title_bar)!!.visibility)

        val settings = jsbCall("getSettings").getJSONObject("params")
        assertEquals("1.1.0.9", settings.getJSONObject("data").getString("sdk_version"))

        jsbCall("setScreenShotEnable", "{\"enable\":false}")
        // setScreenShotEnable with enable false sets FLAG_SECURE on the window.
        assertTrue(h5.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)

        // openAppSchema starts a view of the given link and records it in DyPayUtils.lastUrl.
        jsbCall("openAppSchema", "{\"schema\":\"dypay://aweme?x=1\"}")
        assertEquals("dypay://aweme?x=1", shadowOf(h5).nextStartedActivity.dataString)
        assertEquals("dypay://aweme?x=1", DyPayUtils.lastUrl)
        jsbCall("downloadDouyin")
        // downloadDouyin opens the store page for the AWEME package.
        assertEquals("market://details?id=com.ss.android.ugc.aweme", shadowOf(h5).nextStartedActivity.dataString)

        // An unregistered method gets a reply whose msg is the fixed string checked here.
        assertEquals("jsb方法未注册", jsbCall("noSuchMethod").getString("msg"))

        jsbCall("setPageReady")
        assertTrue(h5.pageReady)
        // Once the page is ready and intercept_back is set, back goes to the page as a
        // containerOnBackPressed script and the activity stays open.
        jsbCall("setContainer", "{\"intercept_back\":true}")
        h5.onBackPressed()
        assertTrue(webView.lastEvaluatedJavascript.contains("containerOnBackPressed"))
        assertFalse(h5.isFinishing)
    }

    @Test
    fun thePageGetsTheStatusBarHeightInDpWhateverTheFontScale() {
        // Font scale 2 changes scaledDensity but not density. The expected value divides by
        // density and truncates, so 63 px at density 2.625 gives 24.
        RuntimeEnvironment.setFontScale(2f)
        // Reuses the first page's intent, so the same URL loads under the new font scale.
        val page = Robolectric.buildActivity(DyPayH5Activity::class.java, h5.intent).setup().get()
        val px = CommonUtils.getStatusBarHeight(page)
        assertTrue(px > 0)
        val url = Uri.parse(shadowOf(page.jsWebView!!.webView).lastLoadedUrl)
        assertEquals((px / page.resources.displayMetrics.density).toInt().toString(), url.getQueryParameter("status_bar_height"))
    }

    @Test
    fun cameraRequestsOfThePageFollowTheUsersAnswers() {
        var granted: List<String>? = null
        var denied = 0
        // Stub request that records the granted resources and counts denials.
        val request = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("https://cashier.douyinpay.com")
            override fun getResources(): Array<String> = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) {
                granted = resources.toList()
            }
            override fun deny() {
                denied++
            }
        }
        val chrome = webView.webChromeClient!!
        chrome.onPermissionRequest(request)
        // The permission answer comes back with request code 1001 and a denied camera result,
        // which denies the page's request once.
        h5.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(1, denied)

        // With the camera already granted, a confirm dialog appears; clicking confirm grants video
        // capture and adds no denial.
        shadowOf(h5.application).grantPermissions(Manifest.permission.CAMERA)
        chrome.onPermissionRequest(request)
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dy_pay_op_confirm)!!.performClick()
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted)
        assertEquals(1, denied)
    }

    @Test
    fun continuePayEndsThePageWithCode101() {
        jsbCall("continuePay")
        assertTrue(h5.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(h5).resultCode)
        // continuePay finishes with RESULT_OK and the code extra 101.
        assertEquals(101, shadowOf(h5).resultIntent.getIntExtra("code", -1))
    }

    @Test
    fun backBeforeThePageIsReadyAsksFirstAndConfirmStays() {
        // Before setPageReady, back asks first, and confirming keeps the page open. The second
        // back finishes it with RESULT_CANCELED, as the assertions expect.
        h5.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dy_pay_op_confirm)!!.performClick()
        assertFalse(h5.isFinishing)
        h5.onBackPressed()
        assertTrue(h5.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(h5).resultCode)
    }
}
