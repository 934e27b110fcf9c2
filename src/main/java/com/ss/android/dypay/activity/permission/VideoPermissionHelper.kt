/*
 * Decides how a WebView video-capture permission request is answered. When isInit is true and
 * shouldShowPermissionDialog agrees, a non-cancelable confirm dialog asks the user; otherwise the
 * request is granted at once. currentRequest and dialog hold one pending request until
 * resolvePermission or dismissDialog answers it and clears both.
 */
package com.ss.android.dypay.activity.permission

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.webkit.PermissionRequest
import com.ss.android.dypay.R
import com.ss.android.dypay.views.ConfirmDialog

/**
 * API 21+ 视频权限请求辅助类。
 *
 * 每次权限请求单独创建 [ConfirmDialog] 实例。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class VideoPermissionHelper(
    @JvmField val activity: Activity,
    @JvmField val shouldShowPermissionDialog: () -> Boolean,
) {

    @JvmField
    var pendingRequest: PermissionRequest? = null

    @JvmField
    var currentRequest: PermissionRequest? = null

    /**
     * 每次权限请求创建一个新实例，消费后置为 null。
     */
    @JvmField
    var dialog: ConfirmDialog? = null

    fun hasVideoCapture(request: PermissionRequest): Boolean {
        // A request with null resources counts as having no video capture.
        val res = request.resources ?: return false
        return res.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
    }

    /**
     * 消费最终结果，重置状态。
     */
    private fun resolvePermission(grant: Boolean) {
        // The request is taken and cleared before it is answered, so it is granted or denied at
        // most once.
        val req = currentRequest
        currentRequest = null
        dialog = null
        if (grant) {
            req?.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        } else {
            req?.deny()
        }
    }

    /**
     * 关闭对话框并拒绝当前请求。
     */
    fun dismissDialog() {
        // Denies any leftover request, so an older request is never left unanswered when a new one
        // replaces it.
        val req = currentRequest
        currentRequest = null
        dialog?.dismiss()
        dialog = null
        req?.deny()
    }

    fun requestVideoPermission(request: PermissionRequest, isInit: Boolean) {
        if (isInit && shouldShowPermissionDialog()) {
            // 关闭残留的旧对话框和请求
            dismissDialog()
            // A finishing activity cannot host the dialog, so the request is denied rather than
            // left pending.
            if (activity.isFinishing) {
                request.deny()
                return
            }
            currentRequest = request
            dialog = ConfirmDialog(
                activity,
                object : ConfirmDialog.DialogListener {
                    override fun onCancel() = resolvePermission(false)
                    override fun onConfirm() = resolvePermission(true)
                },
                activity.getString(R.string.dypay_ask_permission_video_capture, request.origin.toString()),
                activity.getString(R.string.dypay_deny),
                activity.getString(R.string.dypay_allow)
            )
            dialog?.setCancelable(false)
            dialog?.show()
        } else {
            // Only the video resource is granted, even if the request listed others.
            request.grant(
                arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
            )
        }
    }
}
