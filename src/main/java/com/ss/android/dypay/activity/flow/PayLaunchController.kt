/*
 * Drives the hand-off from the entrance activity to an external app and back. launchPay picks a
 * launch intent from the cached config and the device brand, starts it through PayRouter, and
 * falls back to an explicit component if that fails. On success it starts the heartbeat, and each
 * launch also starts a scan for unexpected pages. Results reach onPayResult, onDismissRequest and
 * onActivityPayResult; the last either relaunches for a login option or ends the flow in
 * finishWithResult. handleConfigResult and cancelPay open DyPayH5Activity instead, and
 * fetchConfigThen decides whether cached config is enough first.
 */
package com.ss.android.dypay.activity.flow

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.ResultReceiver
import com.ss.android.dypay.activity.ContinuePayIntentFailLogger
import com.ss.android.dypay.activity.DefaultIntentFailLogger
import com.ss.android.dypay.activity.DyPayH5Activity
import com.ss.android.dypay.activity.callback.ClearingResultReceiver
import com.ss.android.dypay.activity.callback.PresenterResultReceiver
import com.ss.android.dypay.activity.guide.GuideController
import com.ss.android.dypay.activity.guide.GuideCountdown
import com.ss.android.dypay.activity.flow.guide.GuideCountdownTimer
import com.ss.android.dypay.activity.guide.GuidePresenter
import com.ss.android.dypay.activity.guide.ResultReportLambda
import com.ss.android.dypay.activity.guide.UnexpectedPageDetector
import com.ss.android.dypay.activity.guide.ViewModelHolder
import com.ss.android.dypay.activity.flow.heartbeat.HeartBeatTimer
import com.ss.android.dypay.base.DyPaySession
import com.ss.android.dypay.base.classify.ConfigResponse
import com.ss.android.dypay.base.classify.PayRequestParams
import com.ss.android.dypay.base.classify.SettingsManager
import com.ss.android.dypay.base.event.EventLogger
import com.ss.android.dypay.core.CoreConfig
import com.ss.android.dypay.miniapplog.util.CommonUtils
import com.ss.android.dypay.route.PayRouter
import com.ss.android.dypay.utils.ActivityUiHelper
import com.ss.android.dypay.utils.AppStatusUtils
import com.ss.android.dypay.utils.RomBrandUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the FlowPresenter for the entrance screen. activityProvider supplies the activity used
 * for every launch, hide and finish, and payModel supplies the pay info string, the parsed bean,
 * the config and the app status that the launch decisions read.
 */
