/*
 * CountDownTimer that ignores ticks and calls dismissView on the GuideCountdown only when the full
 * millisInFuture runs out without a cancel.
 */
package com.ss.android.dypay.activity.flow.guide

import android.os.CountDownTimer
import com.ss.android.dypay.activity.guide.GuideCountdown

/**
 * Hides the loading view once the launch timeout has passed.
 */
internal class GuideCountdownTimer(
    private val loading: GuideCountdown,
    millisInFuture: Long,
    interval: Long,
) : CountDownTimer(millisInFuture, interval) {

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        loading.dismissView()
    }
}
