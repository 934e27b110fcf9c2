package oauth

import callbacks.AbstractResultCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OauthResultTest {
    @Test
    fun resultsReachTheCallbackAndPrintTheirFields() {
        val got = ArrayList<BaseOauthResult>()
        val callback = object : AbstractResultCallback() {
            override fun onFailure(baseAuthResult: BaseOauthResult) { got.add(baseAuthResult) }
            override fun onSuccess(baseAuthResult: BaseOauthResult) { got.add(baseAuthResult) }
        }
        val bd = BdOauthResult().apply { code = "c1"; state = "s1"; retCode = -2; retMsg = "denied"; isDegrade = true }
        val code = OauthCodeResult().apply { authCode = "a1" }
        val json = OauthJsonResult().apply { this.json = JSONObject().put("k", 1) }
        callback.onStart()
        callback.onFailure(bd)
        callback.onSuccess(code)
        callback.onSuccess(json)
        callback.onFinish()
        assertEquals(listOf(bd, code, json), got)
        assertEquals(
            "BdOauthResult: , code=c1, state = s1, isDegrade = true, isVisibleAuth = false, isInstallBdApp = false, " +
                "isPassNewVersion = false, retCode = -2, retMsg = denied, retSubCode = 0, retSubMsg = null, " +
                "appVersion = null, passSdkVersion = null, allowLaunchAuthApp = false, " +
                "loginStateBeforeAuth = false, loginStateAfterAuth = false",
            bd.toString()
        )
        assertEquals("a1", (got[1] as OauthCodeResult).authCode)
        assertSame(json.json, (got[2] as OauthJsonResult).json)
    }
}
