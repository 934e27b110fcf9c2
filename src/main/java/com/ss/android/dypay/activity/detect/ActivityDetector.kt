/*
 * Holds the polling state that TopActivityTask reads and updates on each round: the limits, the
 * ignored packages, the result callback, a round counter and a cancel flag. The duration is
 * measured from startTimeMs, which stays 0 unless the caller sets it before polling starts.
 * cancel() sets the flag and clears every pending callback on the handler, so queued rounds
 * neither run nor repost.
 */
package com.ss.android.dypay.activity.detect

import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * ActivityDetector — 前台 Activity 检测器，持有轮询状态。
 *
 * 由 [TopActivityTask] 在主线程上每 [intervalMs] 毫秒检测一次，最多 [maxDetectCount] 次，
 * 检测结果通过 [onResult] 回调。
 */
class ActivityDetector(
    private val context: Context,
    private val ignorePackages: Set<String>,
    private val maxDetectCount: Int,
    private val intervalMs: Long,
    private val onResult: (DetectResult) -> Unit
) : Cancellable {

    /**
     * Bound to the main looper, so every posted round runs on the main thread; cancel() clears all
     * of its callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 检测开始时间，用于计算检测时长
    var startTimeMs: Long = 0
    /**
     * Volatile, so a cancel() made off the main thread is seen by the next round's checks.
     */
    @Volatile private var isCancelled: Boolean = false
    /**
     * Counts rounds that ended without a result; only setDetectCount changes it.
     */
    private var detectCount: Int = 0

    override fun cancel() {
        isCancelled = true
        handler.removeCallbacksAndMessages(null)
    }

    internal fun getContext(): Context = context
    internal fun getIgnorePackages(): Set<String> = ignorePackages
    internal fun getHandler(): Handler = handler
    internal fun getIntervalMs(): Long = intervalMs
    internal fun getMaxDetectCount(): Int = maxDetectCount
    internal fun getOnResult(): (DetectResult) -> Unit = onResult
    internal fun getDetectCount(): Int = detectCount
    internal fun setDetectCount(count: Int) { detectCount = count }
    internal fun isCancelled(): Boolean = isCancelled

    companion object {
        /**
         * Counts the current round as well. For example, after two finished rounds the stored
         * count is 2, so a result from the third round reports 3.
         */
        internal fun createResult(
            detector: ActivityDetector,
            isDetected: Boolean,
            topComponent: ComponentName?
        ): DetectResult = DetectResult(
            isDetected = isDetected,
            topComponent = topComponent,
            detectCount = detector.getDetectCount() + 1,
            durationMs = System.currentTimeMillis() - detector.startTimeMs
        )
    }
}
