// Stand-in for Pangle's TTDrawFeedAd (the ad service is not here): a plain loaded draw (full-screen video) feed ad.
package com.bytedance.sdk.openadsdk;

public class TTDrawFeedAd extends TTFeedAd {
}
