// Stand-in for the Kuaishou ad SDK's KsRewardVideoAd (the ad service is not here).
package com.kwad.sdk.api;

public interface KsRewardVideoAd extends BaseKSAd {
    boolean isAdEnable();
}
