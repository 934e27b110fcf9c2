/*
 * Identifiers of one payment request plus an optional scene.
 */
package com.ss.android.dypay.base.classify

/** 支付请求参数 */
class PayRequestParams(
    val merchantId: String,
    val appId: String,
    val prepayId: String
) {
    var scene: String? = null
}
