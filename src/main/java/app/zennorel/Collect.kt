/*
 * Takes the first element of a flow through a hand-written suspend state machine that runs twice:
 * once to start collecting, and again on resume to finish. The file-level suppression gives access
 * to the internal kotlinx NULL, AbortFlowException and checkOwnership.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.zennorel

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.internal.NULL
import kotlinx.coroutines.flow.internal.checkOwnership

/**
 * The first value of [flow]: collects it with a [SuspendEmitter], which keeps the first value and
 * aborts. Returns the value, or COROUTINE_SUSPENDED when the flow suspends first; the resumed
 * [EmitContinuation] calls back here with a null flow. An empty flow throws NoSuchElementException.
 */
fun collect(flow: Flow<Any?>?, completion: Continuation<Any?>): Any? {
    // A resumed continuation arrives with the sign bit of label set; clearing the bit reuses that
    // object and its saved state, while a first call wraps completion in a fresh EmitContinuation.
    val cont = if (completion is EmitContinuation && completion.label and Int.MIN_VALUE != 0) {
        completion.label -= Int.MIN_VALUE
        completion
    } else {
        EmitContinuation(completion)
    }
    try {
        when (cont.label) {
            0 -> {
                cont.result.getOrThrow()
                val holder = Ref.ObjectRef<Any?>()
                // NULL marks that no element has arrived yet, so a flow whose first element is
                // null is still told apart from an empty flow.
                holder.element = NULL
                cont.stateHolder = holder
                cont.emitter = SuspendEmitter(holder)
                // The label moves to 1 before starting, so a resume after a suspension enters the
                // finishing branch instead of starting again.
                cont.label = 1
                val body: suspend FlowCollector<Any?>.() -> Any? = { flow!!.collect(this) }
                if (body.startCoroutineUninterceptedOrReturn(cont.emitter!!, cont) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            // On resume, getOrThrow rethrows the collection's failure, including this emitter's
            // abort, which the catch below handles.
            1 -> cont.result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    } catch (e: AbortFlowException) {
        // checkOwnership rethrows an abort that belongs to another collector, so only this
        // emitter's abort ends the collection here.
        e.checkOwnership(cont.emitter!!)
    }
    val value = cont.stateHolder!!.element
    if (value === NULL) throw NoSuchElementException("Expected at least one element")
    return value
}
