/*
 * Runs MultiActionCallable under Robolectric. Kinds 0 to 7 read a request id from eight holder
 * types: the Kuaishou ones take the llsid extra as a string, and the GDT ones take request_id.
 * Kind 9 probes a BillingClientImpl through a BillingRequestHolder, whose MethodChannel result
 * records each responseCode. The billing tests set the client's state and service directly, then
 * check the reported codes and the client's connection and feature flags.
 */
package ads.kuaishou

import android.os.DeadObjectException
import android.os.Parcel
import android.os.RemoteException
import billing.BillingClientImpl
import billing.BillingRequestHolder
import com.google.android.gms.internal.play_billing.b
import com.kwad.sdk.api.BaseKSAd
import com.qq.e.comm.pi.LADI
import gdt.LadiAdHolder
import gdt.LadiRequestHolder
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.inapppurchase.f_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MultiActionCallableTest {
    private val results = mutableListOf<Any?>()
    private val client = BillingClientImpl(RuntimeEnvironment.getApplication())
    /**
     * error and notImplemented throw, so any answer other than success fails the test, and success
     * keeps only responseCode.
     */
    private val holder = BillingRequestHolder(client, f_2(object : MethodChannel.Result {
        override fun success(result: Any?) { results.add((result as Map<*, *>)["responseCode"]) }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = throw AssertionError()
        override fun notImplemented() = throw AssertionError()
    }))

    private fun ks(extra: Map<String, Any>?) = BaseKSAd { extra }
    private fun ladi(extra: Map<String, Any>?) = LADI { extra }

    private fun kuaishouHolders(ad: BaseKSAd?) = listOf(
        BaseAdHolder().also { it.ad = ad }, FeedAdHolder().also { it.ad = ad }, SplashAdHolder().also { it.ad = ad },
        DrawAdHolder().also { it.ad = ad }, BaseAdBridge().also { it.ad = ad }, NativeAdHolder().also { it.ad = ad })

    private fun gdtHolders(ad: LADI?) = listOf(LadiAdHolder().also { it.ladiAd = ad }, LadiRequestHolder().also { it.ladiAd = ad })

    /**
     * mapIndexed uses the list position as the kind, so the six Kuaishou holders get kinds 0 to 5
     * and the two GDT holders get 6 and 7. Reordering either list changes the kinds.
     */
    private fun ids(ks: BaseKSAd?, gdt: LADI?) =
        (kuaishouHolders(ks) + gdtHolders(gdt)).mapIndexed { kind, target -> MultiActionCallable(kind, target).call() }

    @Test
    fun kindsReadTheRequestId() {
        // Both sources carry both keys with different values, so the expected list shows which key
        // each kind reads, with llsid 123L coming back as the string "123".
        assertEquals(List(6) { "123" } + List(2) { "r-9" },
            ids(ks(mapOf("llsid" to 123L, "request_id" to "x")), ladi(mapOf("request_id" to "r-9", "llsid" to 1))))
    }

    @Test
    fun missingAdKeyOrExtrasGiveNull() {
        assertEquals(List(8) { null }, ids(null, null))
        assertEquals(List(8) { null }, ids(ks(emptyMap()), ladi(emptyMap())))
        assertEquals(List(8) { null }, ids(ks(null), ladi(null)))
    }

    private fun probe(service: b?, state: Int = 1): Any? {
        client.state = state
        client.service = service
        return MultiActionCallable(9, holder).call()
    }

    @Test
    fun probeAgainstTheStandInReportsUnavailableAndDisconnects() {
        assertNull(probe(b()))
        assertEquals(listOf<Any?>(3), results)
        assertEquals(0, client.state)
        assertNull(client.service)
        assertFalse(client.isReady)
        assertFalse(client.subscriptionsSupported)
        assertFalse(client.billingConfigSupported)
    }

    @Test
    fun serviceAcceptingLevelsConnectsWithItsFeatures() {
        probe(object : b() {
            // The override reads the first int written to the request as a level and, for levels
            // up to 21, sets the reply's first int to 0. The test then expects inAppLevel 21 and
            // every feature flag on.
            override fun e(data: Parcel, code: Int): Parcel {
                data.setDataPosition(0)
                val level = data.readInt()
                return super.e(data, code).also { if (level <= 21) { it.setDataPosition(0); it.writeInt(0); it.setDataPosition(0) } }
            }
        })
        assertEquals(listOf<Any?>(0), results)
        assertTrue(client.isReady)
        assertEquals(21, client.inAppLevel)
        assertTrue(client.subscriptionsExtended && client.billingConfigSupported && client.alternativeBillingOnlySupported)
    }

    private fun failing(exception: RemoteException) = object : b() {
        override fun e(data: Parcel, code: Int): Parcel = throw exception
    }

    @Test
    fun deadOrFailingServiceReportsAndDisconnects() {
        // A null service reports -1, a DeadObjectException also reports -1, and any other
        // RemoteException reports 6. The client ends in state 0.
        probe(null)
        probe(failing(DeadObjectException()), state = 2)
        probe(failing(RemoteException("gone")), state = 2)
        assertEquals(listOf<Any?>(-1, -1, 6), results)
        assertEquals(0, client.state)
        // State 3 is not probed: the call returns null, nothing new is reported and the state
        // stays at 3.
        assertNull(probe(b(), state = 3))
        assertEquals(3, results.size)
        assertEquals(3, client.state)
    }
}
