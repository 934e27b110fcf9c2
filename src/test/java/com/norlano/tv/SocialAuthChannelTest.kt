/*
 * Tests the social_auth channel for WeChat and Douyin sign-in and for WeChat mini programs, with
 * helpers that reply the way the other app would. weChatAnswers pushes a bundle through the SDK's
 * sender and returns the resulting intent. The test feeds that intent to WXEntryActivity, or
 * builds a reply for DouYinEntryActivity, and the entry activity completes the answer that
 * authorize left open. Only one authorization may be outstanding, its state must come back
 * unchanged, and a mini-program result is held until it is consumed once. SocialAuthBridge keeps
 * its pending result, ids and API objects in static fields, which reset() clears before each test.
 */
package com.norlano.tv

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import app.bridge.SocialAuthBridge
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.norlano.tv.douyinapi.DouYinEntryActivity
import com.norlano.tv.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays WeChat answering the app: the served SDK's own sender builds the intent to [entry]. */
fun weChatAnswers(entry: Class<*>, bundle: Bundle): Intent {
    val app = RuntimeEnvironment.getApplication()
    MMessageActV2.send(app, MMessageActV2.Args().apply {
        targetPkgName = app.packageName
        targetClassName = entry.name
        this.bundle = bundle.apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
    })
    // MMessageActV2.send starts the activity itself, so its intent is taken from the application's
    // started-activity queue.
    return shadowOf(app).nextStartedActivity
}

/** Plays WeChat's provider through which the SDK asks it to open a mini program. */
class WeChatProvider : ContentProvider() {
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        // Each query is recorded as its last path segment plus its selection arguments, which is
        // how the mini-program test reads what the SDK asked for.
        queries += uri.lastPathSegment to selectionArgs.orEmpty().toList()
        return null
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        /**
         * Shared by every provider instance and across tests; installWeChat clears it.
         */
        val queries = mutableListOf<Pair<String?, List<String>>>()
    }
}

