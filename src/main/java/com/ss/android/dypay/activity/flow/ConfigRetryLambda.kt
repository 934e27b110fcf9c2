package com.ss.android.dypay.activity.flow

import com.ss.android.dypay.activity.flow.PayInfoManager.PayScene

internal class ConfigRetryLambda(private val owner: PayLaunchController) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // Only a successful reload can show a guide deferred by DetectResultLambda.
        if (!success) return
        val reporter = owner.guideController ?: return
        val scene = reporter.scene ?: return
        // State from other scenes is dropped rather than retried.
        if (scene != PayScene.NORMAL) {
            reporter.reset()
            return
        }
        val result = reporter.lastEffectiveCaptureResult ?: run {
            reporter.reset()
            return
        }
        // Without settings the stored state is kept, not reset.
        val config = reporter.optSettingsProvider() ?: return
        if (!reporter.isGuideEligible(config, scene, result)) return
        val currentTime = System.currentTimeMillis()
        // Gives up if more than 3000 ms have passed since lastShowTime.
        if (currentTime - reporter.lastShowTime > 3000L) {
            reporter.reset()
            return
        }
        var delay = if (scene == PayScene.H5) 0L else config.guideOverlayConfig.delayMs
        // Subtracts the time already waited. delayMs 1000 and a dismissal 1200 ms ago give
        // -200, so the guide shows at once.
        delay -= (currentTime - reporter.lastDismissTime)
        reporter.reset()
        reporter.showGuideAfterDelay(scene, delay, result, delay <= 0L)
    }
}
