/*
 * Handles one classified top-page result for a PayLaunchController launch. It stores the result on
 * the owner, saves the launch state on the guide controller for NORMAL, and shows the guide when
 * the settings allow it. For NORMAL it also fires one config re-request. The guide step needs both
 * a guideController and a settings provider; the retry needs neither.
 */
package com.ss.android.dypay.activity.flow

import com.ss.android.dypay.activity.flow.PayInfoManager.PayScene
import com.ss.android.dypay.activity.guide.UnexpectedPageDetector

internal class DetectResultLambda(
    private val owner: PayLaunchController,
    private val scene: PayScene,
    private val startTime: Long
) : (UnexpectedPageDetector.DetectResult) -> Unit {
    override fun invoke(result: UnexpectedPageDetector.DetectResult) {
        // Stored on the owner even when there is no reporter.
        owner.pageInfo = result
        // With no guideController, the whole guide step is skipped, but the retry below still
        // runs.
        val reporter = owner.guideController
        if (reporter != null) {
            val eventTime = System.currentTimeMillis()
            // Only NORMAL saves state for ConfigRetryLambda. lastShowTime holds the launch start
            // and lastDismissTime holds now.
            if (scene == PayScene.NORMAL) {
                reporter.scene = scene
                reporter.lastEffectiveCaptureResult = result
                reporter.lastShowTime = startTime
                reporter.lastDismissTime = eventTime
            }
            val config = reporter.optSettingsProvider()
            if (config != null && reporter.isGuideEligible(config, scene, result)) {
                // Clears the saved NORMAL state once the guide shows here, so ConfigRetryLambda
                // finds no scene and stops.
                if (scene == PayScene.NORMAL) reporter.reset()
                // For delayMs 1500, NORMAL waits 1500 ms before the guide, while H5 shows it at
                // once.
                val delay = config.guideOverlayConfig.delayMs
                // H5 shows with no delay.
                val showDelay = if (scene == PayScene.H5) 0L else delay
                reporter.showGuideAfterDelay(scene, showDelay, result, false)
            }
        }
        // configRetried makes the retry request run at most once per controller.
        if (scene == PayScene.NORMAL && !owner.configRetried) {
            // The flag is set before the request, so a result arriving while the request runs
            // doesn't start a second retry.
            owner.configRetried = true
            // ConfigRetryLambda carries on from the NORMAL state saved on the guide controller
            // above.
            owner.requestPayInfo(isFromReOpen = true, callback = ConfigRetryLambda(owner))
        }
    }
}
