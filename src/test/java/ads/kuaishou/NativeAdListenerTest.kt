/*
 * Checks that NativeAdListener forwards show and click to the holder's mGMAd as codes 1008 and
 * 1009 under key -99999987, and drops a show that comes before mGMAd is set. It also checks that
 * onDownloadTipsDialogShow sends nothing and that handleDownloadDialog answers false.
 */
package ads.kuaishou

import android.util.SparseArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.function.Function

@RunWith(RobolectricTestRunner::class)
class NativeAdListenerTest {
    @Test
    fun showAndClickReachTheMediationAdOnceItIsSet() {
        val holder = InterstitialAdHolder()
        val listener = NativeAdListener(holder)
        listener.onAdShow(null)
        val codes = ArrayList<Any?>()
        holder.mGMAd = Function<Any?, Any?> { codes.add((it as SparseArray<*>)[-99999987]); null }
        listener.onAdShow(null)
        listener.onAdClicked(null, null)
        listener.onDownloadTipsDialogShow()
        assertEquals(listOf(1008, 1009), codes)
        assertEquals(false, listener.handleDownloadDialog(null))
    }
}
