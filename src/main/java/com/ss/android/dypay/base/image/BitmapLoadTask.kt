/*
 * Fetches a bitmap for a url, first from the shared disk cache and otherwise by downloading it on
 * a new thread. A downloaded bitmap is written to the disk cache on the work handler before the
 * callback runs. Every result path shown here ends by posting the callback to the main handler.
 */
package com.ss.android.dypay.base.image

import android.graphics.Bitmap
import com.ss.android.dypay.base.network.StreamDownloader

internal class BitmapLoadTask(
    private val url: String,
    private val callback: ((Bitmap?) -> Unit)?
) : Runnable {

    override fun run() {
        val cached = MainThreadHolder.diskCache.getBitmap(url)

        // A recycled cached bitmap counts as a miss and falls through to a fresh download.
        if (cached != null && !cached.isRecycled) {
            Runnable {
                callback?.invoke(cached)
            }.also {
                MainThreadHolder.mainHandler.post(it)
            }
        } else {
            val loadCallback = object : ImageLoader.LoadCallback {
                override fun onLoaded(bitmap: Bitmap?) {
                    // A null or recycled result skips the cache entirely, and the caller is told
                    // null on the main thread.
                    if (bitmap == null || bitmap.isRecycled) {
                        MainThreadHolder.mainHandler.post(
                            NullCallbackNotifier()
                        )
                    } else {
                        MainThreadHolder.workHandler.post(
                            BitmapCacheStore(bitmap)
                        )
                    }
                }

                // Runs on the work handler and calls putBitmap before it posts the notifier, so
                // the callback only fires once the disk write has returned.
                inner class BitmapCacheStore(private val bitmap: Bitmap?) : Runnable {
                    override fun run() {
                        bitmap?.let { MainThreadHolder.diskCache.putBitmap(url, it) }
                        MainThreadHolder.mainHandler.post(CallbackNotifier())
                    }

                    inner class CallbackNotifier : Runnable {
                        override fun run() {
                            callback?.invoke(bitmap)
                        }

                    }
                }

                inner class NullCallbackNotifier : Runnable {
                    override fun run() {
                        callback?.invoke(null)
                    }
                }
            }
            // An empty url skips the network and goes straight to onLoaded(null), which posts the
            // null notifier.
            if (url.isNotEmpty()) {
                val writer = BitmapStreamWriter(loadCallback)
                Thread(StreamDownloader(url, writer)).start()
            } else {
                loadCallback.onLoaded(null)
            }
        }
    }

}
