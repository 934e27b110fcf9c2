/*
 * Wraps owner.isCreditScene as a function, so the answer is computed at call time.
 */
package com.ss.android.dypay.activity.flow

/**
 * Delegates to isCreditScene on each call.
 */
internal class IsCreditSceneLambda(private val owner: PayLaunchController) : () -> Boolean {
    override fun invoke(): Boolean {
        return owner.isCreditScene()
    }
}
