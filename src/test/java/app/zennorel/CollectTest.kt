/*
 * Checks a collect(flow, continuation) helper that is called through
 * suspendCoroutineUninterceptedOrReturn to get a flow's first value. The flow must stop after its
 * first emission, a first value that comes after a suspension must still resume the caller, and an
 * empty flow must end in NoSuchElementException.
 */
package app.zennorel

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class CollectTest {
    /**
     * Passes the raw continuation to collect, which either returns the value at once or returns
     * COROUTINE_SUSPENDED and resumes the continuation later.
     */
    private suspend fun first(flow: Flow<Any?>): Any? =
        suspendCoroutineUninterceptedOrReturn { collect(flow, it) }

    @Test
    fun firstValueStopsTheFlow() = runBlocking {
        val emitted = ArrayList<Any?>()
        val numbers = flow {
            for (i in 1..3) {
                emitted.add(i)
                emit(i)
            }
        }
        assertEquals(1, first(numbers))
        // Only 1 was recorded, so the producer stopped at the first emit instead of running the
        // loop on to 3.
        assertEquals(listOf<Any?>(1), emitted)
    }

    @Test
    fun firstValueAfterTheFlowSuspends() = runBlocking {
        val late = flow {
            delay(20)
            emit(null)
            emit("second")
        }
        // The first value is null, and it must win over "second", so null counts as a value and
        // not as "nothing yet".
        assertEquals(null, first(late))
    }

    @Test(expected = NoSuchElementException::class)
    fun emptyFlowHasNoFirstValue() = runBlocking<Unit> {
        first(emptyFlow())
    }
}