internal class PayLaunchController(
    val activityProvider: EntranceView,
    val payModel: EntranceModel
) : FlowPresenter {

    var noResultRetried = false
    /**
     * Counts continuePay calls. Only the first call fetches config; any later call goes straight
     * to cancelPay.
     */
    var continueCount = 0
    /**
     * Set true by onPayResult on result code 1000 when a guide presenter exists, and reset to
     * false at each launchPay. cancelPay passes its negation as show_toast.
     */
    var dyStartSuccess = false
    /**
     * Loading view that launchPay restarts and that continuePay and onDismissRequest refresh or
     * dismiss; every use tolerates null.
     */
    var loadingView: GuideCountdown? = null
    /**
     * When null, onPayResult ignores code 1000 and startCountdown starts no heartbeat.
     */
    var guidePresenter: GuidePresenter? = null
    /**
     * Without this holder, resolveAppStatus returns the model's status unchanged.
     */
    var appStatusHolder: ViewModelHolder? = null
    /**
     * Set when PayRouter reports a launch failure, before the fallback component is started.
     */
    var startFailed = false
    var configRetried = false
    var resultReceived = false
    var guideController: GuideController? = null
    var startTimeMillis = 0L
    /**
     * Scanner restarted after each launch; when it is null, no page scan runs.
     */
    var pageDetector: UnexpectedPageDetector? = null
    /**
     * Last unexpected-page result. launchPay clears it on every launch, and cancelPay reads it to
     * build fail_reason.
     */
    var pageInfo: UnexpectedPageDetector.DetectResult? = null

    /**
     * Only result code 0 is handled: the loading view is dismissed on the UI thread and true is
     * returned. Any other code returns false. Errors while reaching the activity are swallowed, so
     * code 0 still returns true.
     */
    override fun onDismissRequest(resultCode: Int, data: Bundle?): Boolean {
        if (resultCode != 0) return false
        try {
            activityProvider.getEntranceActivity().runOnUiThread {
                loadingView?.dismissView()
            }
        } catch (e: Throwable) {
            e.message
        }
        return true
    }

    /**
     * Routes on the config status, where a null config counts as status 1. Status 1 hides the
     * entrance activity and opens DyPayH5Activity with the config URL (or the built-in cashier URL
     * when that is empty), the token from the pay info and its sdk_ext field. Any other status
     * ends the flow with result code "2" and logs the uninstalled event. Example: respConfig null
     * gives status 1, so the H5 page opens on the default URL.
     */
    fun handleConfigResult(src: PayInfoManager.ConfigSource, respConfig: ConfigResponse?) {
        val status = respConfig?.status ?: 1
        if (status == 1) {
            // The entrance activity is hidden rather than finished, so it remains the caller of
            // the H5 page started below with request code 3000.
            ActivityUiHelper.setVisible(activityProvider.getEntranceActivity(), false)
            val url = CommonUtils.defaultIfEmpty(
                respConfig?.url,
                "https://cashier.douyinpay.com/bytepay-cashdesk/h5-ssr/open-v0.html?hide_title_bar=1&disable_bounce=1&trans_status_bar=1"
            )
            val context = activityProvider.getEntranceActivity()
            val payInfo = payModel.getPayInfoStr()
            val intentData = DyPayH5Activity.extractToken(payInfo)
            var sdkExt: String? = ""
            try {
                // Pay info that is not valid JSON leaves sdkExt at its initial value instead of
                // aborting the H5 launch.
                sdkExt = JSONObject(payInfo).optString("sdk_ext")
            } catch (unused4: JSONException) {
            }
            // Without an activity no intent is started, but the open_h5 event below is still
            // reported with from_source uninstall.
            if (context != null) {
                val intent = Intent(context, DyPayH5Activity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("payInfo", intentData)
                intent.putExtra("sdk_ext", sdkExt)
                CommonUtils.safeStartActivityForResult(
                    context, intent, 3000, onFailed = DefaultIntentFailLogger.DEFAULT_INSTANCE
                )
            }
            val params = JSONObject()
            try {
                params.put("config_source", src.label)
            } catch (unused: java.lang.Exception) {
            }
            try {
                params.put("from_source", "uninstall")
            } catch (unused2: java.lang.Exception) {
            }
            reportMiddlePage("open_h5", extra = params)
            return
        }
        // Reached for any status other than 1. The result is delivered, and the activity finished,
        // before the event is logged.
        finishWithResult("2", "未安装抖音", "")
        EventLogger.logEvent("out_wallet_cashier_uninstalled", JSONObject())
    }

    /**
     * Result code 1000 with a guide presenter marks the external app as started: the flag is set,
     * dy_start_success is copied into the session extras and the guide is dismissed. Every code,
     * 1000 included, is then forwarded to the heartbeat manager. Always returns true, even after
     * an error.
     */
    override fun onPayResult(resultCode: Int, data: Bundle?): Boolean {
        try {
            if (guidePresenter != null && resultCode == 1000) {
                dyStartSuccess = true
                val session = DyPaySession.current
                val extra = session?.extraParams
                extra?.put("dy_start_success", "1")
                guideController?.dismissGuide("dy_start_success", false)
            }
            guidePresenter?.heartBeatManager?.handleResult(resultCode, data)
        } catch (e: Throwable) {
            e.message
        }
        return true
    }

    /**
     * True only for the three listed scene values; any other scene is not treated as a credit
     * scene.
     */
    fun isCreditScene(): Boolean {
        return when (payModel.getPayInfoBean().scene) {
            "Sign", "credit_order_confirm", "credit_sign" -> true
            else -> false
        }
    }

    /**
     * Called from launchPay's success listener. It reports start_activity_success even when there
     * is no guide presenter or heartbeat manager to start.
     */
    fun startCountdown(scene: PayInfoManager.PayScene) {
        reportMiddlePage("start_activity_success")
        // Restarts the heartbeat. The earlier timer is cancelled first so only one runs per heartbeat
        // manager, and the count starts again from 0.
        guidePresenter?.let { holder ->
            val label = scene.label
            holder.heartBeatManager?.let { heartBeat ->
                heartBeat.timer?.cancel()
                // Marks the outbound call as in progress before the new timer begins counting.
                heartBeat.outLinkNode = "CALLING"
                heartBeat.count = 0
                // The timer gets the scene label together with the manager's current timeout and
                // interval, so those values are read at restart time.
                val timer = HeartBeatTimer(
                    heartBeat,
                    label,
                    heartBeat.timeout,
                    heartBeat.beatInterval
                )
                heartBeat.timer = timer
                timer.start()
            }
        }
    }

    /**
     * Fills the launch intent. It sets a URI chosen by resolveAppStatus, carrying the pay info as
     * its payInfo query parameter, then two ResultReceivers pointing back to this controller,
     * login-option and biz-tag extras, and the current session's identifiers. Ordinals 1 and 2
     * select fixed URIs. Otherwise AppStatusUtils.pendingAction decides: sign_and_pay maps to the
     * sign path, and any unrecognised action maps to the fallback scheme.
     */
    fun attachLaunchExtras(intent: Intent) {
        intent.data = Uri.parse(
            when (resolveAppStatus().ordinal) {
                1 -> "ttcjpay://dypay/awemelite"
                2 -> "dypay8663://dypay/cashier"
                else -> when (AppStatusUtils.pendingAction) {
                    "" -> "ttcjpay://dypay/cashier"
                    "sign_and_pay" -> "ttcjpay://dypay/sign"
                    else -> "dypay://aweme"
                }
            }
        ).buildUpon().appendQueryParameter("payInfo", payModel.getPayInfoStr()).build()
        // Round-trip the receivers through a parcel so the target app only sees plain ResultReceivers.
        val parcel = Parcel.obtain()
        // The receiver is written and then read back as the base ResultReceiver type. The parcel
        // must be rewound to position 0 before reading, and it is recycled once the receiver is
        // created.
        ClearingResultReceiver(this).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val hideLoadingCallback = ResultReceiver.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        intent.putExtra("hide_loading_callback", hideLoadingCallback)
        val parcel2 = Parcel.obtain()
        PresenterResultReceiver(this).writeToParcel(parcel2, 0)
        parcel2.setDataPosition(0)
        val openDyCallback = ResultReceiver.CREATOR.createFromParcel(parcel2)
        parcel2.recycle()
        intent.putExtra("open_dy_callback", openDyCallback)
        // support_login_opt is "1" only when loginOptType is exactly 1; a missing config gives
        // "0".
        intent.putExtra(
            "support_login_opt",
            if (payModel.getConfig()?.loginOptType == 1) "1" else "0"
        )
        intent.putExtra("cj_biz_tag", payModel.getConfig()?.getBizTag())
        val session = DyPaySession.current
        // Without a current session, no identifiers or event parameters are attached.
        if (session != null) {
            val bundle = Bundle()
            bundle.putString("clientSessionId", session.sessionId)
            bundle.putString("cjAppId", session.appId)
            bundle.putString("cjSource", session.cjSource)
            bundle.putString("merchantId", session.merchantId)
            bundle.putLong("baselineTime", session.baseTime)

            val extra = session.extraParams
            if (extra != null) {
                val eventParams = Bundle()
                // Session extras are copied by runtime type: null values are dropped and
                // unsupported types become a descriptive string. Example: 3.5f is stored with
                // putFloat, while a JSONObject value becomes "Type not supported:
                // org.json.JSONObject".
                extra.forEach { (key, value) ->
                    when (value) {
                        null -> Unit
                        is Boolean -> eventParams.putBoolean(key, value)
                        is String -> eventParams.putString(key, value)
                        is Int -> eventParams.putInt(key, value)
                        is Long -> eventParams.putLong(key, value)
                        is Double -> eventParams.putDouble(key, value)
                        is Float -> eventParams.putFloat(key, value)
                        else -> eventParams.putString(key, "Type not supported: ${value.javaClass.name}")
                    }
                }
                bundle.putBundle("eventParams", eventParams)
            }

            intent.putExtras(bundle)
        }
    }

    /**
     * Delivers the result map to the registered callback and then clears it. A second call
     * therefore finds no callback and reports dypay_result_callback_null instead. The finish is
     * wrapped, so a failure there does not propagate after the result has been sent.
     */
    fun finishWithResult(resultCode: String, errorMsg: String, extraParams: String = "") {
        val callback = CoreConfig.resultCallback
        if (callback != null) {
            callback.onResult(
                mapOf(
                    "resultCode" to resultCode,
                    "errorMsg" to errorMsg,
                    "extraParams" to extraParams
                )
            )
        } else {
            EventLogger.reportException("dypay_result_callback_null")
        }
        CoreConfig.resultCallback = null
        runCatching {
            activityProvider.getEntranceActivity().finish()
        }
    }

    /**
     * The first call refreshes the loading view and fetches config, then opens the H5 page through
     * cancelPay: with source CACHE from the cache, or with the loaded source and config. Later
     * calls skip the fetch and open it at once with source UNKNOWN. Every path ends by dismissing
     * the loading view.
     */
    fun continuePay() {
        continueCount++
        if (continueCount > 1) {
            cancelPay("try_continue_pay", PayInfoManager.ConfigSource.UNKNOWN, payModel.getConfig()?.configResponse)
            loadingView?.dismissView()
            return
        }
        loadingView?.refreshView()
        fetchConfigThen(
            "try_continue_pay",
            {
                cancelPay("try_continue_pay", PayInfoManager.ConfigSource.CACHE, payModel.getConfig()?.configResponse)
                loadingView?.dismissView()
            },
            { source, config ->
                cancelPay("try_continue_pay", source, config)
                loadingView?.dismissView()
            }
        )
    }

    /**
     * Opens DyPayH5Activity as the fallback page on the config URL, or on the built-in URL when
     * that is empty. show_toast is true unless the external app reported a successful start.
     * open_h5 is reported with from_source cancel afterwards, even when there is no activity to
     * start from.
     */
    fun cancelPay(scene: String, src: PayInfoManager.ConfigSource, respConfig: ConfigResponse?) {
        var failReason: MutableMap<String, String>? = null
        val baseUrl = CommonUtils.defaultIfEmpty(
            respConfig?.url,
            "https://cashier.douyinpay.com/bytepay-cashdesk/h5-ssr/open-v0.html?hide_title_bar=1&disable_bounce=1&trans_status_bar=1"
        )
        // When a page result exists, the map holds only its non-blank fields. The map is attached
        // as fail_reason even if both fields are blank and it is empty.
        pageInfo?.let { detectResult ->
            val reasons = LinkedHashMap<String, String>()
            val className = detectResult.getClassName().takeIf { it.isNotBlank() }
            if (className != null) {
                reasons["unexpected_page_info"] = className
            }
            val pageType = detectResult.unexpectedPageType.takeIf { it.isNotBlank() }
            if (pageType != null) {
                reasons["unexpected_page_type"] = pageType
            }
            failReason = reasons
        }

        val context = activityProvider.getEntranceActivity()
        val payInfo = payModel.getPayInfoStr()
        val showToast = !dyStartSuccess
        val token = DyPayH5Activity.extractToken(payInfo)
        var sdkExt = ""
        try {
            sdkExt = JSONObject(payInfo).optString("sdk_ext")
        } catch (unused2: JSONException) {
        }
        if (context != null) {
            val intent = Intent(context, DyPayH5Activity::class.java)
            intent.putExtra("url", baseUrl)
            intent.putExtra("payInfo", token)
            intent.putExtra("scene", scene)
            intent.putExtra("show_toast", showToast)
            failReason?.let {
                val jsonStr = CommonUtils.toJsonObject(it).toString()
                intent.putExtra("fail_reason", jsonStr)
            }
            intent.putExtra("sdk_ext", sdkExt)
            CommonUtils.safeStartActivityForResult(
                context, intent, 3000, onFailed = ContinuePayIntentFailLogger.CONTINUE_PAY_INSTANCE
            )
        }
        val params = JSONObject()
        try {
            params.put("config_source", src.label)
        } catch (unused: java.lang.Exception) {
        }
        try {
            params.put("from_source", "cancel")
        } catch (unused2: java.lang.Exception) {
        }
        reportMiddlePage("open_h5", extra = params)
    }

    /**
     * Chooses between cached and fresh config. The timestamp key joins merchant id, app id and
     * last_update_time; a missing timestamp or null prefs read as 0, which makes the cache stale.
     * The lifetime is cacheSeconds from the cached config, defaulting to 3600. Example: with
     * cacheSeconds 600 and a last update 300000 ms ago, 300000 < 600000, so onCacheHit runs at
     * once. On a miss, onConfig later gets SYNC_NET with the loaded config on success, or REVEAL
     * with a status-1 config on the built-in URL on failure.
     */
    fun fetchConfigThen(scene: String, onCacheHit: () -> Unit, onConfig: (src: PayInfoManager.ConfigSource, config: ConfigResponse?) -> Unit) {
        val payInfo = payModel.getPayInfoBean()
        val requestParams = PayRequestParams(payInfo.merchantId, payInfo.appId, payInfo.prepayId)
        // An empty scene leaves the request's scene as PayRequestParams set it.
        if (scene.length > 0) {
            requestParams.scene = scene
        }
        val sharedPreferences = SettingsManager.getPrefs()
        val key = "${requestParams.merchantId}${requestParams.appId}last_update_time"
        val lastUpdateTime = sharedPreferences?.getLong(key, 0L) ?: 0L
        val config = SettingsManager.getConfig(requestParams.merchantId, requestParams.appId)
        val cacheTime = (config?.cacheSeconds ?: 3600) * 1000L
        val isCacheValid = System.currentTimeMillis() - lastUpdateTime < cacheTime
        // A fresh cached config is used right away; the config is still reloaded without a callback.
        val callback: ((Boolean) -> Unit)? = if (config != null && isCacheValid) {
            onCacheHit()
            null
        } else {
            { success ->
                val src = if (success) PayInfoManager.ConfigSource.SYNC_NET else PayInfoManager.ConfigSource.REVEAL
                val respConfig = if (success) {
                    payModel.getConfig()?.configResponse
                } else {
                    ConfigResponse(1, "https://cashier.douyinpay.com/bytepay-cashdesk/h5-ssr/open-v0.html?hide_title_bar=1&disable_bounce=1&trans_status_bar=1")
                }
                onConfig(src, respConfig)
            }
        }
        requestPayInfo(scene, callback = callback)
    }

    /**
     * Builds the request params from the pay info bean the same way fetchConfigThen does and hands
     * the load to payModel. A null callback is still wrapped, and isFromReOpen is passed through
     * unchanged.
     */
    fun requestPayInfo(
        scene: String = "",
        isFromReOpen: Boolean = false,
        callback: ((Boolean) -> Unit)? = null
    ) {
        val payInfo = payModel.getPayInfoBean()
        val requestParams = PayRequestParams(payInfo.merchantId, payInfo.appId, payInfo.prepayId)
        if (scene.length > 0) {
            requestParams.scene = scene
        }
        payModel.loadConfig(activityProvider.getEntranceActivity(), requestParams, isFromReOpen, BooleanCallbackWrapper(callback))
    }

    /**
     * A missing resultCode counts as "2". Codes 201 and 202 store the matching default login
     * option, which resolveAppStatus also reads, and relaunch in the LOGIN_OPT scene with the
     * matching app status. Any other code ends the flow with the intent's errorMsg (default
     * "unknown") and extraParams. A null intent only reports an exception and leaves the activity
     * open.
     */
    fun onActivityPayResult(intent: Intent?) {
        if (intent != null) {
            val resultCode = intent.getStringExtra("resultCode") ?: "2"
            when (resultCode) {
                "201" -> {
                    ViewModelHolder.defaultLoginOption = PayInfoManager.LoginOptMode.AWEME_LITE_LOGIN_OPT
                    launchPay(
                        scene = PayInfoManager.PayScene.LOGIN_OPT,
                        appStatus = AppStatusUtils.AppStatus.AWEME_LITE_AVAILABLE
                    )
                }
                "202" -> {
                    ViewModelHolder.defaultLoginOption = PayInfoManager.LoginOptMode.AWEME_HOTSOON_LOGIN_OPT
                    launchPay(
                        scene = PayInfoManager.PayScene.LOGIN_OPT,
                        appStatus = AppStatusUtils.AppStatus.AWEME_HOTSOON_AVAILABLE
                    )
                }
                else -> {
                    val errorMsg = intent.getStringExtra("errorMsg") ?: "unknown"
                    val extraParams = intent.getStringExtra("extraParams") ?: ""
                    finishWithResult(resultCode, errorMsg, extraParams)
                }
            }
            return
        }
        EventLogger.reportException("onActivityPayResult_intent_null")
    }

    /**
     * Every middle-page report uses node middle_page with the event as its process; state defaults
     * to empty and extra to null.
     */
    fun reportMiddlePage(event: String, state: String = "", extra: JSONObject? = null) {
        EventLogger.reportProcess(
            node = "middle_page",
            process = event,
            detailDesc = state,
            extraParams = extra
        )
    }

    /**
     * Refines the model's status only when it is AWEME_AVAILABLE and appStatusHolder is set. The
     * checks run in order, and the first match wins. First, AWEME_LITE_LOGIN_OPT as the default
     * option with lite available. Second, AWEME_HOTSOON_LOGIN_OPT with hotsoon available. Third,
     * loginOptType 2 with lite available, where the first login-status provider reports false and
     * the second reports true. Otherwise the model's status is returned.
     */
    fun resolveAppStatus(): AppStatusUtils.AppStatus {
        val status = payModel.getAppStatus()
        val holder = appStatusHolder ?: return status
        if (status == AppStatusUtils.AppStatus.AWEME_AVAILABLE && ViewModelHolder.defaultLoginOption == PayInfoManager.LoginOptMode.AWEME_LITE_LOGIN_OPT) {
            val viewModel = holder.viewRef?.get()
            if (AppStatusUtils.isLiteAvailable(viewModel?.getEntranceActivity())) {
                return AppStatusUtils.AppStatus.AWEME_LITE_AVAILABLE
            }
        }
        if (status == AppStatusUtils.AppStatus.AWEME_AVAILABLE && ViewModelHolder.defaultLoginOption == PayInfoManager.LoginOptMode.AWEME_HOTSOON_LOGIN_OPT) {
            val viewModel = holder.viewRef?.get()
            if (AppStatusUtils.isHotsoonAvailable(viewModel?.getEntranceActivity())) {
                return AppStatusUtils.AppStatus.AWEME_HOTSOON_AVAILABLE
            }
        }
        if (holder.modelRef?.get()?.getConfig()?.loginOptType == 2 && status == AppStatusUtils.AppStatus.AWEME_AVAILABLE) {
            val viewModel = holder.viewRef?.get()
            if (AppStatusUtils.isLiteAvailable(viewModel?.getEntranceActivity())) {
                val checkLoginStatus = AppStatusUtils.checkLoginStatus(
                    viewModel?.getEntranceActivity(),
                    "com.ss.android.ugc.aweme.cjpay.loginstatus.provider"
                )
                // Compared explicitly with false and true, so a null answer from either provider
                // leaves the status unchanged.
                if (checkLoginStatus == false) {
                    val loginStatus = AppStatusUtils.checkLoginStatus(
                        viewModel?.getEntranceActivity(),
                        "com.ss.android.ugc.aweme.lite.cjpay.loginstatus.provider"
                    )
                    if (loginStatus == true) {
                        return AppStatusUtils.AppStatus.AWEME_LITE_AVAILABLE
                    }
                }
            }
        }
        return status
    }

    /**
     * Starts the external app for a scene. It restarts the loading countdown unless the entrance
     * intent sets showLoading to false, logs the out-to-in event and clears dyStartSuccess. It
     * then picks the launch intent, launches it through PayRouter with request code 2000, and
     * restarts the unexpected-page scan with this launch's start time.
     */
    fun launchPay(scene: PayInfoManager.PayScene, appStatus: AppStatusUtils.AppStatus) {
        loadingView?.let { loading ->
            val entranceActivity = loading.viewRef?.get()?.getEntranceActivity()
            if (entranceActivity != null) {
                val intent = loading.viewRef?.get()?.getIntentData()
                if (intent == null || intent.getBooleanExtra("showLoading", true)) {
                    // The previous countdown is cancelled before the new one is stored, so
                    // repeated launches keep a single timer running.
                    loading.countDownTimer?.cancel()
                    val timer = GuideCountdownTimer(
                        loading,
                        loading.getTimeoutMillis(),
                        500L
                    )
                    loading.countDownTimer = timer
                    timer.start()
                    // LOGIN_OPT relaunches keep the current view and only restart the countdown.
                    if (scene != PayInfoManager.PayScene.LOGIN_OPT) {
                        loading.refreshView()
                    }
                }
            }
        }
        val params = JSONObject()
        try {
            params.put("trigger_from", scene.label)
        } catch (unused: java.lang.Exception) {
        }
        EventLogger.logEvent("out_wallet_cashier_out_to_in", params)
        dyStartSuccess = false
        val bizTagInfo = payModel.getConfig()
        val block: (Intent) -> Unit = IntentLauncherLambda(this)

        val enableSdkCall: Boolean
        val sdkConfig = bizTagInfo?.getSdkConfig()
        // SDK calls stay enabled unless both the config and its SDK config exist and the SDK
        // config is disabled; a missing config leaves them enabled.
        enableSdkCall = !(bizTagInfo != null && sdkConfig != null && !sdkConfig.enabled)

        val launchType: Int
        // A missing config or SDK config takes the opt-call path, launchType 1. Otherwise
        // launchType is 2 for an intent built by PayRouter, or 3 for a bare VIEW intent filled by
        // the same block.
        val intent = if (bizTagInfo?.getSdkConfig()?.isOptCallEnabled ?: true) {
            val callData = PayRouter.buildIntent(appStatus, block)
            // Value "1" chooses by device brand: one group of brands gets the SEND action, another
            // gets a chooser, and all others get the plain intent. "2" and "3" force SEND or the
            // chooser. opt_call_type records the value and the resulting type, e.g. "1_3" for a
            // brand in the chooser group, or "4_0" for an unrecognised value.
            val explicitCallTypeValue = bizTagInfo?.getSdkConfig()?.enableOptCall ?: "1"
            var intentType = "0"

            val launchIntent = when (explicitCallTypeValue) {
                "1" -> {
                    when {
                        (RomBrandUtils.isHonorMagicOs() || RomBrandUtils.isBrand("oppo")) || RomBrandUtils.isOnePlus() -> {
                            intentType = "2"
                            callData.action = "android.intent.action.SEND"
                            callData
                        }

                        (RomBrandUtils.isBrand("xiaomi") || RomBrandUtils.isBrand("redmi")) || (RomBrandUtils.manufacturerContains("huawei") || RomBrandUtils.isBrand("huawei")) || (RomBrandUtils.manufacturerContains("samsung") || RomBrandUtils.isBrand("samsung")) || (RomBrandUtils.manufacturerContains("realme") || RomBrandUtils.isBrand("realme")) -> {
                            intentType = "3"
                            Intent.createChooser(callData, "")
                        }

                        else -> callData
                    }
                }
                "2" -> {
                    intentType = "2"
                    callData.action = "android.intent.action.SEND"
                    callData
                }
                "3" -> {
                    intentType = "3"
                    Intent.createChooser(callData, "")
                }
                else -> callData
            }
            DyPaySession.current?.extraParams?.put("opt_call_type", "${explicitCallTypeValue}_${intentType}")
            launchType = 1
            launchIntent
        } else {
            if (enableSdkCall) {
                launchType = 2
                PayRouter.buildIntent(appStatus, block)
            } else {
                launchType = 3
                Intent("android.intent.action.VIEW").also { block(it) }
            }
        }
        // Written before the launch; the failure path overwrites it with 4 when the fallback
        // component is used.
        DyPaySession.current?.extraParams?.put("intent_type", launchType)

        PayRouter.launch(activityProvider.getEntranceActivity(), intent, 2000, object : PayRouter.ResultListener {
            // The fallback targets an explicit rooter activity in the package picked by
            // resolveAppStatus's ordinal, filled by the same block. Its results are routed through
            // PayRouteCallback with this scene.
            override fun onFailure(errorMsg: String) {
                startFailed = true

                val awemePackage = when (resolveAppStatus().ordinal) {
                    1 -> "com.ss.android.ugc.aweme.lite"
                    2 -> "com.ss.android.ugc.live"
                    else -> "com.ss.android.ugc.aweme"
                }

                val rooterIntent = Intent().apply {
                    component = ComponentName(awemePackage, "com.ss.android.ugc.aweme.cjpay.DyPayRooterActivity")
                    block(this)
                }
                val context = activityProvider.getEntranceActivity()
                val routeCallback = PayRouteCallback(this@PayLaunchController, scene)
                val successCallback = PayRouter.SuccessCallback(routeCallback)
                val failureCallback = PayRouter.FailureCallback(routeCallback)
                val cancelCallback = PayRouter.CancelCallback(routeCallback)
                CommonUtils.safeStartActivityForResult(
                    context, rooterIntent, 2000, successCallback, failureCallback, cancelCallback
                )
                DyPaySession.current?.extraParams?.put("intent_type", 4)
                EventLogger.reportException("start_activity_exception_first_launch: $errorMsg")
            }

            override fun onCancel() {}

            override fun onSuccess() {
                startCountdown(scene)
            }
        })

        // Cleared right after the launch call, so cancelPay does not read a page result left over
        // from an earlier launch.
        pageInfo = null
        val startTime = System.currentTimeMillis()
        pageDetector?.let { scanner ->
            val onDetectResult = DetectResultLambda(this@PayLaunchController, scene, startTime)
            // Any pending scan from an earlier launch is cancelled, so only this launch's scan
            // reports, with its own scene and start time.
            scanner.pendingScan?.cancel()
            scanner.pendingScan = scanner.startDetection(5, 200L, ResultReportLambda(scanner, onDetectResult))
        }
    }

    companion object {
        val awemePackages: Set<String> = setOf(
            "com.ss.android.ugc.aweme",
            "com.ss.android.ugc.aweme.lite",
            "com.ss.android.ugc.live"
        )
    }
}
