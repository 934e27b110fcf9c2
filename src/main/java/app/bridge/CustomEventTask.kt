/*
 * Reports one custom conversion event through BDConvert when invoked; as a Function0 it can be
 * queued and run later, and each invoke reports again.
 */
package app.bridge

import com.bytedance.ads.convert.BDConvert
import org.json.JSONObject

class CustomEventTask(
    private val eventName: String,
    private val extra: JSONObject,
) : Function0<Unit> {
    /**
     * Reports a custom event under its own name, with the extra fields as its parameters.
     */
    override fun invoke() {
        BDConvert.onEventV3(eventName, extra)
    }
}
