/*
 * Hands each incoming intent to the WeChat SDK, which calls back onReq or onResp on this activity.
 * When the SDK can't take the intent, the activity finishes at once. For a pay response it reads
 * the order and attempt ids back from extData and stores the result in the payment prefs only when
 * PaymentUtils.hasActiveOrder accepts it. It then brings back the task whose id was saved under
 * wechat_return_task_id. Every path ends in finish.
 */
package com.norlano.tv.wxapi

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
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONObject

/**
 * WeChat returns the pay result here. A result that matches the active wechat order is kept in the
 * pending_wechat_* keys that consumePendingWechatPayResult reads; then the task that started the
 * payment comes back to the front.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent current when this instance is reused.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Requests coming from WeChat are not acted on; the activity just closes.
     */
    override fun onReq(req: BaseReq) = finish()

    override fun onResp(resp: BaseResp) {
        Log.i(TAG, "onResp type=${resp.type} errCode=${resp.errCode}")
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // requestWechatPay put the order and attempt ids into extData as JSON.
            val metadata = runCatching { JSONObject((resp as? PayResp)?.extData.orEmpty()) }.getOrNull()
            val payload = linkedMapOf<String, Any?>(
                "errCode" to resp.errCode,
                "errStr" to resp.errStr.orEmpty(),
                "type" to resp.type,
                "orderId" to metadata?.optString("orderId").orEmpty(),
                "paymentAttemptId" to metadata?.optString("paymentAttemptId").orEmpty(),
            )
            // The keys are written only when hasActiveOrder accepts the payload; otherwise the
            // result is dropped, but the task below is still brought back.
            if (PaymentUtils.hasActiveOrder(applicationContext, "wechat", payload)) {
                applicationContext.getSharedPreferences(PaymentUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putInt("pending_wechat_err_code", resp.errCode)
                    .putString("pending_wechat_err_str", payload["errStr"] as String)
                    .putInt("pending_wechat_type", resp.type)
                    .putString("pending_wechat_order_id", payload["orderId"] as String)
                    .putString("pending_wechat_attempt_id", payload["paymentAttemptId"] as String)
                    .apply()
            }
            // Runs for every pay response, whether or not it matched an order.
            returnToTask()
        }
        finish()
    }

    private fun returnToTask() {
        val prefs = applicationContext.getSharedPreferences(PaymentUtils.PREFS_NAME, Context.MODE_PRIVATE)
        // The contains check tells an absent id from a stored -1.
        if (!prefs.contains("wechat_return_task_id")) return
        val taskId = prefs.getInt("wechat_return_task_id", -1)
        // The id is removed before the move, so one saved id serves at most one response.
        prefs.edit().remove("wechat_return_task_id").apply()
        runCatching {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // appTasks lists only this app's tasks; if none has the saved id, nothing moves, and
            // any failure is only logged.
            activityManager.appTasks.firstOrNull { it.taskInfo.taskId == taskId }?.moveToFront()
        }.onFailure { Log.w(TAG, "moveToFront failed: $it") }
    }

    private fun handleIntent(intent: Intent?) {
        val appId = PaymentUtils.getWechatAppId(this)
        // A null intent, a blank app id or an intent the WeChat API doesn't handle closes the
        // activity; short-circuit evaluation means createWXAPI runs only with a non-blank app id.
        if (intent == null || appId.isBlank() ||
            !WXAPIFactory.createWXAPI(applicationContext, appId, true).handleIntent(intent, this)
        ) {
            finish()
        }
    }

    private companion object {
        const val TAG = "NorlanoWXPayEntry"
    }
}
