/*
 * Re-arms itself: each eligible result starts a new one-round detection with this same callback
 * and stores it as guideDetection, so cancelling guideDetection ends the loop. The first
 * ineligible result ends the loop and calls onUnexpectedGone once.
 */
package com.ss.android.dypay.activity.guide

import com.ss.android.dypay.activity.detect.DetectResult

/**
 * While the guide shows, rechecks the top page every 200 ms; once it no longer calls for the guide,
 * onUnexpectedGone runs.
 */
class GuideMonitorCallback(
    private val detector: UnexpectedPageDetector,
    private val isStillEligible: (UnexpectedPageDetector.DetectResult) -> Boolean,
    private val onUnexpectedGone: () -> Unit,
) : (DetectResult) -> Unit {
    override fun invoke(result: DetectResult) {
        if (isStillEligible(detector.classify(result))) {
            detector.guideDetection = detector.startDetection(1, 200L, this)
        } else {
            onUnexpectedGone()
        }
    }
}
