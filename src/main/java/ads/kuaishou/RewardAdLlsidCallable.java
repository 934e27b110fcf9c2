/*
 * Wraps a query on a holder's reward video ad as a Callable. The ad is read from the holder each
 * time call runs, so the answer reflects the holder's ad at that moment, not at construction.
 */
package ads.kuaishou;

import com.kwad.sdk.api.BaseKSAd;
import com.kwad.sdk.api.KsRewardVideoAd;

import java.util.concurrent.Callable;

/**
 * Kind 0 reports whether the reward ad is usable (2) or not (4); any other kind returns the ad's llsid.
 */
public final class RewardAdLlsidCallable implements Callable {
    public final int kind;
    public final RewardAdHolder holder;

    public RewardAdLlsidCallable(RewardAdHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (kind) {
            case 0: {
                RewardAdHolder rewardAdHolder = holder;
                KsRewardVideoAd rewardVideoAd = rewardAdHolder.ad;
                boolean enabled = false;
                // A null ad counts as unusable, so a holder with no ad yields 4 instead of
                // throwing.
                if (rewardVideoAd != null && rewardVideoAd.isAdEnable()) {
                    enabled = true;
                }
                return enabled ? 2 : 4;
            }
            default: {
                RewardAdHolder rewardAdHolder = holder;
                Object result = null;
                try {
                    BaseKSAd baseKSAd = rewardAdHolder.ad;
                    // A null ad, a missing llsid key, or any throwable from the lookup (including
                    // a null extra-info map) leaves the result null.
                    Object llsid = baseKSAd == null ? null : baseKSAd.getMediaExtraInfo().get("llsid");
                    if (llsid != null) {
                        result = llsid.toString();
                    }
                } catch (Throwable ignored) {
                }
                return result;
            }
        }
    }
}
