// Stand-in for Pangle's TTFeedAd (the ad service is not here): a plain loaded feed ad.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd {
}
