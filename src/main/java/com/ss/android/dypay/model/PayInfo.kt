/*
 * Copies pay-info fields from a PayInfoSource into a PayInfo, taking the first non-empty alias for
 * each field.
 */
package com.ss.android.dypay.model

/**
 * The typed fields of the pay info.
 */
class PayInfo {
    var merchantId: String = ""
    var appId: String = ""
    var prepayId: String = ""
    var scene: String? = null

    companion object {
        fun fill(payInfo: PayInfo, source: PayInfoSource) {
            payInfo.merchantId = source.first("mchid", "partnerid")
            payInfo.appId = source.first("appid", "appId")
            payInfo.prepayId = source.first("prepayid")
            // An absent or empty scene becomes null, while the other fields stay empty strings.
            payInfo.scene = source.first("scene").ifEmpty { null }
        }
    }
}
