/*
 * Loads a Drawable for a url using the same disk cache as bitmaps. On a miss it downloads the
 * stream straight into the cache file through StreamCacheWriter, then reads it back through
 * getDrawable on the work handler. The result is always delivered on the main handler, and the
 * callback gets null whenever that read-back fails.
 */
package com.ss.android.dypay.base.image

import android.graphics.drawable.Drawable
import com.ss.android.dypay.base.network.StreamDownloader

class DrawableLoadTask(
    private val url: String,
    private val callback: ((Drawable?) -> Unit)?
) : Runnable {

    override fun run() {
        // Below API 28 this is always null, so every call downloads again and still ends with
        // null.
        val drawable = MainThreadHolder.diskCache.getDrawable(url)
        if (drawable != null) {
            val runnable = Runnable {
                callback?.invoke(drawable)
            }
            MainThreadHolder.mainHandler.post(runnable)
        } else {
            // This local name shadows the constructor callback only inside run; the inner class
            // still calls the caller's callback.
            val callback = DrawableLoadCallback()
            if (url.isNotEmpty()) {
                val writer = StreamCacheWriter(callback, url)
                Thread(StreamDownloader(url, writer)).start()
            } else {
                // An empty url takes the failure path, so the caller still gets null.
                callback.invoke("")
            }
        }
    }

    private inner class DrawableLoadCallback : (String) -> Unit {
        override fun invoke(path: String) {
            // StreamCacheWriter passes an empty path on any failure; the caller then gets null.
            if (path.isNotEmpty())
                // The path argument itself is not used; the read-back goes by url, which maps to
                // the same file because both sides digest the url.
                MainThreadHolder.workHandler.post(
                    DrawableCallbackRunnable()
                )
            else
                MainThreadHolder.mainHandler.post { callback?.invoke(null) }
        }

        private inner class DrawableCallbackRunnable : Runnable {
            override fun run() {
                // This can be null if decoding failed (which also deletes the file) or if the
                // device is below API 28.
                val drawable = MainThreadHolder.diskCache.getDrawable(url)

                Runnable {
                    callback?.invoke(drawable)
                }.also {
                    MainThreadHolder.mainHandler.post(it)
                }
            }
        }
    }
}
