/*
 * Holds one reward video ad in a public field that stays null until set.
 */
package ads.kuaishou;

import com.kwad.sdk.api.KsRewardVideoAd;

public class RewardAdHolder {
    public KsRewardVideoAd ad;
}