@RunWith(RobolectricTestRunner::class)
class SocialAuthChannelTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        // Without this, a pending answer or an API object from the previous test would carry over.
        SocialAuthBridge.pendingResult = null
        SocialAuthBridge.wechatAppId = ""
        SocialAuthBridge.wxApi = null
        SocialAuthBridge.douyinClientKey = ""
        SocialAuthBridge.douyinApi = null
    }

    @Test
    fun weChatSignInAnswersWithTheCodeOnceWeChatReturns() {
        val activity = launch().get()
        assertEquals(false, activity.call("social_auth", "isInstalled", mapOf("provider" to "wechat")).value)
        assertEquals("missing_app_id", activity.call("social_auth", "authorize", mapOf("provider" to "wechat")).errorCode)
        assertEquals("not_installed", activity.call("social_auth", "authorize", mapOf("provider" to "wechat", "appId" to "wx1")).errorCode)
        installWeChat()
        // Drops the API object built before WeChat was installed, so later calls do not reuse it.
        SocialAuthBridge.wxApi = null
        assertEquals(true, activity.call("social_auth", "isInstalled", mapOf("provider" to "wechat")).value)

        val answer = activity.call("social_auth", "authorize", mapOf("provider" to "wechat", "appId" to "wx1", "state" to "s1"))
        // authorize leaves the answer open until WeChat replies.
        assertFalse(answer.answered)
        // The started intent carries the SendAuth request, which asks for snsapi_userinfo and
        // carries the caller's state.
        val request = SendAuth.Req(shadowOf(app).nextStartedActivity.extras)
        assertEquals("snsapi_userinfo", request.scope)
        assertEquals("s1", request.state)
        // While WeChat sign-in is pending, any other authorize call, even for Douyin, fails with
        // auth_in_progress.
        assertEquals("auth_in_progress", activity.call("social_auth", "authorize", mapOf("provider" to "douyin")).errorCode)

        val response = SendAuth.Resp().apply { code = "c0de"; state = "s1"; errCode = BaseResp.ErrCode.ERR_OK }
        // Building WXEntryActivity with WeChat's reply completes the pending answer with provider,
        // code and state.
        Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswers(WXEntryActivity::class.java, Bundle().also { response.toBundle(it) })).setup()
        assertEquals(mapOf("provider" to "wechat", "code" to "c0de", "state" to "s1"), answer.value)

        val cancelled = activity.call("social_auth", "authorize", mapOf("provider" to "wechat", "appId" to "wx1"))
        // A user cancel ends the pending call with the error cancelled instead of a result.
        val cancel = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswers(WXEntryActivity::class.java, Bundle().also { cancel.toBundle(it) })).setup()
        assertEquals("cancelled", cancelled.errorCode)

        val unstated = activity.call("social_auth", "authorize", mapOf("provider" to "wechat", "appId" to "wx1", "state" to "s1"))
        // The reply has errCode OK but no state, while s1 was requested, so it fails with
        // state_mismatch.
        val blankState = SendAuth.Resp().apply { code = "c0de"; errCode = BaseResp.ErrCode.ERR_OK }
        Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswers(WXEntryActivity::class.java, Bundle().also { blankState.toBundle(it) })).setup()
        assertEquals("state_mismatch", unstated.errorCode)
    }

    @Test
    fun miniProgramLaunchesAndItsResultIsGivenOnce() {
        installWeChat()
        val activity = launch().get()
        // Without userName and path, the launch is refused with missing_args.
        assertEquals("missing_args", activity.call("social_auth", "launchMiniProgram", mapOf("appId" to "wx1")).errorCode)
        val args = mapOf("appId" to "wx1", "userName" to "gh_1", "path" to "pages/pay", "programType" to 2)
        assertEquals(true, activity.call("social_auth", "launchMiniProgram", args).value)
        // The SDK reaches WeChat through the provider. The one recorded query is
        // launchWXMiniprogram, and its arguments include the app id, user name, path and
        // programType 2 as a string.
        val (path, launchArgs) = WeChatProvider.queries.single()
        assertEquals("launchWXMiniprogram", path)
        assertTrue(launchArgs.containsAll(listOf("wx1", "gh_1", "pages/pay", "2")))

        val response = WXLaunchMiniProgram.Resp().apply { extMsg = "paid:1" }
        Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswers(WXEntryActivity::class.java, Bundle().also { response.toBundle(it) })).setup()
        // The reply's extMsg is held until consumeMiniProgramResult takes it; a second consume
        // returns null.
        assertEquals("paid:1", activity.call("social_auth", "consumeMiniProgramResult").value)
        assertNull(activity.call("social_auth", "consumeMiniProgramResult").value)
    }

    @Test
    fun douyinSignInChecksTheAppThenAnswersWithTheAuthCode() {
        val activity = launch().get()
        val args = mapOf("provider" to "douyin", "clientKey" to "ck1", "state" to "s2")
        // clientKey is checked before the install, so leaving it out gives missing_client_key.
        assertEquals("missing_client_key", activity.call("social_auth", "authorize", args - "clientKey").errorCode)
        assertEquals("not_installed", activity.call("social_auth", "authorize", args).errorCode)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = DouYinOpenApiFactory.DOUYIN_PACKAGE })
        assertEquals(true, activity.call("social_auth", "isInstalled", mapOf("provider" to "douyin", "clientKey" to "ck1")).value)
        // With only the package installed, isInstalled is true, but authorize reports unsupported
        // until an activity handles ACTION_AUTHORIZE.
        assertEquals("unsupported", activity.call("social_auth", "authorize", args).errorCode)

        val authorizer = ComponentName(DouYinOpenApiFactory.DOUYIN_PACKAGE, "Authorize")
        shadowOf(app.packageManager).addActivityIfNotPresent(authorizer)
        // Registering an activity with a default ACTION_AUTHORIZE filter in the Douyin package
        // lets the authorize intent resolve.
        shadowOf(app.packageManager).addIntentFilterForActivity(authorizer, IntentFilter(DouYinOpenApiFactory.ACTION_AUTHORIZE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val answer = activity.call("social_auth", "authorize", args)
        val request = shadowOf(app).nextStartedActivity
        // The authorize intent carries the client key and the user_info scope.
        assertEquals("ck1", request.getStringExtra("client_key"))
        assertEquals("user_info", request.getStringExtra("scope"))

        // Douyin's reply goes straight to DouYinEntryActivity as extras: the authorization type,
        // error code 0, the auth code and the state sent with the request.
        val reply = Intent(app, DouYinEntryActivity::class.java)
            .putExtra("type", DouYinOpenApiFactory.TYPE_AUTHORIZATION).putExtra("error_code", 0)
            .putExtra("auth_code", "dy1").putExtra("state", "s2")
        Robolectric.buildActivity(DouYinEntryActivity::class.java, reply).setup()
        assertEquals(mapOf("provider" to "douyin", "code" to "dy1", "state" to "s2"), answer.value)

        val denied = activity.call("social_auth", "authorize", args)
        // The same reply with error_code -4 and a message fails the pending answer with
        // auth_failed.
        Robolectric.buildActivity(DouYinEntryActivity::class.java, Intent(reply).putExtra("error_code", -4).putExtra("error_msg", "no")).setup()
        assertEquals("auth_failed", denied.errorCode)
    }
}
