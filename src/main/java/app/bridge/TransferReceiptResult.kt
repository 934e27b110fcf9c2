/*
 * Receives the reply to a transfer receipt sent over the method channel and updates pending
 * transfer state only while the stored pending_transfer_receipt still equals this receipt's
 * nativeReceiptId. A reply with deliveredToListener true clears every pending transfer key, and
 * otherwise diagnosticReported true just sets pending_transfer_reported.
 */
package app.bridge

import android.content.Context
import io.flutter.plugin.common.MethodChannel

class TransferReceiptResult(
    private val context: Context?,
    private val receiptMap: LinkedHashMap<String, Any?>,
) : MethodChannel.Result {
    override fun success(receipt: Any?) {
        val ctx = context ?: return
        val prefs = ctx.getSharedPreferences("norlano_payment", Context.MODE_PRIVATE)
        // A missing context, a newer pending receipt or a non-map reply leaves the stored state
        // untouched.
        if (prefs.getString("pending_transfer_receipt", "") != receiptMap["nativeReceiptId"]) return
        @Suppress("UNCHECKED_CAST")
        val parsed = receipt as? Map<String, Any?> ?: return
        if (parsed["deliveredToListener"] == true) {
            PaymentUtils.clearTransferPending(ctx)
        } else if (parsed["diagnosticReported"] == true) {
            prefs.edit().putBoolean("pending_transfer_reported", true).apply()
        }
    }
    override fun error(code: String, message: String?, details: Any?) = Unit
    override fun notImplemented() = Unit
}
