/*
 * Holds one pending Flutter method-channel reply for a social sign-in and caches the WeChat and
 * Douyin SDK clients. A caller stores pendingResult, pendingProvider and optionally pendingState
 * before starting authorization, and the provider callback then calls resolveAuth or rejectAuth.
 * Both clear all three pending fields before checking anything, so a reply is sent at most once. A
 * callback for a provider other than pendingProvider sends nothing, and the stored reply is
 * cleared anyway.
 */
package app.bridge

import android.content.Context
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.norlano.tv.MainActivity
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.flutter.plugin.common.MethodChannel

object SocialAuthBridge {
    var pendingResult: MethodChannel.Result? = null
    var pendingProvider: String? = null
    var pendingState: String? = null
    var wechatAppId: String = ""
    var douyinClientKey: String = ""
    var wxApi: IWXAPI? = null
    var douyinApi: DouYinOpenApi? = null
    var pendingToken: String? = null

    /**
     * Reuses the cached client only when the key matches and a client exists. Calling with "a" and
     * then "b" re-initializes the factory with "b" and replaces the cached client.
     */
    fun getDouYinApi(activity: MainActivity, clientKey: String): DouYinOpenApi {
        if (douyinClientKey == clientKey) {
            douyinApi?.let { return it }
        }

        douyinClientKey = clientKey
        DouYinOpenApiFactory.init(DouYinOpenConfig(clientKey))
        val api = DouYinOpenApiFactory.create(activity)
        douyinApi = api
        return api
    }

    fun getWeChatApi(
        activity: MainActivity,
        appId: String,
    ): IWXAPI {
        if (wechatAppId == appId) {
            wxApi?.let { return it }
        }

        wechatAppId = appId
        // Saves the app id in private shared preferences under "wechat_app_id". apply() writes in
        // the background, so the file may not be updated yet when this returns.
        activity.applicationContext
            .getSharedPreferences("norlano_social_auth", Context.MODE_PRIVATE)
            .edit()
            .putString("wechat_app_id", appId)
            .apply()
        val api = WXAPIFactory.createWXAPI(activity.applicationContext, appId, true)
        // The client must be registered with the same app id it was created with before it can be
        // used.
        api.registerApp(appId)
        wxApi = api
        return api
    }

    fun resolveAuth(
        provider: String,
        code: String,
        state: String,
    ) {
        // The fields are copied and cleared first, so a second or late callback finds no pending
        // reply and returns without answering.
        val result = pendingResult
        val expectedProvider = pendingProvider
        val expectedState = pendingState

        pendingResult = null
        pendingProvider = null
        pendingState = null

        // A provider mismatch drops the reply without sending success or error.
        if (result == null || expectedProvider != provider) {
            return
        }

        // A blank returned state does not match the expected one either.
        if (expectedState != null &&
            expectedState != state
        ) {
            result.error("state_mismatch", "Social authorization state mismatch.", null)
            return
        }

        result.success(
            mapOf(
                Pair("provider", provider),
                Pair("code", code),
                Pair("state", state),
            ),
        )
    }

    fun rejectAuth(
        provider: String,
        errorCode: String,
        message: String,
    ) {
        val result = pendingResult
        val expectedProvider = pendingProvider
        pendingResult = null
        pendingProvider = null
        pendingState = null
        // An error is sent only to a reply that is waiting for this provider.
        if (result != null && expectedProvider == provider) {
            result.error(errorCode, message, null)
        }
    }
}
