/*
 * Receives the result of a drawable load for a LoadingView. An animated image is placed in the
 * logo view and started; anything else runs the fallback instead.
 */
package com.ss.android.dypay.views

import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable

internal class AnimatedDrawableCallback constructor(loadingView: LoadingView, fallback: Function0<Unit>) : Function1<Drawable?, Unit> {
    private val fallback:    Function0<Unit> = fallback
    private val loadingView: com.ss.android.dypay.views.LoadingView = loadingView

    override fun invoke(drawable : Drawable?): Unit {
        // A null drawable and a static drawable both go to the fallback. start() runs even when
        // logoView is null, so the animation plays without being shown.
        if (drawable == null || drawable !is AnimatedImageDrawable) {
            fallback()
        } else {
            var imageView = this.loadingView.logoView
            if (imageView != null) {
                imageView.setImageDrawable(drawable)
            }
            drawable.start()
        }
    }
}
