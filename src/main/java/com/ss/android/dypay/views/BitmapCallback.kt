/*
 * Delivers a loaded bitmap to the logo view of the LoadingView held by its ImageLoadRunnable. A
 * null bitmap, which is what arrives when posting the load fails, leaves the view unchanged.
 */
package com.ss.android.dypay.views

import android.graphics.Bitmap

internal class BitmapCallback constructor(imageLoadRunnable: ImageLoadRunnable) : Function1<Bitmap?, Unit> {
    private final val owner: com.ss.android.dypay.views.ImageLoadRunnable = imageLoadRunnable


    override fun invoke(bitmap : Bitmap?): Unit {
        if (bitmap != null) {
            var imageView = this.owner.loadingView.logoView
            if (imageView != null) {
                imageView.setImageBitmap(bitmap)
            }
        }
    }
}
