/*
 * Exercises the app_update and offline_download channels of MainActivity against Robolectric's
 * shadow DownloadManager. The APK test follows one download from enqueue, through progress
 * queries, to the ACTION_DOWNLOAD_COMPLETE broadcast. That broadcast opens the installer only for
 * the id the channel handed out, and only once the app may request package installs; before that,
 * opening the APK leads to the unknown-sources settings screen. The offline test checks that
 * targets stay inside the offline_videos folder, that headers and the Wi-Fi-only flag reach the
 * request, and that status and cancel act on the same id.
 */
package com.norlano.tv

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadChannelsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Shadow of the activity's DownloadManager, which the tests use to read enqueued requests and
     * change their status, size and byte counts.
     */
    private fun downloads(activity: MainActivity) = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    /** Robolectric numbers downloads from 0; DownloadManager's real ids start at 1. */
    private fun launchWithIdsFromOne(): MainActivity =
        launch().get().also { (it.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(DownloadManager.Request(android.net.Uri.parse("https://cdn.example/0"))) }

    @Test
    fun apkDownloadIsQueuedReportedAndInstalledWhenComplete() {
        val activity = launchWithIdsFromOne()
        // downloadApk answers with the DownloadManager id as a Long, and every later call in this
        // test passes that id back.
        val id = activity.call("app_update", "downloadApk", mapOf("url" to "https://cdn.example/app")).value as Long
        val request = shadowOf(downloads(activity).getRequest(id))
        assertEquals("Norlano", request.title)
        assertEquals("application/vnd.android.package-archive", request.mimeType)
        val apk = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "norlano.apk")
        assertEquals(apk.absolutePath, request.destination.path)
        // A blank URL is refused with download_failed instead of being queued.
        assertEquals("download_failed", activity.call("app_update", "downloadApk", mapOf("url" to " ")).errorCode)

        request.status = DownloadManager.STATUS_RUNNING
        request.totalSize = 2048
        request.bytesSoFar = 512
        val progress = activity.call("app_update", "queryApkDownload", mapOf("downloadId" to id)).value as Map<*, *>
        assertEquals("running", progress["status"])
        // Progress is bytesSoFar divided by totalSize: 512 / 2048 gives 0.25, and STATUS_RUNNING
        // is reported as the string "running".
        assertEquals(0.25, progress["progress"])
        assertEquals(2048L, progress["bytesTotal"])
        // With no downloadId, the query reports only status missing, with no progress fields.
        assertEquals(mapOf("status" to "missing"), activity.call("app_update", "queryApkDownload").value)

        apk.writeText("apk")
        // The APK exists but installs are not allowed yet, so the call returns true after opening
        // the manage-unknown-sources settings screen instead of the installer.
        assertEquals(true, activity.call("app_update", "openDownloadedApk", mapOf("downloadId" to id)).value)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
        // An id the channel did not hand out gives false, even though the file is on disk.
        assertEquals(false, activity.call("app_update", "openDownloadedApk", mapOf("downloadId" to id + 1)).value)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Even with installs allowed, a completion broadcast for a foreign id starts nothing.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1))
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
        // The completion for the app's own id opens a VIEW intent on the FileProvider URI for
        // norlano.apk, with read permission granted on that URI.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        idle()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals(FileProvider.getUriForFile(app, "com.norlano.tv.fileprovider", apk), install.data)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // isWindowFocused reports the activity's own hasWindowFocus().
        assertEquals(activity.hasWindowFocus(), activity.call("app_update", "isWindowFocused").value)
    }

    @Test
    fun offlineDownloadsStayInsideTheirFolder() {
        val activity = launchWithIdsFromOne()
        val base = activity.call("offline_download", "getBaseDirectory").value as String
        // The base directory is offline_videos under the app's external Movies folder, and it
        // exists after the call.
        assertEquals(File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "offline_videos").absolutePath, base)
        assertTrue(File(base).isDirectory)

        val target = "$base/show/ep1.mp4"
        val args = mapOf("url" to "https://cdn.example/ep1", "targetPath" to target, "headers" to mapOf("Referer" to "r", "X" to " "), "wifiOnly" to true)
        val id = activity.call("offline_download", "startDownload", args).value as Long
        val request = shadowOf(downloads(activity).getRequest(id))
        // The paths are compared canonically, so equivalent spellings of the same file match.
        assertEquals(File(target).canonicalPath, File(request.destination.path!!).canonicalPath)
        // wifiOnly true becomes NETWORK_WIFI.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.allowedNetworkTypes)
        // Only Referer reaches the request; the header whose value is blank is not added.
        assertEquals(listOf("Referer" to "r"), request.requestHeaders.map { it.first to it.second })

        // A path that climbs out of base with .. is refused even though its text starts with base.
        val outside = args + ("targetPath" to "$base/../escape.mp4")
        assertEquals("offline_download_failed", activity.call("offline_download", "startDownload", outside).errorCode)
        // A request without a url fails with the same offline_download_failed code.
        assertEquals("offline_download_failed", activity.call("offline_download", "startDownload", args - "url").errorCode)

        request.status = DownloadManager.STATUS_SUCCESSFUL
        val status = activity.call("offline_download", "queryDownload", mapOf("downloadId" to id)).value as Map<*, *>
        assertEquals("successful", status["status"])
        // Without an id, the answer is status missing with reason -1.
        assertEquals(mapOf("status" to "missing", "reason" to -1), activity.call("offline_download", "queryDownload").value)

        // Cancel returns true the first time and false for an id already cancelled.
        assertEquals(true, activity.call("offline_download", "cancelDownload", mapOf("downloadId" to id)).value)
        assertEquals(false, activity.call("offline_download", "cancelDownload", mapOf("downloadId" to id)).value)
    }
}
