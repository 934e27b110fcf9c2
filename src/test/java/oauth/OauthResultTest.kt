/*
 * Pins BdOauthResult.toString(): set fields print as given, unset flags as false, retSubCode as 0
 * and unset strings as null, keeping the exact spacing, such as code=c1 but state = s1.
 */
package oauth

import org.junit.Assert.assertEquals
import org.junit.Test

class OauthResultTest {
    @Test
    fun bdResultPrintsItsFields() {
        val bd = BdOauthResult().apply { code = "c1"; state = "s1"; retCode = -2; retMsg = "denied"; isDegrade = true }
        assertEquals(
            "BdOauthResult: , code=c1, state = s1, isDegrade = true, isVisibleAuth = false, isInstallBdApp = false, " +
                "isPassNewVersion = false, retCode = -2, retMsg = denied, retSubCode = 0, retSubMsg = null, " +
                "appVersion = null, passSdkVersion = null, allowLaunchAuthApp = false, " +
                "loginStateBeforeAuth = false, loginStateAfterAuth = false",
            bd.toString()
        )
    }
}
