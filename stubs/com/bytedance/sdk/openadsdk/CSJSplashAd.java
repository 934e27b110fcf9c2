// Stand-in for Pangle's CSJSplashAd (the ad service is not here): a plain splash ad whose view reports
// its show when it is placed in a parent; once its countdown has passed on the main looper, it reports
// its close with the countdown's close type.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public static final long COUNTDOWN_MS = 5000;
    public static final int CLOSE_TYPE_COUNTDOWN_OVER = 2;

    private final View splashView;
    private SplashAdListener listener;

    public CSJSplashAd(Context context) {
        // Unlike Pangle's splash ad, this view draws nothing and never reports a click. Each time
        // it is attached, it closes by itself after a fixed 5 seconds.
        splashView = new View(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (listener == null) return;
                listener.onSplashAdShow(CSJSplashAd.this);
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> listener.onSplashAdClose(CSJSplashAd.this, CLOSE_TYPE_COUNTDOWN_OVER), COUNTDOWN_MS);
            }
        };
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }
}
