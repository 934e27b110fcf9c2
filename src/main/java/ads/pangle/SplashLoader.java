/*
 * Starts a Pangle splash ad load sized to the full screen, with logo, timeout and preload taken
 * from the request parameters. This object is the load listener. The mediation slot carries a
 * SplashRequestInfo built from the constructor's app id, slot name and extra info.
 */
package ads.pangle;

import eltatra.SplashLoaderBase;

import java.util.Map;

public final class SplashLoader extends SplashLoaderBase {
    public final String appId;
    public final String slotName;
    public final String extraInfo;
    public SplashLoader(String appId, String slotName, String extraInfo) {
        this.appId = appId;
        this.slotName = slotName;
        this.extraInfo = extraInfo;
    }

    @Override
    public final void load(Map parameters) {
        // parameters must not be null. logo is kept only when it is a String.
        Object value = parameters.get("logo");
        this.logo = value instanceof String ? (String) value : null;
        value = parameters.get("timeout");
        // timeout is in seconds and defaults to 3.5. preload is true only for a Boolean true.
        this.timeout = value instanceof Number ? ((Number) value).doubleValue() : 3.5d;
        value = parameters.get("preload");
        this.preload = value instanceof Boolean && ((Boolean) value).booleanValue();
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel sizes are floored at 1 and a non-positive density is treated as 1, so the dp
        // division below never divides by zero.
        int displayWidth = Math.max(1, metrics.widthPixels);
        int displayHeight = Math.max(1, metrics.heightPixels);
        float density = metrics.density > 0.0f ? metrics.density : 1.0f;
        // The express size is in dp: a 1080x2340 screen at density 3 gives 360x780, while the
        // image size stays in pixels.
        float slotWidth = displayWidth / density;
        float slotHeight = displayHeight / density;
        SplashRequestInfo requestInfo = new SplashRequestInfo("pangle", appId, slotName, extraInfo);
        com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot mediationAdSlot = new com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot.Builder().setSplashPreLoad(preload).setMediationSplashRequestInfo(requestInfo).setExtraObject("show_adn_load_error_detail", Boolean.TRUE).build();
        com.bytedance.sdk.openadsdk.AdSlot adSlot = new com.bytedance.sdk.openadsdk.AdSlot.Builder().setCodeId(posId).setExpressViewAcceptedSize(slotWidth, slotHeight).setImageAcceptedSize(displayWidth, displayHeight).setMediationAdSlot(mediationAdSlot).build();
        // Timeout in milliseconds, kept between 3.5 s and 5 s
        int timeoutMillis = Math.max(3500, Math.min(5000, (int) (timeout * 1000.0d)));
        // For example, a timeout of 2 gives 3500 ms, 4.2 gives 4200 ms and 10 gives 5000 ms.
        ttAdNative.loadSplashAd(adSlot, this, timeoutMillis);
    }

    
}
