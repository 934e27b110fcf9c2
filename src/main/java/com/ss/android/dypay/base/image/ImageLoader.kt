/*
 * Holds only the callback type that image loads report their bitmap through.
 */
package com.ss.android.dypay.base.image

import android.graphics.Bitmap

/**
 * The loader of the loading dialog's icons; loads run through BitmapLoadTask / DrawableLoadTask.
 */
class ImageLoader {
    interface LoadCallback {
        fun onLoaded(bitmap: Bitmap?)
    }
}
