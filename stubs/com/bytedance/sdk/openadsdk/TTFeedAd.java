// Stand-in for Pangle's TTFeedAd (the ad service is not here): a plain loaded feed ad.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd {
    public final String codeId;

    public TTFeedAd(String codeId) {
        this.codeId = codeId;
    }
}
