/*
 * Starts loading the logo image for a LoadingView. A non-empty url is wrapped in a BitmapLoadTask
 * and posted on the main handler, together with a BitmapCallback that puts the result into the
 * logo view.
 */
package com.ss.android.dypay.views

import com.ss.android.dypay.base.image.BitmapLoadTask
import com.ss.android.dypay.base.image.ImageLoader
import com.ss.android.dypay.base.image.MainThreadHolder

internal class ImageLoadRunnable constructor(loadingView: LoadingView, url: String?) : Function0<Unit> {
    val loadingView: com.ss.android.dypay.views.LoadingView = loadingView
    private final val url:   String? = url

    override fun invoke(): Unit {
        val imageLoader: ImageLoader = MainThreadHolder.imageLoader
        var url = this.url
        var onResult = BitmapCallback(this)
        // A null or empty url returns before anything is posted, so the callback never runs.
        if (url == null || url.length == 0) {
            return
        }
        try {
            MainThreadHolder.mainHandler.post(BitmapLoadTask(url, onResult))
        } catch (unused: Throwable) {
            // If posting throws, the callback gets null, which BitmapCallback ignores.
            onResult.invoke(null)
        }
    }
}
