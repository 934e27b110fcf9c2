/*
 * Drives HeartBeatManager from a CountDownTimer: each tick raises the manager's shared count and
 * reports the new value with the label.
 */
package com.ss.android.dypay.activity.flow.heartbeat

import android.os.CountDownTimer
import com.ss.android.dypay.activity.heartbeat.HeartBeatManager

/**
 * Reports one heartbeat per interval while the outbound call runs, and stops the heartbeat with
 * COUNTDOWN_CANCEL when the timeout has passed.
 */
class HeartBeatTimer(
    private val manager: HeartBeatManager,
    private val label: String,
    timeout: Long,
    interval: Long,
) : CountDownTimer(timeout, interval) {

    override fun onTick(millisUntilFinished: Long) {
        manager.count++
        manager.reportHeartBeat(label, manager.count)
    }

    override fun onFinish() {
        // CountDownTimer calls onFinish only on expiry, not after cancel, so a stop made elsewhere
        // doesn't also report COUNTDOWN_CANCEL.
        manager.stopWithReason("COUNTDOWN_CANCEL", null)
    }
}
