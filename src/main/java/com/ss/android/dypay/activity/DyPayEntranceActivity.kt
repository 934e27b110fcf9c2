/*
 * Starts a payment from an intent and hosts the loading dialog shown while it runs. handleIntent
 * parses the "payInfo" extra, adds a start time and feeds the result into the presenter's model.
 * It then builds the helpers and guide objects that hang off the presenter, and either opens an
 * evoke URL, launches payment or fetches config first. Dialog requests from the presenter come
 * back through the EntranceView methods, and lifecycle events are reported by name.
 * onActivityResult turns results for request codes 2000 and 3000 into a finish, a retry or a
 * continuation, and onDestroy releases everything handleIntent attached.
 */
package com.ss.android.dypay.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.ss.android.dypay.R
import com.ss.android.dypay.activity.flow.CachedConfigLambda
import com.ss.android.dypay.activity.flow.ConfigSourceCallback
import com.ss.android.dypay.activity.flow.EntranceView
import com.ss.android.dypay.activity.flow.GetDyStartSuccessLambda
import com.ss.android.dypay.activity.flow.GetPageClassifierLambda
import com.ss.android.dypay.activity.flow.GetPayConfigLambda
import com.ss.android.dypay.activity.flow.IsCreditSceneLambda
import com.ss.android.dypay.activity.flow.IsFinishedLambda
import com.ss.android.dypay.activity.flow.OutWalletRunnable
import com.ss.android.dypay.activity.flow.PayInfoManager
import com.ss.android.dypay.activity.flow.PayLaunchController
import com.ss.android.dypay.activity.guide.GuideController
import com.ss.android.dypay.activity.guide.GuideCountdown
import com.ss.android.dypay.activity.guide.GuideOverlay
import com.ss.android.dypay.activity.guide.GuidePresenter
import com.ss.android.dypay.activity.guide.UnexpectedPageDetector
import com.ss.android.dypay.activity.guide.ViewModelHolder
import com.ss.android.dypay.api.DyPayConstant
import com.ss.android.dypay.base.AppContextHolder
import com.ss.android.dypay.base.event.EventLogger
import com.ss.android.dypay.base.image.DrawableLoadTask
import com.ss.android.dypay.base.image.MainThreadHolder
import com.ss.android.dypay.core.CoreConfig
import com.ss.android.dypay.model.PayInfo
import com.ss.android.dypay.model.PayInfoSource
import com.ss.android.dypay.utils.DyPayUtils
import com.ss.android.dypay.views.AnimatedDrawableCallback
import com.ss.android.dypay.views.ImageLoadRunnable
import com.ss.android.dypay.views.LoadingView
import org.json.JSONObject

/**
 * The presenter is built with this activity as its EntranceView, and handleIntent reaches the
 * activity and intent through presenter.activityProvider rather than through this.
 */
class DyPayEntranceActivity : BaseDyPayActivity(), EntranceView {
    /**
     * Assigned in onCreate; any access before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var presenter: PayLaunchController
    /**
     * At most one LoadingView is held: showDialog replaces it, dismissDialog clears it.
     */
    private var dialogHolder: LoadingView? = null

    override fun getEntranceActivity(): DyPayEntranceActivity = this

    override fun getIntentData(): Intent? = intent

