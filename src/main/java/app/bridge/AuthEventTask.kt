/*
 * A deferred job that sends one auth conversion event when invoked.
 */
package app.bridge

import com.bytedance.ads.convert.BDConvert
import org.json.JSONObject

class AuthEventTask(
    private val method: String,
    private val extra: JSONObject,
    private val kind: Int,
    private val success: Boolean,
) : Function0<Unit> {
    /**
     * Kind 1 reports a login and kind 0 a register, with the method, the outcome and the extra
     * fields.
     */
    override fun invoke() {
        // JSONObject.put changes extra in place and returns it, so params is extra itself.
        val params = extra.put("method", method).put("is_success", success)
        BDConvert.onEventV3(if (kind == 1) "login" else "register", params)
    }
}
