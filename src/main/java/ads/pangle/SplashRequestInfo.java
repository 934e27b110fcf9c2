/*
 * MediationSplashRequestInfo subclass; its constructor passes platform, app id, slot name and
 * extra info unchanged to the base class.
 */
package ads.pangle;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;

public final class SplashRequestInfo extends MediationSplashRequestInfo {
    public SplashRequestInfo(String platform, String appId, String slotName, String extraInfo) { super(platform, appId, slotName, extraInfo); }
}
