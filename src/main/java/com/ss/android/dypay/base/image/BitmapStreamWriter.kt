/*
 * Acts as the stream side of an image download: it turns the body into a bitmap and always reports
 * one result to the load callback, with null meaning failure.
 */
package com.ss.android.dypay.base.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ss.android.dypay.base.network.StreamCallback
import java.io.InputStream

/**
 * Decodes a downloaded stream into a bitmap; a failure hands null to the callback.
 */
class BitmapStreamWriter(private val callback: ImageLoader.LoadCallback) : StreamCallback {
    override fun onStream(inputStream: InputStream?) {
        val bitmap: Bitmap? = try {
            // A null stream gives a null bitmap without decoding.
            inputStream?.let { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
        callback.onLoaded(bitmap)
    }

    override fun onError() {
        callback.onLoaded(null)
    }
}
