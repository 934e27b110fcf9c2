/*
 * Builds and logs heart-beat events under one event name while an external payment call is under
 * way. handleResult turns each notified result code into a node label kept in outLinkNode, which
 * every later event reports. It then logs a beat and may stop the heartbeat. stopWithReason
 * cancels the timer and logs one final event carrying a status code for the stop stage. This class
 * never starts the timer or raises count; both are public fields that callers set.
 */
package com.ss.android.dypay.activity.heartbeat

import android.os.Bundle
import android.os.CountDownTimer
import com.ss.android.dypay.base.DyPaySession
import com.ss.android.dypay.base.classify.BizTagInfo
import com.ss.android.dypay.base.event.EventLogger
import org.json.JSONObject

class HeartBeatManager(@JvmField val config: BizTagInfo?) {

    @JvmField
    var timer: CountDownTimer? = null

    @JvmField
    var count: Int = 0

    @JvmField
    var outLinkNode: String = "CALLING"

    @JvmField
    var beatInterval: Long = 500

    @JvmField
    var timeout: Long = 10 * 1000L

    init {
        // Config values replace the defaults only when they parse as numbers. Any throw leaves
        // both defaults of 500 and 10000 in place.
        try {
            // A missing config value leaves the default. A non-numeric string such as "0.5s" also
            // falls back to 500.
            config?.sdkConfig?.getHeartBeatInterval()?.let {
                beatInterval = it.toLongOrNull() ?: 500L
            }
            config?.sdkConfig?.getHeartBeatDuration()?.let {
                timeout = it.toLongOrNull() ?: (10 * 1000L)
            }
        } catch (t: Throwable) {

        }
    }

    /**
     * pCount marks a counted beat: when it is given, count and beat_duration are added and
     * beat_status is 1. Without it, beat_status is 0.
     */
    fun reportHeartBeat(from: String, pCount: Int? = null, extraParams: String? = null) {
        val params = JSONObject()
        // Each put has its own try, so a failure drops only that key and the event is still
        // logged.
        try {
            params.put("out_link_node", outLinkNode)
        } catch (e: Exception) {
        }
        try {
            params.put("from", from)
        } catch (e: Exception) {
        }
        if (pCount != null) {
            try {
                params.put("count", pCount)
            } catch (e: Exception) {
            }
            // Elapsed time is estimated as interval times count; for example, interval 500 and
            // count 6 give 3000.
            val beatDuration = beatInterval * pCount
            try {
                params.put("beat_duration", beatDuration)
            } catch (e: Exception) {
            }
        }
        if (!extraParams.isNullOrEmpty()) {
            try {
                params.put("extra_params", extraParams)
            } catch (e: Exception) {
            }
        }
        try {
            params.put("beat_status", if (pCount != null) 1 else 0)
        } catch (e: Exception) {
        }
        EventLogger.logEvent("out_wallet_cashier_rd_heart_beat", params)
    }

    fun handleResult(resultCode: Int, resultData: Bundle?) {
        // Defaults to false when the bundle is null or lacks the key.
        val stopHeartBeat = resultData?.getBoolean("stopHeartBeat", false) ?: false
        // Flattens the bundle into key=value pairs joined by underscores; for example, a=1 and b=x
        // become "a=1_b=x" in keySet order. A null bundle gives "".
        val notifyParams =
            resultData?.keySet()?.joinToString("_") { key -> "$key=${resultData.get(key)}" } ?: ""
        when (resultCode) {
            // Only code 1000 also marks the current session and reports a process event; 1001 to
            // 1003 just relabel the node.
            1000 -> {
                outLinkNode = "CALL_SUCCESS"
                DyPaySession.current?.extraParams?.put("dy_start_success", "1")
                val eventParams = JSONObject()
                try {
                    eventParams.put("code", resultCode)
                } catch (e: Exception) {
                }
                EventLogger.reportProcess(
                    node = "middle_page",
                    process = "dy_start_success_callback",
                    detailDesc = notifyParams,
                    extraParams = eventParams
                )
            }
            1001 -> {
                outLinkNode = "PULL_START"
            }
            1002 -> {
                outLinkNode = "PULL_END"
            }
            1003 -> {
                outLinkNode = "CASHIER_IMP"
            }
            else -> {
                // Any other code uses its own number as the label; for example, 42 becomes "42".
                outLinkNode = resultCode.toString()
            }
        }

        // The beat is logged without a count, so beat_status is 0. The requested stop runs after
        // relabeling, so its final event carries the new node.
        reportHeartBeat("", extraParams = notifyParams)
        if (stopHeartBeat) {
            stopWithReason("DY_NOTIFY_CANCEL", extraParams = notifyParams)
        }
    }

    fun stopWithReason(stage: String, extraParams: String?) {
        // Stop statuses 2 to 5 differ from the per-beat values 0 and 1. An unknown stage gives -1.
        val status = when (stage) {
            "COUNTDOWN_CANCEL" -> 3
            "DY_NOTIFY_CANCEL" -> 2
            "ON_ACTIVITY_RESULT_CANCEL" -> 4
            "ACTIVITY_DESTROY_CANCEL" -> 5
            else -> -1
        }
        // The first call clears timer, so repeated stops log nothing. A stop before any timer is
        // set also logs nothing.
        if (timer != null) {
            timer?.cancel()
            timer = null
            val params = JSONObject()
            try {
                params.put("out_link_node", outLinkNode)
            } catch (e: Exception) {
            }
            try {
                params.put("count", count)
            } catch (e: Exception) {
            }
            try {
                params.put("beat_status", status)
            } catch (e: Exception) {
            }
            // Uses the count field rather than a passed count, so the duration reflects the beats
            // counted so far.
            val beatDuration = beatInterval * count
            try {
                params.put("beat_duration", beatDuration)
            } catch (e: Exception) {
            }
            if (!extraParams.isNullOrEmpty()) {
                try {
                    params.put("extra_params", extraParams)
                } catch (e: Exception) {
                }
            }
            EventLogger.logEvent("out_wallet_cashier_rd_heart_beat", params)
        }
    }
}
