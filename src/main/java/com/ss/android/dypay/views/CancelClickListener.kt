/*
 * Dismisses the dialog before telling its listener that the user cancelled.
 */
package com.ss.android.dypay.views

import android.view.View

class CancelClickListener(private val dialog: ConfirmDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        dialog.listener.onCancel()
    }
}
