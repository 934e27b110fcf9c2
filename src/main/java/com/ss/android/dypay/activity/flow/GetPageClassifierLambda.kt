/*
 * Looks up the config's unexpected-page classifier on every call; a null config, sdkConfig or
 * classifier yields a new default PageClassifier each time.
 */
package com.ss.android.dypay.activity.flow

import com.ss.android.dypay.base.classify.PageClassifier

/**
 * Never null: falls back to a default PageClassifier.
 */
internal class GetPageClassifierLambda(private val owner: PayLaunchController) : () -> PageClassifier {
    override fun invoke(): PageClassifier {
        return (owner.payModel.getConfig()?.sdkConfig)?.unexpectedPageConfig ?: PageClassifier()
    }
}
