/*
 * Dismisses the dialog first, then reports the confirmation to the dialog's listener.
 */
package com.ss.android.dypay.views

import android.view.View

class ConfirmClickListener(private val dialog: ConfirmDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        dialog.listener.onConfirm()
    }
}
