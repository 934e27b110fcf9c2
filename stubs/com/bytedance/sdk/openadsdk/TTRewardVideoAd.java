// Stand-in for Pangle's TTRewardVideoAd (the ad service is not here): a plain reward video; showing it
// starts playback, which reports the show to its interaction listener and, once the video's length has
// passed on the main looper, its end as for a viewer who watches it through: completion, the reward
// (with no extra info) and the close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);
    }

    public static final long DURATION_MS = 15000;

    private final MediationBaseManager mediationManager = new MediationBaseManager();
    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike Pangle, no player opens, and the activity is only checked for null. The end always
     * comes after a fixed 15 seconds, never as a skip, an error or onRewardVerify.
     */
    public void showRewardVideoAd(Activity activity) {
        if (activity == null) throw new IllegalArgumentException("activity is null");
        if (listener == null) return;
        listener.onAdShow();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            listener.onVideoComplete();
            listener.onRewardArrived(true, 0, null);
            listener.onAdClose();
        }, DURATION_MS);
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }
}
