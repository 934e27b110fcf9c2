package com.ss.android.dypay.activity.callback

import android.os.Bundle
import android.os.ResultReceiver
import com.ss.android.dypay.activity.flow.FlowPresenter
import java.lang.ref.WeakReference

/**
 * Holds the presenter weakly so a pending receiver does not keep it alive. With a null handler,
 * results run on the sender's thread.
 */
class ClearingResultReceiver : ResultReceiver {

    @JvmField
    var presenterRef: WeakReference<FlowPresenter>? = null

    constructor(presenter: FlowPresenter) : super(null) {
        this.presenterRef = WeakReference(presenter)
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Once onDismissRequest returns true the reference is dropped, and every later result is
        // ignored.
        if (presenterRef?.get()?.onDismissRequest(resultCode, resultData) == true) {
            presenterRef?.clear()
        }
    }

}
