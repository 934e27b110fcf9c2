/*
 * Maps the dialog's two buttons onto the host activity: cancel closes it through
 * finishAndLogClose, and confirm only logs retain_continue and keeps the page open.
 */
package com.ss.android.dypay.activity

import com.ss.android.dypay.views.ConfirmDialog

/**
 * The retain dialog shown on a back press before the H5 page is ready: cancel leaves the page,
 * confirm stays on it.
 */
class RetainDialogListener(private val activity: DyPayH5Activity) : ConfirmDialog.DialogListener {
    override fun onCancel() {
        activity.finishAndLogClose()
    }

    override fun onConfirm() {
        activity.logEvent("retain_continue")
    }
}
