/*
 * Wraps one purchase report as a Function0 so it can be queued and run later. invoke merges the
 * typed purchase fields into the extra object and reports the result as a purchase event through
 * BDConvert.
 */
package app.bridge

import com.bytedance.ads.convert.BDConvert
import org.json.JSONObject

class PurchaseEventTask(
    private val contentType: String,
    private val contentName: String,
    private val contentId: String,
    private val contentNumber: Int,
    private val paymentChannel: String,
    private val currency: String,
    private val success: Boolean,
    private val currencyAmount: Int,
    private val ttOpenId: String,
    private val extra: JSONObject,
) : Function0<Unit> {
    /**
     * Reports the purchase with every field beside the extra ones.
     */
    override fun invoke() {
        // JSONObject.put returns the same object, so params is extra itself. extra is changed in
        // place, and a key already in extra under one of these names, such as content_type, is
        // overwritten by the field.
        val params = extra
            .put("content_type", contentType)
            .put("content_name", contentName)
            .put("content_id", contentId)
            .put("content_number", contentNumber)
            .put("payment_channel", paymentChannel)
            .put("currency", currency)
            .put("is_success", success)
            .put("currency_amount", currencyAmount)
            .put("tt_open_id", ttOpenId)
        BDConvert.onEventV3("purchase", params)
    }
}
