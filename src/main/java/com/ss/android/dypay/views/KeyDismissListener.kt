/*
 * Turns the back key into a dismissal of the loading dialog.
 */
package com.ss.android.dypay.views

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * The loading dialog is not cancelable: a back key release dismisses it instead, leaving the
 * entrance page to the next back press.
 */
class KeyDismissListener(private val dialog: LoadingDialog) : DialogInterface.OnKeyListener {
    override fun onKey(d: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Other keys return false, so the dialog handles them normally.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        if (event?.action == KeyEvent.ACTION_UP) {
            dialog.dismiss()
        }
        // Both the press and the release of back are consumed, so back never reaches the dialog's
        // default handling.
        return true
    }
}
