/*
 * Adapts a nullable Boolean callback to a plain function; a null callback makes each call a no-op.
 */
package com.ss.android.dypay.activity.flow

internal class BooleanCallbackWrapper(private val callback: ((Boolean) -> Unit)?) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        callback?.invoke(success)
    }
}
