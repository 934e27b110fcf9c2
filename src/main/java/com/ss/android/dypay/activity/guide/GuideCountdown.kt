/*
 * Shows and hides the entrance dialog through a weakly held view and model, and derives a timeout
 * from the model's banner config. countDownTimer is not created here; dismissView only cancels
 * whatever timer is stored.
 */
package com.ss.android.dypay.activity.guide

import android.os.CountDownTimer
import com.ss.android.dypay.activity.flow.EntranceModel
import com.ss.android.dypay.activity.flow.EntranceView
import java.lang.ref.WeakReference

/**
 * GuideCountdown：定时管理类，负责悬浮窗的刷新、关闭及超时时长计算。
 */
internal class GuideCountdown(
    view: EntranceView,
    model: EntranceModel,
) {
    var viewRef: WeakReference<EntranceView>? = WeakReference(view)
    var modelRef: WeakReference<EntranceModel>? = WeakReference(model)

    var countDownTimer: CountDownTimer? = null

    /**
     * 刷新悬浮窗；悬浮窗正在展示时不刷新。
     */
    internal fun refreshView() {
        val view = viewRef?.get()
        // A dialog that is already showing is left untouched rather than shown again.
        if (view != null && view.isDialogShowing()) {
            return
        }

        val config = modelRef?.get()?.config

        val banner = config?.banner

        // If the view has been collected the call is skipped. Missing config or banner values are
        // passed as null.
        viewRef?.get()?.showDialog(
            mainTitle = banner?.mainTitle,
            subTitle = banner?.subTitle,
            iconUrl = banner?.iconUrl,
            iconGifUrl = banner?.iconGifUrl,
            loadingStyleType = config?.sdkConfig?.loadingStyleType,
        )
    }

    /**
     * 销毁悬浮窗：悬浮窗正在展示时取消倒计时并隐藏。
     */
    internal fun dismissView() {
        // Both the timer cancel and the hide happen only while the dialog is showing.
        if (viewRef?.get()?.isDialogShowing() == true) {
            countDownTimer?.cancel()
            viewRef?.get()?.dismissDialog()
        }
    }

    /**
     * 获取超时毫秒数：优先取配置的秒数，未配置或非正数时默认 30s。
     */
    internal fun getTimeoutMillis(): Long {
        val config = modelRef?.get()?.config
        val banner = config?.banner
        // A positive banner id is taken as seconds; for example, 15 gives 15000 ms. A null id or
        // one of 0 or less falls back to 30000.
        return if (banner?.id != null && banner.id > 0) {
            banner.id * 1000
        } else 30000L
    }
}
