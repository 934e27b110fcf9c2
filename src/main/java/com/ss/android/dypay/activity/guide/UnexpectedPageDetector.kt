/*
 * ActivityDetector does the polling; it is started here with a first TopActivityTask posted after
 * the interval, and each result is dropped once isFinished is true. The four Cancellable fields
 * hold separate handles: timer for a scheduled start, activeDetection for the detection that start
 * launched, guideDetection for GuideMonitorCallback's re-armed checks, and pendingScan, which stop
 * clears. stop cancels all four, while cancelActiveDetection cancels only timer and
 * guideDetection.
 */
package com.ss.android.dypay.activity.guide

import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ss.android.dypay.activity.detect.ActivityDetector
import com.ss.android.dypay.activity.detect.Cancellable
import com.ss.android.dypay.activity.detect.TopActivityTask
import com.ss.android.dypay.base.classify.PageClassifier
import com.ss.android.dypay.activity.detect.DetectResult as TopResult

/**
 * Polls the top activity of this app's tasks while the pay flow waits for the Douyin app: a page
 * of another app (not in ignorePackages) on top is unexpected, and the classifier names its type.
 * No result is handed on once isFinished() is true.
 */
class UnexpectedPageDetector(
    private val context: Context,
    private val ignorePackages: Set<String>,
    private val isFinished: () -> Boolean,
    private val classifier: () -> PageClassifier,
) {
    var pendingScan: Cancellable? = null
    var activeDetection: Cancellable? = null
    var guideDetection: Cancellable? = null
    /** The delay before a scheduled detection. */
    var timer: Cancellable? = null

    private val handler = Handler(Looper.getMainLooper())

    class DetectResult(
        val isUnexpected: Boolean,
        val componentName: ComponentName?,
        val unexpectedPageType: String,
    ) {
        fun getClassName(): String = componentName?.className.orEmpty()
    }

    fun classify(result: TopResult): DetectResult {
        // isUnexpected is copied from the raw isDetected, and the classifier only names the page
        // type; the classifier is fetched on each call, so a newer config applies.
        val pageType = classifier().classify(result.topComponent?.className).pageType
        return DetectResult(result.isDetected, result.topComponent, pageType)
    }

    /** Polls up to maxCount rounds, one every intervalMs, the first after intervalMs. */
    fun startDetection(maxCount: Int, intervalMs: Long, callback: (TopResult) -> Unit): Cancellable {
        val detector = ActivityDetector(context, ignorePackages, maxCount, intervalMs) { result ->
            if (!isFinished()) callback(result)
        }
        detector.startTimeMs = System.currentTimeMillis()
        detector.getHandler().postDelayed(TopActivityTask(detector), intervalMs)
        // The detector itself is the returned Cancellable that callers store and cancel.
        return detector
    }

    /** Runs one detection after delayMs; it becomes activeDetection. */
    fun scheduleDetection(delayMs: Long, callback: (DetectResult) -> Unit) {
        // A new schedule replaces any pending one, so only the latest delay and callback run.
        timer?.cancel()
        val task = Runnable {
            // timer is cleared once the task starts, and the previous activeDetection is cancelled
            // before the new one takes its place.
            timer = null
            activeDetection?.cancel()
            // maxCount 1 with interval 0 gives a single immediate probe; for example, delayMs 300
            // probes once about 300 ms after the call.
            activeDetection = startDetection(1, 0L, ResultReportLambda(this, callback))
        }
        handler.postDelayed(task, delayMs)
        timer = object : Cancellable {
            // Cancelling only removes the posted task; once it has run, cancel has nothing to
            // remove.
            override fun cancel() = handler.removeCallbacks(task)
        }
    }

    /** Drops a scheduled detection and the monitoring of a shown guide. */
    fun cancelActiveDetection() {
        timer?.cancel()
        timer = null
        guideDetection?.cancel()
        guideDetection = null
    }

    fun stop() {
        pendingScan?.cancel()
        pendingScan = null
        activeDetection?.cancel()
        activeDetection = null
        // Called last so that timer and guideDetection are dropped as well.
        cancelActiveDetection()
    }
}
