/*
 * Runnable with two modes. Kind 0 shows a loaded rewarded video on the UI thread, and any other
 * kind retries the loader's showAd as the delayed fallback. The show path skips a loader that has
 * already closed. If showing throws, it reports the error and finishes the loader.
 */
package ads.pangle;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public final class RewardVideoTask implements Runnable {
    public final int kind;
    public final RewardVideoLoader owner;
    public final TTRewardVideoAd ad;
    public RewardVideoTask(RewardVideoLoader owner, TTRewardVideoAd ad, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                TTRewardVideoAd ad = this.ad;
                RewardVideoLoader adapter = owner;
                // Checks closed again because the loader may have finished between posting this
                // task and running it.
                if (adapter.closed.get()) return;
                try {
                    Log.i("DemoAppRewardVideo", "show posId=" + adapter.posId);
                    ad.showRewardVideoAd(adapter.activity);
                    adapter.trackEvent("onAdPresent");
                } catch (Throwable error) {
                    Log.e("DemoAppRewardVideo", "show failed posId=" + adapter.posId, error);
                    adapter.reportError(-1, error.getMessage() == null ? "Rewarded video show failed" : error.getMessage());
                    adapter.finishAd();
                }
            }
            return;
            // Goes through showAd so the one-show guard and the closed check still apply.
            default: this.owner.showAd(this.ad);
        }
        
    }
}