    override val layoutId: Int get() = R.layout.dypay_activity_entrance_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so any override the base class calls during its onCreate
        // finds the lateinit presenter already set.
        presenter = PayLaunchController(this, PayInfoManager())
        super.onCreate(savedInstanceState)
        presenter.reportMiddlePage("launch")
    }

    override fun handleIntent(savedInstanceState: Bundle?) {
        // Used both as the start_time field added below and as the origin for the elapsed time
        // checked in onBackPressed.
        presenter.startTimeMillis = System.currentTimeMillis()
        val intentData = presenter.activityProvider.getIntentData()
        val payInfoJson = intentData?.getStringExtra("payInfo") ?: ""
        var payInfoObj: JSONObject
        // Input that fails to parse falls back to an empty JSONObject, so the later steps always
        // have an object to add start_time to.
        try {
            payInfoObj = JSONObject(payInfoJson)
        } catch (e: Exception) {
            payInfoObj = JSONObject()
        }
        try {
            payInfoObj.put("start_time", presenter.startTimeMillis)
        } catch (e: Exception) {}

        // Taken after start_time is put, so the raw string and the parsed PayInfo both include it.
        val rawJsonStr: String = payInfoObj.toString()
        val source = PayInfoSource(payInfoObj)
        val payInfo = PayInfo()
        PayInfo.fill(payInfo, source)
        val payInfoData = PayInfoManager.PayInfoData(rawJsonStr, payInfoObj, payInfo)

        // The model is initialised before the helpers below are built, since each of them is given
        // this same model.
        presenter.payModel.init(presenter.activityProvider.getEntranceActivity(), payInfoData)
        presenter.loadingView = GuideCountdown(presenter.activityProvider, presenter.payModel)
        presenter.guidePresenter = GuidePresenter(presenter.activityProvider, presenter.payModel)
        presenter.appStatusHolder = ViewModelHolder(presenter.activityProvider, presenter.payModel)

        val overlay = GuideOverlay(presenter.activityProvider.getEntranceActivity())
        // The same detector instance is stored on the presenter and passed to GuideController, so
        // onDestroy can stop it through the controller.
        val detector = UnexpectedPageDetector(
            presenter.activityProvider.getEntranceActivity().applicationContext,
            PayLaunchController.awemePackages,
            IsFinishedLambda(presenter),
            GetPageClassifierLambda(presenter)
        )
        presenter.pageDetector = detector
        presenter.guideController = GuideController(
            presenter.activityProvider.getEntranceActivity(),
            detector,
            overlay,
            GetPayConfigLambda(presenter),
            GetDyStartSuccessLambda(presenter),
            IsCreditSceneLambda(presenter)
        )

        // On restore the helpers are rebuilt but no launch, URL or config fetch happens; the
        // restore is only reported.
        if (savedInstanceState != null) {
            presenter.reportMiddlePage("launch_from_restore_instance_state")
            return
        }
        try {
            val appStatus = presenter.resolveAppStatus()
            // Ordinals 0, 1 and 2 take the direct path; every other ordinal first refreshes the
            // countdown view and fetches config before going on.
            when (appStatus.ordinal) {
                0, 1, 2 -> {
                    val evokeUrl = presenter.payModel.getPayInfoOption("evoke_url")
                    // A non-empty evoke_url is opened by a Runnable posted to a Handler on the
                    // current thread's looper, so it runs after handleIntent returns and launchPay
                    // is skipped.
                    if (evokeUrl.length > 0) {
                        presenter.reportMiddlePage("try_open_evoke_url")
                        Handler().post(OutWalletRunnable(presenter, evokeUrl))
                        return
                    }
                    presenter.launchPay(PayInfoManager.PayScene.NORMAL, presenter.resolveAppStatus())
                    return
                }
                else -> {
                    presenter.loadingView?.refreshView()
                    presenter.fetchConfigThen("", CachedConfigLambda(presenter), ConfigSourceCallback(presenter))
                    return
                }
            }
        } catch (t: Throwable) {
            t.message
        }
    }

    override fun showDialog(title: String?, message: String?, icon: String?, bgIcon: String?, contentType: String?) {
        // The earlier holder is dismissed first so two loading dialogs never coexist.
        if (dialogHolder != null) {
            dismissDialog()
        }
        // The context from AppContextHolder is used while its reference is still alive; otherwise
        // this activity is used.
        val holder = LoadingView(AppContextHolder.contextRef?.get() ?: this, contentType)
        // A standard holder skips the text and image setup below and is only shown.
        if (!holder.isStandard()) {
            // A null or empty title falls back to the dypay_dy_pay string resource.
            var messageText = if ((title?.length ?: 0) > 0) title else null
            if (messageText == null) {
                messageText = holder.context.get()?.resources?.getString(R.string.dypay_dy_pay)
            }
            holder.messageView?.text = messageText
            // The sub-message is shown, and the holder sized with true, only when the message is
            // non-empty.
            if ((message?.length ?: 0) > 0) {
                holder.adjustSize(true)
                holder.subMessageView?.visibility = View.VISIBLE
                holder.subMessageView?.text = message
            } else {
                holder.adjustSize(false)
                holder.subMessageView?.visibility = View.GONE
            }
        }
        if (!holder.isStandard()) {
            val imageLoadRunnable = ImageLoadRunnable(holder, icon)
            // The background drawable path runs only on API 28 or later with a non-empty bgIcon;
            // otherwise the icon loader runs at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !bgIcon.isNullOrEmpty()) {
                val drawableCallback = AnimatedDrawableCallback(holder, imageLoadRunnable)
                try {
                    // If posting the load throws, the callback is called with null, so the icon
                    // loader still runs without a background.
                    MainThreadHolder.workHandler.post(DrawableLoadTask(bgIcon, drawableCallback))
                } catch (t: Throwable) {
                    // Posting the load failed: continue without a drawable
                    drawableCallback.invoke(null)
                }
            } else {
                imageLoadRunnable.invoke()
            }
        }
        // The dialog is shown only when the context is an Activity that is not finishing and the
        // dialog exists but is not yet showing; the holder is kept either way.
        val ctx = holder.context.get() as? Activity
        if (ctx != null && !ctx.isFinishing && holder.dialog?.isShowing == false) {
            holder.dialog?.show()
        }
        dialogHolder = holder
    }

    override fun dismissDialog() {
        // No-op when nothing is held, so repeated calls are harmless.
        if (dialogHolder == null) return
        dialogHolder?.dismiss()
        dialogHolder = null
    }

    override fun isDialogShowing(): Boolean {
        // False when there is no holder or no dialog.
        return dialogHolder?.dialog?.isShowing == true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The resultReceived flag is set in onActivityResult. Being destroyed without it is logged as an
        // exception.
        if (!presenter.resultReceived) {
            EventLogger.reportException("destroy without trigger result")
        }
        // The overlay and page detector are reached through the controller; its timer is cancelled
        // and cleared before the detector is stopped.
        presenter.guideController?.let { controller ->
            val overlay = controller.guideOverlayManager
            overlay.dismiss("activity_destroy")
            overlay.callbacks.clear()
            val pageDetector = controller.unexpectedPageManager
            pageDetector.timer?.cancel()
            pageDetector.timer = null
            pageDetector.stop()
            controller.reset()
        }
        presenter.guideController = null
        presenter.pageDetector = null
        presenter.guidePresenter?.heartBeatManager?.stopWithReason("ACTIVITY_DESTROY_CANCEL", null)
        // Shared static state is cleared so a later launch does not see this run's tag, callback
        // or URL.
        CoreConfig.sdkTag = ""
        CoreConfig.resultCallback = null
        DyPayUtils.lastUrl = ""
        // The countdown's timer is cancelled and its weak references cleared, after any dialog it
        // still shows is dismissed.
        presenter.loadingView?.let { countdown ->
            countdown.viewRef?.get()?.dismissDialog()
            countdown.countDownTimer?.cancel()
            countdown.countDownTimer = null
            countdown.viewRef?.clear()
            countdown.modelRef?.clear()
        }
        presenter.loadingView = null
        // The heartbeat was already stopped with a reason above; here the reference is only
        // dropped.
        presenter.guidePresenter?.let { holder ->
            holder.heartBeatManager = null
            holder.viewRef?.clear()
            holder.modelRef?.clear()
        }
        presenter.guidePresenter = null
        presenter.appStatusHolder?.let { holder ->
            holder.viewRef?.clear()
            holder.modelRef?.clear()
        }
        presenter.appStatusHolder = null
    }

    override fun onResume() {
        super.onResume()
        presenter.reportMiddlePage("on_resume")
    }

    /**
     * super.onBackPressed runs first; the rest only decides which event name to report.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        try {
            if (presenter.activityProvider.isDialogShowing()) {
                return
            }
            val debugMode = presenter.payModel.getConfig()?.getSdkConfig()?.debugMode ?: false
            var action = "close"
            if (debugMode) {
                // In debug mode, with a timeout of 30000 ms (also the default when there is no
                // countdown), 12000 ms elapsed reports disable_backpress and 31000 ms reports
                // close.
                val timeoutMillis = presenter.loadingView?.getTimeoutMillis() ?: 30000L
                val elapsed = System.currentTimeMillis() - presenter.startTimeMillis
                if (elapsed < timeoutMillis) {
                    action = "disable_backpress"
                }
            }
            presenter.reportMiddlePage(action)
        } catch (t: Throwable) {
            t.message
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.reportMiddlePage("on_pause")
    }

    override fun onStop() {
        super.onStop()
        presenter.reportMiddlePage("on_stop")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.reportMiddlePage("save_instance_state")
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        presenter.reportMiddlePage("restore_instance_state")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The guide overlay, if any, is told about the new configuration.
        presenter.guideController?.guideOverlayManager?.onConfigurationChanged(newConfig)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Whatever the result, the heartbeat is stopped, the guide dismissed and the result
            // flag set before any branching.
            presenter.guidePresenter?.heartBeatManager?.stopWithReason("ON_ACTIVITY_RESULT_CANCEL", null)
            presenter.guideController?.dismissGuide("unexpected_gone", true)
            presenter.resultReceived = true
            var handled = false
            // A cancelled 2000 result with startFailed set only clears the flag and returns, with
            // no event or finish.
            if (requestCode == 2000 && resultCode == Activity.RESULT_CANCELED) {
                if (presenter.startFailed) {
                    presenter.startFailed = false
                    return
                }
                val json = JSONObject()
                try {
                    json.put("dy_start_success", presenter.dyStartSuccess)
                } catch (e: Exception) {}
                EventLogger.logEvent("out_wallet_cashier_pop_cancel", json)
                val tips = presenter.payModel.getConfig()?.getSdkConfig()?.showTips ?: true
                // The no-result retry runs at most once: noResultRetried stays true after the
                // first retry. When the retry is skipped, the cached continuation is used, unless
                // useCache is false.
                if (!presenter.noResultRetried && presenter.dyStartSuccess && tips) {
                    presenter.reportMiddlePage("cancel_try_continue_pay", "dy_start_success")
                    if (!presenter.noResultRetried) {
                        presenter.noResultRetried = true
                        presenter.launchPay(PayInfoManager.PayScene.NO_RESULT_RETRY, presenter.resolveAppStatus())
                        presenter.requestPayInfo()
                        return
                    }
                    return
                } else {
                    // Example: already retried, useCache true gives continuePay; with useCache
                    // false the code falls through to dismiss the loading view and finish as
                    // cancelled.
                    val useCache = presenter.payModel.getConfig()?.getSdkConfig()?.useCache ?: true
                    if (useCache) {
                        presenter.reportMiddlePage("cancel_try_continue_pay")
                        presenter.continuePay()
                        return
                    }
                }
            }
            val resultCodeStr = data?.getStringExtra("resultCode")
            // Handled only when appStatusHolder exists, request 2000 returned OK with data, and
            // the resultCode extra is "201" or "202"; in that case the loading view stays up.
            if (!(presenter.appStatusHolder == null || requestCode != 2000 || resultCode != Activity.RESULT_OK || data == null)
                && resultCodeStr != null && (resultCodeStr == "201" || resultCodeStr == "202")
            ) {
                handled = true
            }
            if (!handled) {
                presenter.loadingView?.dismissView()
            }
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 2000) {
                    // Every OK result for request 2000 is passed on whole, including null data.
                    presenter.onActivityPayResult(data)
                    return
                }
                if (requestCode != 3000 || data == null) {
                    return
                }
                val codeVal = data.getIntExtra("code", -1)
                // Code 100 finishes with the SDK version error, 101 relaunches in the H5 scene, 0
                // to 3 are passed through as the result code, and any other code is ignored.
                if (codeVal == 100) {
                    val msg = data.getStringExtra("msg") ?: "unknown"
                    val extra = data.getStringExtra("extra") ?: ""
                    presenter.finishWithResult(DyPayConstant.CJ_PAY_SDK_VERSION_ERROR.toString(), msg, extra)
                    return
                } else if (codeVal == 101) {
                    presenter.reportMiddlePage("onActivityH5Result_continue_pay")
                    presenter.launchPay(PayInfoManager.PayScene.H5, presenter.resolveAppStatus())
                    return
                } else if (codeVal == 0 || codeVal == 1 || codeVal == 2 || codeVal == 3) {
                    val msg = data.getStringExtra("msg") ?: "unknown"
                    val extra = data.getStringExtra("extra") ?: ""
                    presenter.finishWithResult(codeVal.toString(), msg, extra)
                    return
                } else {
                    return
                }
            } else {
                // Every non-OK result that reaches this point, for any request code, finishes with
                // the cancel result code and this fixed message.
                presenter.finishWithResult(DyPayConstant.RESULT_CODE_CANCEL.toString(), "\u7528\u6237\u53d6\u6d88\u652f\u4ed8", "")
            }
        } catch (t: Throwable) {
            t.message
        }
    }
}
