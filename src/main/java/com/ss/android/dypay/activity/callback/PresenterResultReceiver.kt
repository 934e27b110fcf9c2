/*
 * Forwards every result this receiver gets to the presenter's onPayResult. The presenter is held
 * weakly, so once it is collected, results are silently dropped.
 */
package com.ss.android.dypay.activity.callback

import android.os.Bundle
import android.os.ResultReceiver
import com.ss.android.dypay.activity.flow.FlowPresenter
import java.lang.ref.WeakReference

class PresenterResultReceiver : ResultReceiver {

    @JvmField
    var presenterRef: WeakReference<FlowPresenter>? = null

    constructor(presenter: FlowPresenter) : super(null) {
        this.presenterRef = WeakReference(presenter)
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        presenterRef?.get()?.onPayResult(resultCode, resultData)
    }

}
