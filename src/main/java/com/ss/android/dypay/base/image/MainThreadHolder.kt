/*
 * Lazily creates, on first use, the process-wide handlers, disk cache and loader that image work
 * shares.
 */
package com.ss.android.dypay.base.image

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * The handlers and the disk cache shared by the image loads.
 */
object MainThreadHolder {
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /** A background thread for disk reads and writes. */
    val workHandler: Handler by lazy {
        // The thread is started once and never quit, so it lives as long as the process.
        val thread = HandlerThread("DyPayImageLoader")
        thread.start()
        Handler(thread.looper)
    }

    val diskCache: DiskBitmapCache by lazy { DiskBitmapCache() }

    val imageLoader: ImageLoader by lazy { ImageLoader() }
}
