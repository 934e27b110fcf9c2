/*
 * Validates the host activity, builds the request parameters, records the callback and session in
 * shared state, and starts the entrance activity with the parameters as JSON. Any failure is
 * reported straight to the callback.
 */
package com.ss.android.dypay.core

import android.app.Activity
import android.content.Intent
import com.ss.android.dypay.activity.DyPayEntranceActivity
import com.ss.android.dypay.api.DyPayConstant
import com.ss.android.dypay.api.IDyPayResultCallback
import com.ss.android.dypay.base.DyPaySession
import com.ss.android.dypay.miniapplog.util.CommonUtils

/**
 * Starts one payment: keeps the callback, opens a session and hands the built pay info to the
 * entrance activity. isJson is true for the map form, whose pay info is the outer-pay token form.
 */
class PayLauncher(
    private val activity: Activity?,
    private val payInfoMap: Map<String, String?>,
    private val callback: IDyPayResultCallback?,
    private val showLoading: Boolean,
    private val isJson: Boolean,
) {

    fun startPay() {
        // A local copy lets the null check smart-cast the activity.
        val host = activity
        if (host == null) {
            callback?.onResult(DyPayConstant.getErrorResult("activity is null"))
            return
        }
        // Null values are dropped before building, so the request builder sees only the keys that
        // are present.
        val params = PayRequestBuilder(
            host,
            payInfoMap.filterValues { it != null }.mapValues { it.value!! },
            outerPay = isJson
        ).buildParams()
        // The callback is stored before the start so that the entrance activity can find it. A
        // start failure clears it again, so the error reaches the caller only through the direct
        // call below.
        CoreConfig.resultCallback = callback
        // Ids fall back in order, mchid then partnerid and appid then appId; a missing id becomes
        // an empty string.
        DyPaySession.current = DyPaySession(
            merchantId = params["mchid"] ?: params["partnerid"] ?: "",
            appId = params["appid"] ?: params["appId"] ?: "",
            cjSource = params["pay_source"] ?: ""
        )
        val intent = Intent(host, DyPayEntranceActivity::class.java)
        // The params are passed as JSON text under payInfo.
        intent.putExtra("payInfo", CommonUtils.toJsonObject(params).toString())
        intent.putExtra("showLoading", showLoading)
        try {
            host.startActivity(intent)
        } catch (e: Exception) {
            CoreConfig.resultCallback = null
            callback?.onResult(DyPayConstant.getErrorResult(e.message ?: "start entrance failed"))
        }
    }
}
