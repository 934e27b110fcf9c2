/*
 * Answers the page with a JSON object holding the SDK version, the DeviceIdProvider device id, and
 * the settings parsed from SettingsManager's raw config for the current session's merchant and app
 * ids. Unlike the other handlers it needs no activity and always reports success.
 */
package com.ss.android.dypay.webview.handler

import android.app.Activity
import com.ss.android.dypay.base.DeviceIdProvider
import com.ss.android.dypay.base.DyPaySession
import com.ss.android.dypay.base.classify.SettingsManager
import com.ss.android.dypay.miniapplog.util.CommonUtils
import com.ss.android.dypay.webview.JsCallback
import com.ss.android.dypay.webview.JsHandler
import org.json.JSONException
import org.json.JSONObject

/**
 * getSettings: answers the SDK version, the device id and the cached runtime config of the
 * current payment ({} when there is none).
 */
class GetSettingsHandler : JsHandler {
    override fun handle(activity: Activity?, params: JSONObject, callback: JsCallback) {
        val session = DyPaySession.current
        // No session or no stored config both become an empty string and so an empty object, and
        // text that is not valid JSON also falls back to an empty object.
        val raw = session?.let { SettingsManager.getRawConfig(it.merchantId, it.appId) }.orEmpty()
        val settings = try {
            if (raw.isEmpty()) JSONObject() else JSONObject(raw)
        } catch (e: JSONException) {
            JSONObject()
        }
        val result = JSONObject()
        try {
            result.put("sdk_version", "1.1.0.9")
            result.put("device_id", DeviceIdProvider.deviceId())
            result.put("settings", settings)
        } catch (e: JSONException) {
        }
        CommonUtils.notifySuccess(callback, result = result)
    }
}
