/*
 * Turns the splash SDK's load, render, show, click and close callbacks into plugin events through
 * trackEvent and reportError. After a successful render it becomes the ad's own listener, stacks a
 * full-size container on android.R.id.content and posts a MultiActionRunnable with the splash view
 * to the UI thread. Closing detaches that container again.
 */
package eltatra;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import adplugin.BaseAdPlugin;
import app.runtime.MultiActionRunnable;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * Splash loader base: a rendered splash is shown over the activity's content; load, render, show,
 * click and close are reported.
 */
public abstract class SplashLoaderBase extends BaseAdPlugin implements TTAdNative.CSJSplashAdListener, CSJSplashAd.SplashAdListener {
    public String logo;
    public double timeout;
    public boolean preload;

    @Override
    public void onSplashLoadSuccess(CSJSplashAd ad) {
        trackEvent("onAdLoaded");
    }

    @Override
    public void onSplashLoadFail(CSJAdError error) {
        reportError(error.getCode(), error.getMsg());
    }

    @Override
    public void onSplashRenderSuccess(CSJSplashAd ad) {
        // A render that arrives after destroy or without an activity is ignored, so no container
        // is added and this method does not register for the ad's show, click and close callbacks.
        if (destroyed || activity == null) return;
        ad.setSplashAdListener(this);
        // The splash gets a container of its own over the content, as the ad view branch empties
        // the container it places the view in.
        container = new FrameLayout(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.runOnUiThread(new MultiActionRunnable(29, this, ad.getSplashView()));
    }

    @Override
    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
        reportError(error.getCode(), error.getMsg());
    }

    @Override
    public void onSplashAdShow(CSJSplashAd ad) {
        trackEvent("onAdExposure");
    }

    @Override
    public void onSplashAdClick(CSJSplashAd ad) {
        trackEvent("onAdClicked");
    }

    @Override
    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
        // The container is removed only while it still has a ViewGroup parent, so a repeated close
        // only reports onAdClosed again.
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        trackEvent("onAdClosed");
    }
}
