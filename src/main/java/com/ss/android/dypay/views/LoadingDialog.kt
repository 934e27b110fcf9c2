/*
 * A themed Dialog that keeps its content view in dialogView, which is null until set.
 */
package com.ss.android.dypay.views

import android.app.Dialog
import android.content.Context
import android.view.View

/**
 * The dialog of the launch loading view.
 */
class LoadingDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    var dialogView: View? = null
}
