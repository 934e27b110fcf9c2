/*
 * Receives Douyin open-platform callbacks. Each intent, whether at creation or re-delivery, goes
 * to handleIntent, which makes sure a Douyin API object exists for the configured client key and
 * passes the intent to it with this activity as handler. The SDK then calls onResp, which turns
 * the outcome into SocialAuthBridge.resolveAuth or rejectAuth for "douyin". It may instead call
 * onErrorIntent, which fails the pending result directly. The client key, the cached API and the
 * pending result, provider and state all live in SocialAuthBridge fields.
 */
package com.norlano.tv.douyinapi

import app.bridge.SocialAuthBridge

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig

class DouYinEntryActivity : Activity(), IApiEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() pointing at the newest intent, so later reads of intent do
        // not see the one that first started the activity.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Incoming requests are ignored; only authorization responses are handled.
     */
    override fun onReq(req: BaseReq) = Unit

    override fun onResp(resp: BaseResp) {
        when (resp) {
            is Authorization.Response -> {
                if (resp.isSuccess) {
                    // The code is trimmed, so a blank code counts as empty and is rejected below
                    // instead of being resolved.
                    val code = resp.authCode?.trim().orEmpty()
                    if (code.isNotEmpty()) {
                        // A missing state is passed as an empty string, never null.
                        SocialAuthBridge.resolveAuth("douyin", code, resp.state.orEmpty())
                    } else {
                        SocialAuthBridge.rejectAuth(
                            "douyin",
                            "empty_code",
                            "Douyin returned empty authorization code.",
                        )
                    }
                } else if (resp.isCancel) {
                    SocialAuthBridge.rejectAuth(
                        "douyin",
                        "cancelled",
                        resp.errorMsg ?: "Douyin auth cancelled.",
                    )
                } else {
                    SocialAuthBridge.rejectAuth(
                        "douyin",
                        "auth_failed",
                        resp.errorMsg ?: "Douyin auth failed.",
                    )
                }
            }
            else -> {
                SocialAuthBridge.rejectAuth(
                    "douyin",
                    "bad_response",
                    "Invalid Douyin auth response.",
                )
            }
        }
        // Runs after every branch, so the activity closes whether the auth was resolved or
        // rejected.
        finish()
    }

    override fun onErrorIntent(intent: Intent) {
        // Take and clear the pending request; only a Douyin request gets the error.
        val result = SocialAuthBridge.pendingResult
        val provider = SocialAuthBridge.pendingProvider
        SocialAuthBridge.pendingResult = null
        SocialAuthBridge.pendingProvider = null
        SocialAuthBridge.pendingState = null
        if (result != null && provider == "douyin") {
            result.error("bad_intent", "Douyin returned invalid auth intent.", null)
        }
        finish()
    }

    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            finish()
            return
        }
        val clientKey = SocialAuthBridge.douyinClientKey
        // A blank key means the SDK cannot be initialised, so the activity closes without touching
        // it.
        if (clientKey.isBlank()) {
            // Take and clear the pending request; only a Douyin request gets the error.
            val result = SocialAuthBridge.pendingResult
            val provider = SocialAuthBridge.pendingProvider
            SocialAuthBridge.pendingResult = null
            SocialAuthBridge.pendingProvider = null
            SocialAuthBridge.pendingState = null
            if (result != null && provider == "douyin") {
                result.error("missing_client_key", "Missing Douyin ClientKey.", null)
            }
            finish()
            return
        }
        var api = SocialAuthBridge.douyinApi
        // The SDK is initialised and a new API object is cached only when none is cached or the
        // stored key differs. Otherwise the cached object is reused across intents.
        if (SocialAuthBridge.douyinClientKey != clientKey || api == null) {
            SocialAuthBridge.douyinClientKey = clientKey
            DouYinOpenApiFactory.init(DouYinOpenConfig(clientKey))
            api = DouYinOpenApiFactory.create(this)
            SocialAuthBridge.douyinApi = api
        }
        // When the SDK does not take the intent, no callback will follow, so the activity finishes
        // here instead of staying open.
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }
}
