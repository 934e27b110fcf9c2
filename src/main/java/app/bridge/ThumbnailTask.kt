/*
 * Builds a share thumbnail, then hands it to ThumbnailShareTask on the UI thread together with the
 * page url, title, description and toMoments. The image is downloaded when thumbUrl begins with
 * "http", and the app icon is used otherwise or on failure. It is then scaled down and
 * JPEG-compressed to at most 32768 bytes, or the thumbnail becomes null.
 */
package app.bridge

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.norlano.tv.MainActivity
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

class ThumbnailTask(
    private val activity: MainActivity,
    private val thumbUrl: String,
    private val webpageUrl: String,
    private val wxApi: IWXAPI,
    private val result: MethodChannel.Result,
    private val title: String,
    private val description: String,
    private val toMoments: Int,
) : Runnable {
    override fun run() {
        var src: Bitmap? = null
        if (!thumbUrl.isBlank() && thumbUrl.startsWith("http", ignoreCase = true)) {
            var conn: HttpURLConnection? = null
            try {
                conn = (URL(thumbUrl).openConnection() as HttpURLConnection)
                // Connect and read each time out after 3.5 s, and any failure leaves src null so
                // the icon fallback runs.
                conn.connectTimeout = 3500; conn.readTimeout = 3500; conn.instanceFollowRedirects = true
                src = conn.inputStream.use { BitmapFactory.decodeStream(it) }
            } catch (_: Exception) {
            } finally {
                conn?.disconnect()
            }
        }
        if (src == null) {
            src = try {
                MainActivity.drawableToBitmap(activity.packageManager.getApplicationIcon(activity.packageName))
            } catch (_: Exception) {
                null
            }
        }
        val thumb: ByteArray? = src?.let { bmp ->
            val longest = maxOf(bmp.width, bmp.height).let { if (it < 1) 1 else it }
            val ratio = if (longest > 150) 150f / longest else 1f
            val scaled =
                if (ratio < 1f
                ) Bitmap.createScaledBitmap(
                    bmp, (bmp.width * ratio).toInt().let { if (it < 1) 1 else it }, (bmp.height * ratio).toInt().let { if (it < 1) 1 else it }, true
                ) else bmp
            // Lower the JPEG quality until the thumbnail fits in 32 KB, then fall back to a 96x96 image.
            var quality = 88
            var bytes: ByteArray? = null
            // The qualities tried are 88, 77, 66, 55 and 44, and the first result that fits is
            // kept.
            while (quality >= 44) {
                val baos = ByteArrayOutputStream()
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos)
                val b = baos.toByteArray()
                if (b.size <= 32768) { bytes = b; break }
                quality -= 11
            }
            bytes ?: run {
                // This fallback ignores the aspect ratio, and if even it exceeds 32768 bytes,
                // thumb is null.
                val small = Bitmap.createScaledBitmap(scaled, 96, 96, true)
                val baos = ByteArrayOutputStream()
                small.compress(Bitmap.CompressFormat.JPEG, 70, baos)
                baos.toByteArray().let { if (it.size <= 32768) it else null }
            }
        }
        // ThumbnailShareTask is posted in every case, with thumb possibly null.
        activity.runOnUiThread(ThumbnailShareTask(webpageUrl, wxApi, result, title, description, thumb, toMoments))
    }
}
