/*
 * Drives BillingCallable against a BillingClientImpl built under Robolectric and checks the single
 * map it reports through the wrapped MethodChannel.Result. Each of modes 0 to 2 is checked for its
 * responseCode and payload while the client moves from not ready, to connected without feature
 * flags, to connected with both flags, and then to a service whose calls throw. The file also
 * checks the names the billing thread factory gives its threads.
 */
package billing

import android.os.Bundle
import android.os.DeadObjectException
import com.google.android.gms.internal.play_billing.b
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.inapppurchase.f_2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BillingCallableTest {
    /**
     * Every success result lands here, and answer clears the list first so each call is judged on
     * its own.
     */
    private val answers = mutableListOf<Map<*, *>>()
    private val listener = f_2(object : MethodChannel.Result {
        override fun success(result: Any?) { answers.add(result as Map<*, *>) }
        // An error or notImplemented answer fails the test, so the callable must always answer
        // through success.
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = throw AssertionError()
        override fun notImplemented() = throw AssertionError()
    })

    /**
     * Sets state to 2 and installs the given service object, and the tests use this pair as their
     * connected client.
     */
    private fun connected(service: b = b()) = BillingClientImpl(RuntimeEnvironment.getApplication()).apply {
        state = 2
        this.service = service
    }

    private fun answer(client: BillingClientImpl, mode: Int): Pair<Any?, Any?> {
        answers.clear()
        // call() must return null and must report exactly once, so either no answer or a second
        // answer fails here.
        assertEquals(null, BillingCallable(client, listener, mode).call())
        assertEquals(1, answers.size)
        return answers[0]["responseCode"] to answers[0]["payload"]
    }

    @Test
    fun everyModeAnswersServiceDisconnectedBeforeTheClientIsReady() {
        val client = BillingClientImpl(RuntimeEnvironment.getApplication())
        // A freshly built client answers -1 with no payload in every mode.
        for (mode in 0..2) assertEquals(-1 to null, answer(client, mode))
    }

    @Test
    fun connectedClientAnswersNotSupportedThenTheStandInsUnavailable() {
        val client = connected()
        // Without billingConfigSupported and alternativeBillingOnlySupported every mode answers
        // -2. With both set, every mode answers 3, still without a payload.
        for (mode in 0..2) assertEquals(-2 to null, answer(client, mode))
        client.billingConfigSupported = true
        client.alternativeBillingOnlySupported = true
        for (mode in 0..2) assertEquals(3 to null, answer(client, mode))
    }

    @Test
    fun serviceExceptionsAnswerDisconnectedOrInternalError() {
        val dead = connected(object : b() {
            override fun q(packageName: String?, extras: Bundle?, callback: BillingServiceCallback?) = throw DeadObjectException()
            override fun o(packageName: String?, extras: Bundle?, callback: BillingServiceCallback?) = throw DeadObjectException()
            override fun r(packageName: String?, extras: Bundle?, callback: BillingServiceCallback?) = throw IllegalStateException("boom")
        }).apply { billingConfigSupported = true; alternativeBillingOnlySupported = true }
        assertEquals(-1 to null, answer(dead, 0))
        assertEquals(-1 to null, answer(dead, 1))
        assertEquals(6 to null, answer(dead, 2))
    }

    @Test
    fun threadFactoryNumbersItsThreads() {
        val factory = BillingThreadFactory(null)
        // Numbering starts at 1 and grows by one for each thread made by the same factory.
        assertEquals("PlayBillingLibrary-1", factory.newThread {}.name)
        assertEquals("PlayBillingLibrary-2", factory.newThread {}.name)
    }
}
