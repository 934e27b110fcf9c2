/*
 * Handles WeChat SDK traffic in a short-lived activity. Each intent goes to handleIntent, which
 * first tries an API built from the PaymentUtils app id and then one built from the
 * SocialAuthBridge or stored app id; the SDK then calls onReq or onResp on this activity. onResp
 * routes login results to SocialAuthBridge and stores and forwards merchant-transfer results
 * through PaymentUtils. Mini-program and show-message ext messages become
 * SocialAuthBridge.pendingToken. Cases that should show the app again go through returnToApp,
 * which brings the main task forward and lets onStop or a 3-second timer finish this activity;
 * other paths finish at once.
 */
package com.norlano.tv.wxapi

import app.bridge.SocialAuthBridge
import app.runtime.MultiActionRunnable
import app.bridge.PaymentUtils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.UUID

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    /**
     * Set by returnToApp once the main task is in front, so onStop finishes this activity as soon
     * as it is covered.
     */
    private var finishWhenCovered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate action=${intent?.action} extras=${intent?.extras?.keySet()?.joinToString()}")
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        Log.i(TAG, "onNewIntent action=${intent.action}")
        handleIntent(intent)
    }

    override fun onReq(req: BaseReq) {
        Log.i(TAG, "onReq type=${req.type}")
        when (req.type) {
            ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX -> {
                // A different request class or a missing message gives an empty extMsg, which
                // still overwrites pendingToken.
                val message = (req as? ShowMessageFromWX.Req)?.message
                val extMsg = message?.messageExt.orEmpty()
                Log.i(TAG, "onReq showMessage extMsg=$extMsg")
                // Stored before returnToApp so the app can read it once it is back in front.
                SocialAuthBridge.pendingToken = extMsg
                returnToApp()
            }

            else -> finish()
        }
    }

    override fun onResp(resp: BaseResp) {
        Log.i(TAG, "onResp type=${resp.type} errCode=${resp.errCode}")

        // This check and the one near the end test the same type, so the token is set before
        // returnToApp runs.
        if (resp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            SocialAuthBridge.pendingToken = (resp as? WXLaunchMiniProgram.Resp)?.extMsg.orEmpty()
        }

        if (resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            val authResp = resp as? SendAuth.Resp
            if (authResp == null) {
                SocialAuthBridge.rejectAuth("wechat", "bad_response", "Invalid WeChat auth response.")
            } else {
                // Only ERR_OK with a non-blank code resolves. User cancel and auth denied get
                // their own reject codes, and any other error code becomes auth_failed with errStr
                // or a default message.
                when (authResp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        val code = authResp.code?.trim().orEmpty()
                        if (code.isNotEmpty()) {
                            SocialAuthBridge.resolveAuth("wechat", code, authResp.state.orEmpty())
                        } else {
                            SocialAuthBridge.rejectAuth(
                                "wechat",
                                "empty_code",
                                "WeChat returned empty authorization code.",
                            )
                        }
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        SocialAuthBridge.rejectAuth(
                            "wechat",
                            "cancelled",
                            authResp.errStr ?: "WeChat auth cancelled.",
                        )
                    }
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        SocialAuthBridge.rejectAuth(
                            "wechat",
                            "denied",
                            authResp.errStr ?: "WeChat auth denied.",
                        )
                    }
                    else -> {
                        SocialAuthBridge.rejectAuth(
                            "wechat",
                            "auth_failed",
                            authResp.errStr ?: "WeChat auth failed.",
                        )
                    }
                }
            }
        }

        // Matched on both the response class and the business type string; other
        // WXOpenBusinessView responses store nothing.
        if (resp is WXOpenBusinessView.Resp &&
            resp.businessType == "requestMerchantTransfer"
        ) {
            // Falls back to the context held in PaymentUtils when applicationContext is null, and
            // refreshes that field otherwise.
            val appContext = applicationContext ?: PaymentUtils.appContext
            if (appContext != null) {
                PaymentUtils.appContext = appContext
            }
            // The fixed keys are merged with buildSdkInfo. A random receipt id is generated for each
            // response.
            val payload = mapOf(
                "errCode" to resp.errCode,
                "errStr" to resp.errStr.orEmpty(),
                "type" to resp.type,
                "businessType" to resp.businessType.orEmpty(),
                "extMsg" to resp.extMsg.orEmpty(),
                "transferCorrelation" to resp.transaction.orEmpty(),
                "correlationSource" to "transaction",
                "nativeReceiptId" to UUID.randomUUID().toString(),
            ) + PaymentUtils.buildSdkInfo(appContext)
            if (appContext != null) {
                // Saved with pending_transfer_reported set to false, so the outcome is kept even
                // when the post below delivers nothing. sdkVersion and wechatVersion come from
                // buildSdkInfo, and a missing key is stored as an empty string.
                appContext.getSharedPreferences("norlano_payment", Context.MODE_PRIVATE).edit()
                    .putInt("pending_wechat_transfer_err_code", payload["errCode"] as Int)
                    .putString("pending_wechat_transfer_err_str", payload["errStr"] as String)
                    .putInt("pending_wechat_transfer_type", payload["type"] as Int)
                    .putString("pending_wechat_transfer_business_type", payload["businessType"] as String)
                    .putString("pending_wechat_transfer_ext_msg", payload["extMsg"] as String)
                    .putString("pending_transfer_correlation", payload["transferCorrelation"]?.toString().orEmpty())
                    .putString("pending_transfer_sdk_version", payload["sdkVersion"]?.toString().orEmpty())
                    .putString("pending_transfer_wechat_version", payload["wechatVersion"]?.toString().orEmpty())
                    .putString("pending_transfer_receipt", payload["nativeReceiptId"]?.toString().orEmpty())
                    .putBoolean("pending_transfer_reported", false)
                    .apply()
            }
            // Delivered through the main handler. Nothing is sent when no channel is set; Dart's
            // answer marks the stored result delivered or reported (TransferReceiptResult).
            PaymentUtils.mainHandler.post(MultiActionRunnable(4, LinkedHashMap(payload), appContext))
        }

        // Only mini-program launches return to the app; login, transfer and all other responses
        // just finish this activity.
        if (resp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            returnToApp()
        } else {
            finish()
        }
    }

    private fun returnToApp() {
        // If neither moving the task nor launching the app works, the activity finishes right away
        // instead of waiting.
        if (!bringMainTaskToFront()) {
            Log.w(TAG, "returnToApp: bringMainTaskToFront failed, finishing")
            finish()
            return
        }
        finishWhenCovered = true
        // Backup for when onStop never comes: after 3000 ms the activity finishes unless it is
        // already finishing or destroyed.
        window.decorView.postDelayed({ if (!isFinishing && !isDestroyed) finish() }, 3000)
    }

    override fun onStop() {
        super.onStop()
        if (finishWhenCovered && !isFinishing) {
            finish()
        }
    }

    private fun bringMainTaskToFront(): Boolean {
        val success = runCatching {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Picks the first of this app's tasks whose base intent targets a class ending in
            // ".MainActivity" in this package. A task whose info cannot be read counts as no
            // match.
            val task = activityManager.appTasks.firstOrNull { appTask ->
                runCatching {
                    val componentName = appTask.taskInfo.baseIntent.component
                    componentName != null &&
                        componentName.packageName == packageName &&
                        componentName.className.endsWith(".MainActivity")
                }.getOrDefault(false)
            }
            if (task != null) {
                task.moveToFront()
                Log.i(TAG, "moveToFront ok")
                true
            } else {
                Log.i(TAG, "no existing main task")
                false
            }
        }.onFailure { err ->
            Log.w(TAG, "moveToFront failed: $err")
        }
        // A false result (no task found) and a thrown exception both fall through to launching the
        // app.
        if (success.getOrNull() == true) return true

        return runCatching {
            // Without a launch intent this gives false and starts nothing.
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName) ?: return@runCatching false
            launchIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            )
            startActivity(launchIntent)
            Log.i(TAG, "startActivity launch intent ok")
            true
        }.onFailure { err ->
            Log.w(TAG, "startActivity fallback failed: $err")
        }.getOrDefault(false)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            finish()
            return
        }
        // The first attempt uses the PaymentUtils app id with a fresh API object that is neither
        // registered nor cached. If it handles the intent, the fallback below is skipped.
        val appId = PaymentUtils.getWechatAppId(this)
        if (!appId.isBlank()) {
            val api = WXAPIFactory.createWXAPI(applicationContext, appId, true)
            if (api.handleIntent(intent, this)) return
        }
        // Resolve appId: SocialAuthBridge field → SharedPreferences → empty means not ready
        val resolvedAppId = SocialAuthBridge.wechatAppId
            .takeIf { it.isNotBlank() }
            ?: applicationContext.getSharedPreferences("norlano_social_auth", Context.MODE_PRIVATE)
                .getString("wechat_app_id", "")
                ?.trim()
                .orEmpty()
        if (resolvedAppId.isNotBlank()) {
            // The cached wxApi is reused only when the stored wechatAppId equals the resolved one
            // and an API is cached. Otherwise the id is written to the field and to preferences,
            // and a new API is registered and cached. Example: the field is blank and preferences
            // hold an id, so the field takes that id and a fresh API is built.
            val api = SocialAuthBridge.wxApi
                ?.takeUnless { SocialAuthBridge.wechatAppId != resolvedAppId }
                ?: run {
                    SocialAuthBridge.wechatAppId = resolvedAppId
                    applicationContext.getSharedPreferences("norlano_social_auth", Context.MODE_PRIVATE)
                        .edit()
                        .putString("wechat_app_id", resolvedAppId)
                        .apply()
                    WXAPIFactory.createWXAPI(applicationContext, resolvedAppId, true)
                        .also { it.registerApp(resolvedAppId) }
                        .also { SocialAuthBridge.wxApi = it }
                }
            if (api.handleIntent(intent, this)) return
        }
        // Only return to the app if the intent came from WeChat; otherwise finish.
        val isFromWeChat = intent.extras?.keySet()?.any { it.startsWith("_mmessage_") } == true ||
            intent.scheme?.startsWith("wx") == true
        // Logged so intents that neither API accepted can be told apart from WeChat ones.
        Log.w(TAG, "handleIntent unhandled, fromWeChat=$isFromWeChat")
        if (isFromWeChat) {
            returnToApp()
        } else {
            finish()
        }
    }

    private companion object {
        const val TAG = "KinoWXEntry"
    }
}
