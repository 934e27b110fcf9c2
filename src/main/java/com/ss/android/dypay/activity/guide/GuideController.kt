/*
 * Decides whether the guide overlay should appear for a pay scene, shows it, and later closes it.
 * showGuideAfterDelay either calls showGuide at once or lets UnexpectedPageDetector detect again
 * and pass its fresh result to showGuide. showGuide filters through isGuideEligible and several
 * other checks. These cover once per scene per flow and a minimum interval stored in
 * SharedPreferences. It then displays the overlay as a floating window or inline, arms an 8 s
 * timeout and logs an event. Last, it starts a monitoring detection that calls dismissGuide once
 * the page stops qualifying.
 */
package com.ss.android.dypay.activity.guide

import android.app.Activity
import android.content.Context
import com.ss.android.dypay.activity.flow.PayInfoManager.PayScene
import com.ss.android.dypay.base.classify.SdkConfig
import com.ss.android.dypay.base.DeviceIdProvider
import com.ss.android.dypay.base.event.EventLogger
import org.json.JSONObject

/**
 * GuideController — 引导悬浮窗协调控制器：
 * 在满足引导策略与页面识别条件时展示引导悬浮窗，并负责关闭引导与重置状态。
 */
class GuideController(
    private val activity: Activity,
    val unexpectedPageManager: UnexpectedPageDetector,
    val guideOverlayManager: GuideOverlay,
    val optSettingsProvider: () -> SdkConfig?,
    private val isDyStartSuccess: () -> Boolean,
    private val isSignProduct: () -> Boolean
) {
    var scene: PayScene? = null
    var lastEffectiveCaptureResult: UnexpectedPageDetector.DetectResult? = null

    // ========== 引导状态管理 ==========

    var lastShowTime: Long = 0
    var lastDismissTime: Long = 0

    /**
     * Clears only this controller's fields. The overlay's shownScenesInCurrentFlow and the stored
     * show times are left as they are.
     */
    fun reset() {
        scene = null
        lastEffectiveCaptureResult = null
        lastShowTime = 0
        lastDismissTime = 0
    }

    /**
     * 统一关闭引导：
     * ① 调用 GuideOverlay 关闭 Overlay
     * ② 调用 UnexpectedPageDetector 关闭检测；
     *    [evaluateEffectiveCapture] 为 true 或 [reason] 为 dy_start_success 时，同时取消当前进行中的检测。
     */
    fun dismissGuide(reason: String, evaluateEffectiveCapture: Boolean) {
        // ① 关闭 Overlay
        guideOverlayManager.dismiss(reason)

        // ② 关闭检测
        if (evaluateEffectiveCapture || reason == "dy_start_success") {
            // Only this branch cancels and nulls activeDetection directly before calling
            // cancelActiveDetection. The other branch relies on cancelActiveDetection alone.
            unexpectedPageManager.activeDetection?.cancel()
            unexpectedPageManager.activeDetection = null
            unexpectedPageManager.cancelActiveDetection()
        } else {
            unexpectedPageManager.cancelActiveDetection()
        }
    }

    /**
     * 延迟显示引导窗口。
     * 若 [delayMs] <= 0 且未要求强制复检，直接调用 [showGuide]；
     * 否则通过 [UnexpectedPageDetector] 延迟后重新检测并执行 [showGuide]。
     */
    fun showGuideAfterDelay(scene: PayScene, delayMs: Long, result: UnexpectedPageDetector.DetectResult, forceRecheck: Boolean) {
        // Shows at once only when there is no delay and no recheck is asked for. With forceRecheck
        // and a delay of 0, a detection is still scheduled, so showGuide gets a fresh result.
        if (delayMs <= 0L && !forceRecheck) {
            showGuide(scene, result)
        } else {
            // Negative delays clamp to 0; for example, -500 becomes 0.
            val remainingMs = Math.max(0L, delayMs)
            // In this branch the passed-in result is ignored in favour of the scheduled
            // detection's result.
            unexpectedPageManager.scheduleDetection(remainingMs) { r -> showGuide(scene, r) }
        }
    }

    /**
     * 判断是否满足引导条件。
     */
    fun isGuideEligible(
        optSettings: SdkConfig,
        scene: PayScene,
        result: UnexpectedPageDetector.DetectResult
    ): Boolean {
        if (!result.isUnexpected) return false
        val guideStrategy = optSettings.guideOverlayConfig.strategy
        // Strategy 1 allows NORMAL only, 2 allows H5 only and 3 allows both. Any other strategy or
        // scene yields no guide.
        val shouldGuide = if (scene == PayScene.NORMAL) {
            guideStrategy == 1 || guideStrategy == 3
        } else {
            scene == PayScene.H5 && (guideStrategy == 2 || guideStrategy == 3)
        }
        if (!shouldGuide) return false
        // A null componentName passes a null class name into classify, and the guide shows only if
        // it reports matched.
        val featureMatched = optSettings.unexpectedPageConfig.classify(
            result.componentName?.className
        ).matched
        if (!featureMatched) return false
        return true
    }

    /**
     * 检查是否满足引导条件，满足则显示引导悬浮窗。
     * 包含策略过滤、页面识别匹配、同流程场景去重、时间间隔判断等前置检查。
     */
    fun showGuide(scene: PayScene, result: UnexpectedPageDetector.DetectResult) {
        // 前置检查
        if (activity.isFinishing || isDyStartSuccess()) return
        // Without a config no guide is shown.
        val optSettings = optSettingsProvider()
        if (optSettings == null) return
        if (!isGuideEligible(optSettings, scene, result)) return

        // 场景标识
        val sceneKey = if (scene == PayScene.H5) "h5_retry" else "first_evoke"

        val overlay = guideOverlayManager
        val guideConfig = optSettings.guideOverlayConfig
        val isSign = isSignProduct()

        // The host activity is held weakly; if it is gone or finishing, or an overlay is already
        // showing, nothing is shown.
        val hostActivity = overlay.activityRef.get()
        if (hostActivity == null || hostActivity.isFinishing || overlay.isShowing()) return
        val context = overlay.context
        val intervalSeconds = guideConfig.intervalSeconds

        // 同一流程内每个场景只展示一次
        if (overlay.shownScenesInCurrentFlow.contains(sceneKey)) return

        // 距上次展示未超过间隔时间则不展示
        if (intervalSeconds > 0L) {
            // The key combines the device id and the scene key. A missing entry or a null context
            // reads as 0, so a first show always passes the interval check.
            val lastShown = context?.getSharedPreferences("dy_pay_guide_overlay", Context.MODE_PRIVATE)
                ?.getLong("last_show_time_" + DeviceIdProvider.deviceId() + "_" + sceneKey, 0L) ?: 0L
            // For example, with intervalSeconds 3600 the guide is skipped if it was last shown
            // less than 3,600,000 ms ago.
            if (System.currentTimeMillis() - lastShown < intervalSeconds * 1000L) return
        }

        // 文案选择
        val title = if (isSign) guideConfig.signTitle else guideConfig.payTitle
        val desc = if (isSign) guideConfig.signDesc else guideConfig.payDesc
        overlay.title = title
        overlay.desc = desc

        // 优先以浮窗方式展示，失败时改用页面方式
        val shownAsFloating = overlay.tryShowWindowOverlay(hostActivity, title, desc, true)
        // Inline display is tried only when the floating window fails. If both fail, nothing is
        // recorded, so a later call can try again.
        if (!shownAsFloating && !overlay.tryShowInline(title, desc, true)) return

        overlay.scene = sceneKey
        val displayType = if (shownAsFloating) "floating" else "activity"
        // The scene and the show time are recorded only after a successful display.
        overlay.shownScenesInCurrentFlow.add(sceneKey)
        overlay.context?.getSharedPreferences("dy_pay_guide_overlay", Context.MODE_PRIVATE)
            ?.edit()
            ?.putLong("last_show_time_" + DeviceIdProvider.deviceId() + "_" + sceneKey, System.currentTimeMillis())
            ?.apply()

        // 展示 8 秒后执行超时任务
        overlay.handler.removeCallbacks(overlay.timeoutRunnable)
        // Removing first leaves a single pending timeout, and each show restarts the 8 s window.
        overlay.handler.postDelayed(overlay.timeoutRunnable, 8000L)

        // 引导样式展示埋点
        val properties = JSONObject()
        // Each put is guarded on its own, so one failure does not drop the other properties.
        try { properties.put("scene", sceneKey) } catch (e: Exception) {}
        try { properties.put("title", title) } catch (e: Exception) {}
        try { properties.put("desc", desc) } catch (e: Exception) {}
        try { properties.put("display_type", displayType) } catch (e: Exception) {}
        EventLogger.logEvent("out_wallet_rd_guide_overlay_show", properties)

        // 持续检测异常页面，异常页面消失时关闭引导
        val detector = unexpectedPageManager
        // Rechecks each new result against the config captured when the guide was shown.
        val isStillEligible: (UnexpectedPageDetector.DetectResult) -> Boolean = { currentResult ->
            isGuideEligible(optSettings, scene, currentResult)
        }
        // Passing false means only cancelActiveDetection runs, and the monitoring detection itself
        // is left in place.
        val onUnexpectedGone: () -> Unit = { dismissGuide("unexpected_gone", false) }
        // The previous monitor is cancelled before it is replaced, which keeps one guideDetection
        // running at a time.
        detector.guideDetection?.cancel()
        detector.guideDetection = detector.startDetection(
            1,
            200L,
            GuideMonitorCallback(detector, isStillEligible, onUnexpectedGone)
        )
    }

}
