/*
 * Receives calls from page JavaScript through jsbCall and routes each one by method name to a
 * fresh handler instance. The reply is sent back as JSON through H5PageCallback.sendMessageToJs.
 * sendResult wraps handler results in an envelope with code 1, while respond answers parse
 * failures and unknown methods with code 0. The activity is held weakly, so handlers may receive
 * null once it is gone.
 */
package com.ss.android.dypay.webview

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import com.ss.android.dypay.webview.handler.CloseCallbackHandler
import com.ss.android.dypay.webview.handler.ContinuePayHandler
import com.ss.android.dypay.webview.handler.DownloadDouyinHandler
import com.ss.android.dypay.webview.handler.GetSettingsHandler
import com.ss.android.dypay.webview.handler.OpenAppSchemaHandler
import com.ss.android.dypay.webview.handler.ScreenShotEnableHandler
import com.ss.android.dypay.webview.handler.SetContainerHandler
import com.ss.android.dypay.webview.handler.SetPageReadyHandler
import com.ss.android.dypay.webview.handler.ShowNavHandler
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class JsBridge(activity: Activity, callback: H5PageCallback) {
    private final val activityRef: WeakReference<Activity>
    private final val callback: H5PageCallback
    /**
     * Maps each JavaScript method name to a handler class. A new instance is created by reflection
     * on every call, which needs a no-argument constructor.
     */
    private final val handlers: kotlin.collections.Map<String, Class<out JsHandler>>

    /**
     * Sends an envelope with code 0, the given message and the response id, with data placed
     * directly under params.
     */
    private final fun respond(message: String, data: JSONObject, responseId: String): Unit {
        var response = JSONObject()
        try {
            response.put("code", 0)
            response.put("msg", message)
            response.put("timestamp", System.currentTimeMillis())
            response.put("response_id", responseId)
            response.put("params", data)
        } catch (unused: JSONException) {
        }
        callback.sendMessageToJs(response.toString())
    }

    fun dispatch(method: String, params: String, id: String) {
        // Both outcomes go through sendResult with the same callback id, and a null payload
        // becomes an empty object. Success and failure differ only in the code and msg the handler
        // passes.
        val handlerCallback = object : JsCallback() {
            override fun onSuccess(msg: String, code: Int, jsonObject: JSONObject?) {
                var obj: JSONObject = if (jsonObject != null) jsonObject else JSONObject()
                sendResult(this@JsBridge, code, msg, (obj), id)
            }

            override fun onFailure(msg: String, code: Int, jsonObject: org.json.JSONObject?): Unit {
                var obj: JSONObject = if (jsonObject != null) jsonObject else JSONObject()
                sendResult(this@JsBridge, code, msg, (obj), id)
            }
        }
        // An empty params string becomes an empty object; optString returns an empty string when
        // the key is missing. A malformed string throws, and jsbCall catches and reports it.
        val paramsJson = if (params.length == 0)  JSONObject() else (JSONObject(params))

        var instance = this.handlers[method]?.newInstance()
        if (instance != null) {
            instance.handle(activityRef.get(), paramsJson, handlerCallback)
        } else {
            // Unknown method names get a code 0 reply with an empty params object.
            respond("jsb方法未注册", JSONObject(), id)
        }
    }

    /**
     * Builds the inner object of code, msg and data, then wraps it in an envelope whose own code
     * is always 1 with msg "success". For example, a handler failing with code -1 yields an outer
     * code of 1 and params.code of -1, so the page must read the inner code.
     */
    private final fun sendResult(bridge: JsBridge, code: Int, message: String, data: JSONObject, responseId: String): Unit {
        var result = JSONObject()
        try {
            result.put("code", code)
        } catch (unused: Exception) {
        }
        try {
            result.put("msg", message)
        } catch (unused: Exception) {
        }
        try {
            result.put("data", data)
        } catch (unused: Exception) {
        }
        var wrapper = JSONObject()
        try {
            wrapper.put("code", 1)
            wrapper.put("msg", "success")
            wrapper.put("timestamp", System.currentTimeMillis())
            wrapper.put("response_id", responseId)
            wrapper.put("params", result)
        } catch (unused: JSONException) {
        }
        bridge.callback.sendMessageToJs(wrapper.toString())
    }

    @JavascriptInterface
    public fun jsbCall(params: String): Unit {
        try {
            val source = JSONObject(params)
            // optString returns a nested params object as its JSON text, which dispatch parses
            // again.
            dispatch(source.optString("method"), source.optString("params"), source.optString("callback_id"))
        } catch (t: Throwable) {
            respond(Log.getStackTraceString(t), JSONObject(), "")
        }
    }



    init {
        this.activityRef = WeakReference<Activity>(activity)
        this.callback = callback
        this.handlers = mapOf<String, Class<out JsHandler>>(
            Pair("closeCallback",    CloseCallbackHandler::class.java     ),
            Pair("continuePay",      ContinuePayHandler::class.java       ),
            Pair("downloadDouyin",   DownloadDouyinHandler::class.java    ),
            Pair("openAppSchema",    OpenAppSchemaHandler::class.java     ),
            Pair("setContainer",     SetContainerHandler::class.java      ),
            Pair("setScreenShotEnable", ScreenShotEnableHandler::class.java),
            Pair("setPageReady",     SetPageReadyHandler::class.java      ),
            Pair("getSettings",      GetSettingsHandler::class.java       ),
            Pair("showNav",          ShowNavHandler::class.java           )
        )
    }
}
