/*
 * Copies a downloaded stream into the shared image cache folder, under the digest of the key. It
 * reports the written file's path to the callback, or an empty string when any step fails, so
 * callers treat "" as failure. Every exit path of onStream and onError goes through the callback.
 */
package com.ss.android.dypay.base.image

import com.ss.android.dypay.base.network.StreamCallback
import com.ss.android.dypay.utils.DigestUtils
import java.io.File
import java.io.InputStream

internal class StreamCacheWriter(
    private val callback: ((String) -> Unit)?,
    private val key: String?
): StreamCallback {
    override fun onStream(inputStream: InputStream?) {
        if (null == inputStream) {
            callback?.invoke("")
            return
        }
        // The same folder DiskBitmapCache reads from, so the file can later be decoded by
        // getDrawable with the same key.
        val dirPath = DiskBitmapCache.cacheDirPath
        if (null == dirPath || dirPath.isEmpty()) {
            callback?.invoke("")
            return
        }
        val dir = File(dirPath)
        val safeKey = DigestUtils.digest(key)
        val cacheFile = File(dir, safeKey)
        try {
            if (!dir.exists()) {
                // The mkdirs result is ignored; a folder that cannot be made surfaces as an
                // exception at the write.
                dir.mkdirs()
            }
            if (!cacheFile.canonicalPath.startsWith(dir.canonicalPath)) {
                callback?.invoke("")
                return
            }
            // Both streams are closed by use whether the copy finishes or throws.
            inputStream.use { input ->
                cacheFile.outputStream().use { os ->
                    input.copyTo(os)
                }
            }
            callback?.invoke(cacheFile.path)
        } catch (e: Exception) {
            callback?.invoke("")
        }
    }
    override fun onError() {
        callback?.invoke("")
    }
}
