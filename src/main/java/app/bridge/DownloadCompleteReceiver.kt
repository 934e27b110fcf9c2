/*
 * Waits for the DownloadManager completion broadcast carrying one download id, unregisters itself,
 * then asks the activity to install the downloaded APK.
 */
package app.bridge

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.norlano.tv.MainActivity
import java.io.File

class DownloadCompleteReceiver(
    private val downloadId: Long,
    private val activity: MainActivity,
    private val apkFile: File,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts for other downloads, or without an id (read as -1), are ignored.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) return
        try {
            // Errors here are swallowed so the install still runs.
            activity.unregisterReceiver(this)
        } catch (_: Exception) {
        }
        activity.installApk(apkFile)
    }
}
