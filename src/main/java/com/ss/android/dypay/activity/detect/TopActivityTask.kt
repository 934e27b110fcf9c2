package com.ss.android.dypay.activity.detect

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context

/**
 * TopActivityTask — 获取前台 Activity 信息的轮询任务。
 *
 * 每次循环执行 3 步流程：
 *   step1: 获取前台 Activity
 *   step2: 判断是否停止（白名单 / 非自身）
 *   step3: 达到最大检测数 → 兜底触发
 */
class TopActivityTask(
    private val detector: ActivityDetector
) : Runnable {

    /**
     * Each round is a fresh task posted on the detector's main-thread handler, so all rounds run
     * one after another and share the count kept in the detector.
     */
    override fun run() {
        if (detector.isCancelled()) {
            return
        }
        val ctx = detector.getContext()

        // ── step1: 获取前台 Activity ──
        var topActivity: ComponentName? = null
        try {
            val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            if (am != null) {
                // appTasks lists only this app's own tasks, so a different package here means
                // another app's activity sits on top of one of our tasks.
                topActivity = am.appTasks?.firstOrNull { it.taskInfo.topActivity != null }
                    ?.taskInfo?.topActivity
            }
        } catch (e: Exception) {
            // 获取失败时 topActivity 保持 null
            topActivity = null
        }

        // ── step2: 判断是否停止 ──
        val currentPkg = topActivity?.packageName
        // A null or empty package counts as neither ignored nor foreign, so that round only
        // increments the count.
        val isWhitelisted = !currentPkg.isNullOrEmpty() && currentPkg in detector.getIgnorePackages()
        val isNonSelf = !currentPkg.isNullOrEmpty()
            && currentPkg != ctx.packageName && !isWhitelisted
        // An ignored package ends polling at once with isDetected false.
        if (isWhitelisted) {
            detector.getOnResult()(ActivityDetector.createResult(detector, false, topActivity))
            return
        }
        // A foreign package ends polling with isDetected true.
        if (isNonSelf) {
            detector.getOnResult()(ActivityDetector.createResult(detector, true, topActivity))
            return
        }

        // ── step3: 达到最大检测数 → 兜底触发 ──
        if (detector.isCancelled()) {
            return
        }
        // With maxDetectCount 3, rounds one to three find nothing and the third ends polling. Any
        // value of 1 or less ends it after the first round.
        // createResult counts this round itself, so the count is raised only when polling goes on.
        if (detector.getDetectCount() + 1 >= detector.getMaxDetectCount()) {
            detector.getOnResult()(ActivityDetector.createResult(detector, false, topActivity))
            return
        }
        detector.setDetectCount(detector.getDetectCount() + 1)

        // 不触发，间隔 intervalMs 后继续轮询下一轮
        if (!detector.isCancelled()) {
            // This re-check keeps a round that was already running from queueing another after
            // cancel() emptied the handler queue.
            detector.getHandler().postDelayed(TopActivityTask(detector), detector.getIntervalMs())
        }
    }
}
