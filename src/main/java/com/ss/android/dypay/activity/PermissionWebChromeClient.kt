/*
 * Grants camera access, on the UI thread, to web pages that ask for video capture. When the app
 * already holds CAMERA, the request goes straight to VideoPermissionHelper with true. Otherwise it
 * becomes the helper's pendingRequest and the system dialog is raised with code 1001, which
 * DyPayH5Activity.onRequestPermissionsResult resolves. Requests without video capture get the
 * default WebChromeClient handling.
 */
package com.ss.android.dypay.activity

import android.Manifest
import android.annotation.TargetApi
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

class PermissionWebChromeClient(val activity: DyPayH5Activity) : WebChromeClient() {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onPermissionRequest(request: PermissionRequest?) {
        if (request != null && activity.permissionHelper.hasVideoCapture(request)) {
            activity.runOnUiThread(PermissionGrantRunnable(request, this))
        } else {
            super.onPermissionRequest(request)
        }
    }

    class PermissionGrantRunnable(
        private val request: PermissionRequest,
        private val client: PermissionWebChromeClient
    ) : Runnable {
        override fun run() {
            val helper = client.activity.permissionHelper
            // Checked again because the runnable executes later on the UI thread, apart from the
            // check in onPermissionRequest.
            if (!helper.hasVideoCapture(request)) {
                return
            }
            if (helper.activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                helper.requestVideoPermission(request, true)
                return
            }
            // Only one request waits for the permission dialog at a time
            helper.pendingRequest?.deny()
            helper.pendingRequest = request
            helper.activity.requestPermissions(arrayOf(Manifest.permission.CAMERA), 1001)
        }
    }
}
