/*
 * Builds a confirmation dialog whose title, cancel label and confirm label are all optional.
 * onCreate inflates the layout and sizes the window to its content. It then hides each part whose
 * label is null or empty, along with any divider that no longer sits between visible parts. Taps
 * on the two buttons go to click listener objects that receive this dialog, and the DialogListener
 * is exposed as a public property. Touching outside the dialog does not close it.
 */
package com.ss.android.dypay.views

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.ss.android.dypay.R

class ConfirmDialog constructor(context: Context, listener: DialogListener, titleText:String?, cancelText:String?, confirmText:String?) : Dialog(context) {
    private val confirmText: String?            = confirmText
    private val cancelText:  String?            = cancelText
    private val titleText:   String?            = titleText
    val listener:            DialogListener     = listener
    private var confirmView: TextView?          = null
    private var cancelView:  TextView?          = null
    private var topDivider:  View?              = null
    private var titleView:   TextView?          = null
    private var middleDivider:    View?         = null

    /**
     * Callbacks for the two buttons, which are wired up by the click listeners attached at the end
     * of onCreate.
     */
    public interface DialogListener {
        fun onCancel()

        fun onConfirm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This call has to come before setContentView, because window features cannot be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dypay_dialog_layout)
        setCanceledOnTouchOutside(false)
        var window = window
        if (window != null) {
            // A transparent window background means only the layout's own background is drawn.
            // WRAP_CONTENT on both axes keeps the window the size of the content rather than the
            // platform's default dialog width.
            window.setBackgroundDrawableResource(android.R.color.transparent)
            var layoutParams = window.attributes
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.setAttributes(layoutParams)
        }
        this.titleView = findViewById<TextView>(R.id.dy_pay_dialog_title)
        this.cancelView = findViewById<TextView>(R.id.dy_pay_op_cancel)
        this.confirmView = findViewById<TextView>(R.id.dy_pay_op_confirm)
        this.topDivider = findViewById<View>(R.id.dy_pay_op_top_divider)
        this.middleDivider = findViewById<View>(R.id.dy_pay_op_middle_divider)
        val titleLabel = this.titleText
        val cancelLabel = this.cancelText
        val confirmLabel = confirmText
        if (titleLabel == null || titleLabel.length == 0) {
            titleView?.visibility = View.GONE
        } else {
            titleView?.text = titleLabel
            var textView = this.titleView
            if (textView != null) {
                // FILL_AND_STROKE with a 1px stroke thickens the glyphs, giving a bold look
                // without changing the typeface.
                textView.paint.style = Paint.Style.FILL_AND_STROKE
                textView.paint.strokeWidth = 1.0f
            }
        }
        if (cancelLabel == null || cancelLabel.length == 0) {
            cancelView?.visibility = View.GONE
        } else {
            cancelView?.text = cancelLabel
        }
        if (confirmLabel == null || confirmLabel.length == 0) {
            confirmView?.visibility = View.GONE
        } else {
            confirmView?.text = confirmLabel
            var textView = this.confirmView
            if (textView != null) {
                textView.paint.style = Paint.Style.FILL_AND_STROKE
                textView.paint.strokeWidth = 1.0f
            }
        }
        // The middle divider separates the two buttons, so it stays only when both labels are
        // present. The top divider stays while at least one button shows. For example, cancel null
        // and confirm "OK" hides the middle divider but keeps the top one.
        if (cancelLabel == null || cancelLabel.length == 0 || confirmLabel == null || confirmLabel.length == 0) {
            middleDivider?.visibility = View.GONE
        }
        if ((cancelLabel == null || cancelLabel.length == 0) && (confirmLabel == null || confirmLabel.length == 0)) {
            topDivider?.visibility = View.GONE
        }
        // Listeners are attached even to hidden buttons; a GONE view receives no taps.
        cancelView?.setOnClickListener(CancelClickListener(this))
        confirmView?.setOnClickListener(ConfirmClickListener(this))
    }
}
