package eltatra;

import android.view.ViewGroup;

import adplugin.BaseAdPlugin;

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
        if (destroyed || activity == null) return;
        ad.setSplashAdListener(this);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(ad.getSplashView(), new ViewGroup.LayoutParams(-1, -1));
        trackEvent("onAdPresent");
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
        if (ad.getSplashView().getParent() instanceof ViewGroup) {
            ((ViewGroup) ad.getSplashView().getParent()).removeView(ad.getSplashView());
        }
        trackEvent("onAdClosed");
    }
}
