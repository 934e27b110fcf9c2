/*
 * Tests the share channel's two methods and defines installWeChat, which the social-auth tests
 * also use. shareText chooses its route from target: WeChat by package, moments by the timeline
 * component, and a chooser when no target is given. shareWebpage validates url and wechatAppId
 * before checking the install, then builds a timeline message with a thumbnail. Its answer comes
 * back later than the call, so the test polls for it.
 */
package com.norlano.tv

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Installs a WeChat that the served WeChat SDK accepts (its own signature check), with the pay entry
 * its meta-data names and the provider through which the SDK asks it for mini programs and business
 * views.
 */
fun installWeChat() {
    // The signature is read by reflection from the SDK's own constant, so the installed package
    // passes the SDK's comparison whatever that value is.
    val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
    shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"
        versionName = "8.0.50"
        @Suppress("DEPRECATION")
        signatures = arrayOf(Signature(signature))
        applicationInfo = ApplicationInfo().apply {
            packageName = "com.tencent.mm"
            metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry") }
        }
    })
    // The list is a shared companion field, so records from earlier tests are cleared before the
    // provider is registered.
    WeChatProvider.queries.clear()
    Robolectric.setupContentProvider(WeChatProvider::class.java, "com.tencent.mm.sdk.comm.provider")
}

@RunWith(RobolectricTestRunner::class)
class ShareChannelTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun shareTextGoesToWeChatMomentsOrTheChooser() {
        val activity = launch().get()
        val args = mapOf("title" to "T", "description" to "", "url" to "https://deeplinks.example/share/drama/1")
        // The wechat target sends the title and url joined by a newline as EXTRA_TEXT, pinned to
        // the WeChat package; the empty description is not included.
        assertEquals(true, activity.call("share", "shareText", args + ("target" to "wechat")).value)
        val wechat = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", wechat.`package`)
        assertEquals("T\nhttps://deeplinks.example/share/drama/1", wechat.getStringExtra(Intent.EXTRA_TEXT))
        // An explicit text, even an empty one, replaces the composed title and url.
        activity.call("share", "shareText", args + ("target" to "moments") + ("text" to ""))
        val moments = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"), moments.component)
        assertEquals("", moments.getStringExtra(Intent.EXTRA_TEXT))
        // With no target, the share is wrapped in a chooser.
        activity.call("share", "shareText", args)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)

        // checkActivities(true) makes Robolectric throw when an intent resolves to no activity;
        // after this, the WeChat share fails with not_installed.
        shadowOf(app).checkActivities(true)
        assertEquals("not_installed", activity.call("share", "shareText", args + ("target" to "wechat")).errorCode)
    }

    @Test
    fun shareWebpageChecksItsArgumentsThenSendsAWebpageWithAThumbnail() {
        val activity = launch().get()
        val args = mapOf("target" to "moments", "title" to "T", "description" to "D", "url" to "https://deeplinks.example/share/drama/1", "wechatAppId" to "wx123")
        // Both argument checks run before the install check, since WeChat is not installed yet.
        assertEquals("bad_args", activity.call("share", "shareWebpage", args - "url").errorCode)
        assertEquals("missing_app_id", activity.call("share", "shareWebpage", args - "wechatAppId").errorCode)
        assertEquals("not_installed", activity.call("share", "shareWebpage", args).errorCode)

        installWeChat()
        // Robolectric's package manager loads no manifest icon: it is handed the one the manifest names.
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, app.getDrawable(app.applicationInfo.icon))
        val answer = activity.call("share", "shareWebpage", args)
        // The main looper is drained every 20 ms until the answer arrives or 20 seconds pass.
        val deadline = System.currentTimeMillis() + 20000
        while (!answer.answered && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        assertEquals(true, answer.value)
        val sent = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", sent.component?.packageName)
        val request = SendMessageToWX.Req(sent.extras)
        // target moments is sent as the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, request.scene)
        assertEquals("T", request.message.title)
        assertEquals("https://deeplinks.example/share/drama/1", (request.message.mediaObject as WXWebpageObject).webpageUrl)
        assertNotNull(request.message.thumbData)
        // The thumbnail must be non-empty and at most 32768 bytes.
        assertTrue(request.message.thumbData.size in 1..32768)
    }
}
