/*
 * A continuation for the suspending collect call that keeps its working values in fields across
 * suspension. On resume it stores the outcome, flags the label and calls collect again with
 * itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.zennorel

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

internal class EmitContinuation(
    completion: Continuation<Any?>,
) : ContinuationImpl(completion) {
    var stateHolder: Ref.ObjectRef<Any?>? = null
    var emitter: SuspendEmitter? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks a resumed call for the suspending function.
        this.label = label or Int.MIN_VALUE
        return collect(null, this)
    }
}
