/*
 * Turns the raw top-activity result into UnexpectedPageDetector's classified DetectResult;
 * scheduleDetection wraps the caller's callback in it.
 */
package com.ss.android.dypay.activity.guide

import com.ss.android.dypay.activity.detect.DetectResult

/**
 * Classifies a polling result and hands it on.
 */
class ResultReportLambda(
    private val scanner: UnexpectedPageDetector,
    private val onResult: (UnexpectedPageDetector.DetectResult) -> Unit,
) : (DetectResult) -> Unit {
    override fun invoke(result: DetectResult) {
        onResult(scanner.classify(result))
    }
}
