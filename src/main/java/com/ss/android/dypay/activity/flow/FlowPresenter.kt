package com.ss.android.dypay.activity.flow

import android.os.Bundle

/**
 * Receives what the Douyin app sends back through the launch's ResultReceivers.
 */
interface FlowPresenter {
    /** Code 0 asks to hide the loading view; true when handled. */
    fun onDismissRequest(resultCode: Int, data: Bundle?): Boolean

    /** Progress codes 1000-1003 of the outbound call. */
    fun onPayResult(resultCode: Int, data: Bundle?): Boolean
}
