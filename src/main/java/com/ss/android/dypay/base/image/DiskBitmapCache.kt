/*
 * Keeps decoded images as files in a "DyPayImageLoader" folder under the app cache directory, each
 * file named by DigestUtils.digest of its key. Reads refresh a file's last-modified time. Writes
 * and drawable reads first trim the folder by that time, so it works as a recency order. If no app
 * context was available, the folder path is null and every method does nothing and returns null.
 * StreamCacheWriter uses the same folder path and naming, so files it writes can be read back
 * here.
 */
package com.ss.android.dypay.base.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable
import android.os.Build
import com.ss.android.dypay.base.AppContextHolder
import com.ss.android.dypay.utils.DigestUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class DiskBitmapCache {
    private val dir = cacheDirPath?.let { File(it) }
    companion object Companion{
        /**
         * A companion val is computed once, when the companion is first used; if no context is
         * held at that moment, caching stays off for the rest of the process.
         */
        val cacheDirPath: String? = AppContextHolder.contextRef?.get()?.applicationContext?.cacheDir?.let {
            File(
                it,
                "DyPayImageLoader"
            ).absolutePath
        }
    }
    init {
        dir?.let {
            if (!it.exists()) it.mkdirs()
        }
    }

    fun getBitmap(key: String): Bitmap? {
        dir?.let { dir ->
            val path = DigestUtils.digest(key)
            val file = File(dir, path)
            try {
                val filePath = file.canonicalPath
                val dirPath = dir.canonicalPath

                // Rejects any file name that resolves outside the cache folder once canonicalised.
                if (!filePath.startsWith(dirPath)) return null

                if (file.exists()) {
                    FileInputStream(file).use { inputStream ->
                        BitmapFactory.decodeStream(inputStream)?.let { bitmap ->
                            if (!bitmap.isRecycled) {
                                // Touching the file marks it as recent, so trimToLimit keeps it
                                // over older entries.
                                file.setLastModified(System.currentTimeMillis())
                                return bitmap
                            }
                        }
                    }
                }
            } catch (th: Throwable) {
                // Any read or decode exception deletes the entry, so a corrupt file is not tried
                // again; a plain null decode leaves the file in place.
                file.delete()
            }
        }
        return null
    }

    fun putBitmap(key: String, value: Bitmap) {
        if (value.isRecycled) return

        dir?.let { dir ->
            trimToLimit()
            try {
                val path = DigestUtils.digest(key)
                val file = File(dir, path)

                val filePath = file.canonicalPath
                val dirPath = dir.canonicalPath

                if (!filePath.startsWith(dirPath)) return

                // PNG is lossless, so the quality argument has no effect; write failures are
                // swallowed and the caller is not told.
                FileOutputStream(file).use { outputStream ->
                    value.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    // Keeps only the five most recently modified cache files.
    private fun trimToLimit() {
        try {
            dir?.let {
                if (!it.isDirectory || !it.exists()) return
                val files = it.listFiles()?.toList()
                if (files == null || files.size <= 5) return

                // Sorted oldest first; with 8 files, indices 0 to 2 are deleted and the 5 newest
                // stay.
                val sortedFiles = files.sortedWith(LastModifiedComparator())

                for (i in 0 until sortedFiles.size - 5) {
                    sortedFiles[i].delete()
                }
            }
        } catch (ignored: Exception) {
        }
    }
    class LastModifiedComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            val firstModified = (first as File).lastModified()
            val secondModified = (second as File).lastModified()
            if (firstModified == secondModified) {
                return 0
            }
            return firstModified.compareTo(secondModified)
        }
    }
    fun getDrawable(key: String): Drawable? {
        dir?.let {
            // ImageDecoder needs API 28, so on older devices this method always returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                trimToLimit()
                val file = File(it, DigestUtils.digest(key))
                try {
                    if (file.exists()) {
                        val source = ImageDecoder.createSource(file)
                        // The time is refreshed before decoding; if decoding then throws, the
                        // catch deletes the file anyway.
                        file.setLastModified(System.currentTimeMillis())
                        return ImageDecoder.decodeDrawable(source)
                    }
                } catch (th: Throwable) {
                    file.delete()
                }
            }
        }
        return null
    }
}
