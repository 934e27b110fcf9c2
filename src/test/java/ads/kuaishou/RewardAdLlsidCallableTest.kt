/*
 * Checks RewardAdLlsidCallable on a RewardAdHolder. Kind 0 returns 2 when an ad exists and
 * isAdEnable is true, and 4 otherwise. Kind 1 returns the llsid extra as a string, or null.
 */
package ads.kuaishou

import com.kwad.sdk.api.KsRewardVideoAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RewardAdLlsidCallableTest {
    private fun ad(enabled: Boolean, extra: Map<String, Any>?) = object : KsRewardVideoAd {
        override fun isAdEnable() = enabled
        override fun getMediaExtraInfo() = extra
    }

    @Test
    fun readyStatusAndLlsid() {
        val holder = RewardAdHolder()
        assertEquals(4, RewardAdLlsidCallable(holder, 0).call())
        assertNull(RewardAdLlsidCallable(holder, 1).call())
        holder.ad = ad(true, mapOf("llsid" to 7788L))
        assertEquals(2, RewardAdLlsidCallable(holder, 0).call())
        assertEquals("7788", RewardAdLlsidCallable(holder, 1).call())
        // A disabled ad with no extras answers exactly like an empty holder, with 4 and null.
        holder.ad = ad(false, null)
        assertEquals(4, RewardAdLlsidCallable(holder, 0).call())
        assertNull(RewardAdLlsidCallable(holder, 1).call())
    }
}
