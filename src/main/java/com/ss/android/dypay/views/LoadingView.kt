/*
 * Owns a non-cancelable loading dialog that is built at construction time from a weakly held
 * context, so the dialog does not keep an Activity alive. Construction inflates one of two layouts
 * chosen by style. For the branded layout only, it binds the container, message, sub-message and
 * logo views, then wires a key listener. adjustSize and dismiss later act on those fields. Every
 * entry point returns quietly once the context has been collected.
 */
package com.ss.android.dypay.views

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.android.dypay.R
import java.lang.ref.WeakReference
import android.app.Activity

internal class LoadingView constructor(context: Context?, style: String?) {
    var context: WeakReference<Context> = WeakReference(context)
    var dialog: LoadingDialog? = null
    private var container: LinearLayout? = null
    var messageView: TextView? = null
    var logoView: ImageView? = null
    var subMessageView: TextView? = null
    private val style: String?         = style

    /**
     * Sizes the logo as a square and sets the container's top padding and the message text size.
     * Standard gives a 32dp logo, 24dp padding and 13sp text; otherwise 52dp, 20dp and 14sp. Each
     * dp value is converted to pixels using the display density, so 32dp at density 2.0 becomes
     * 64px.
     */
    public final fun adjustSize(isStandard: Boolean): Unit {
        var logoHeight = 52f
        var marginTop  = 20f
        // context 被回收
        val context = this.context.get() ?: return
        if (isStandard) {
            logoHeight = 32f
            marginTop  = 24f
        }

        val imageView = logoView
        if (imageView != null) {
            imageView.layoutParams.height =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, logoHeight, context.resources.displayMetrics).toInt()
            imageView.layoutParams.width  =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, logoHeight, context.resources.displayMetrics).toInt()
        }
        container?.setPadding(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginTop, context.resources.displayMetrics).toInt(), 0, 0)
        // setTextSize with a single float interprets the value in sp.
        messageView?.setTextSize(if (isStandard) 13.0f else 14.0f)
    }

    public final fun dismiss(): Unit {
        var context = this.context.get() ?: return
         // Dismissing is skipped unless the context is an Activity that is not finishing. Any
         // exception from dismiss is printed rather than thrown.
         if (context is Activity && !context.isFinishing()) {
             try {
                dialog?.dismiss()
             } catch (e: Exception) {
                 e.printStackTrace()
             }
        }
    }

    final fun isStandard(): Boolean {
        // Only the exact string "1" selects the standard style; null or any other value means the
        // branded layout.
        return "1" == style
    }

    private fun createView(context: Context): View {
        val dialogView = if (isStandard())
            LayoutInflater.from(context).inflate(R.layout.dypay_loading_view_std_layout, null)
        else LayoutInflater.from(context).inflate(R.layout.dypay_loading_view_layout, null)
        // With the standard layout none of the view fields are bound. The null-checked updates in
        // adjustSize and in the image callbacks then leave the dialog unchanged.
        if (!isStandard()) {
            container    = (dialogView.findViewById(R.id.ll_dy_brand_loading)     as? LinearLayout)
            messageView  = (dialogView.findViewById(R.id.dy_brand_loading_message) as? TextView)
            subMessageView = (dialogView.findViewById(R.id.dy_brand_loading_sub_message)  as? TextView)
            logoView        = (dialogView.findViewById(R.id.dy_brand_loading_iv_logo) as? ImageView)
        }
        return  dialogView
    }

    private fun init() {
        // context 被回收
        val context = this.context.get() ?: return
        val dialog = LoadingDialog(context, R.style.Dy_Pay_Dialog_Without_Layer)
        val view   = createView(context)
        dialog.dialogView = view
        dialog.setContentView(view)
        dialog.setOnKeyListener(KeyDismissListener(dialog))
        dialog.setCancelable(false)
        // The dialog is stored last, so the field stays null when the context was already
        // collected at construction.
        this.dialog = dialog
    }

    init {
        init()
    }
}
