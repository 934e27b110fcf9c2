/*
 * Hands each intent to the owner's attachLaunchExtras and returns nothing.
 */
package com.ss.android.dypay.activity.flow

import android.content.Intent

internal class IntentLauncherLambda(private val owner: PayLaunchController) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        owner.attachLaunchExtras(intent)
    }
}
