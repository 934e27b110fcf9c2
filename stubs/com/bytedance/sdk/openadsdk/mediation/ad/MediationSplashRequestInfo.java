// Stand-in for GroMore's MediationSplashRequestInfo (the ad service is not here): the fallback splash network.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationSplashRequestInfo {
    public final String adnName;
    public final String appId;
    public final String codeId;
    public final String extra;

    public MediationSplashRequestInfo(String adnName, String appId, String codeId, String extra) {
        this.adnName = adnName;
        this.appId = appId;
        this.codeId = codeId;
        this.extra = extra;
    }
}
