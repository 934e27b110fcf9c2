/*
 * A FlowCollector that stores the first value it receives into a shared holder and ends collection
 * right after that one value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.zennorel

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

class SuspendEmitter(
    val stateHolder: Ref.ObjectRef<Any?>,
) : FlowCollector<Any?> {
    // Keeps the emitted value and stops the collection right away.
    override suspend fun emit(value: Any?) {
        stateHolder.element = value
        // The exception carries this collector so the abort can be linked back to it.
        throw AbortFlowException(this)
    }
}
