/*
 * Loads a Pangle rewarded video, shows it once, reports the reward and then signals completion.
 * load builds the ad slot from request parameters and starts loading with this object as listener.
 * The load callback schedules a show 1.2 s later, while the cache callback shows at once; showAd
 * lets only the first of these through. Reward data arrives through onRewardVerify, which stores
 * it in fields, or through onRewardArrived, which reads a Bundle, and reportResult sends at most
 * one RewardResult. onError and onAdClose end the run through finishAd, which runs finishCallback
 * once.
 */
package ads.pangle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import adplugin.BaseAdPlugin;

import reward.RewardResult;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RewardVideoLoader extends BaseAdPlugin implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final FinishCallback finishCallback;
    /**
     * Set by the first showAd call that passes its other checks, and it blocks every later show
     * attempt.
     */
    public final AtomicBoolean rewardRequested = new AtomicBoolean(false);
    /**
     * Set by finishAd; once it is true, showAd and the show task do nothing.
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public TTRewardVideoAd rewardVideoAd;
    public String customData = "DemoApp";
    public String userId = "";
    public RewardVideoLoader(FinishCallback finishCallback) { this.finishCallback = finishCallback; }

    @Override
    public final void load(Map parameters) {
        // Each parameter falls back to a default when the map is null, the key is absent or the
        // value has the wrong type. Blank strings count as absent, so a customData of "  " becomes
        // "DemoApp".
        Object value = parameters == null ? null : parameters.get("customData");
        this.customData = value instanceof String && !((String) value).trim().isEmpty() ? ((String) value).trim() : "DemoApp";
        value = parameters == null ? null : parameters.get("userId");
        this.userId = value instanceof String && !((String) value).trim().isEmpty() ? ((String) value).trim() : "";
        value = parameters == null ? null : parameters.get("orientation");
        // Any Number is accepted and truncated to an int, so 2.7 becomes 2. The default is 1.
        int orientation = value instanceof Number ? ((Number) value).intValue() : 1;
        value = parameters == null ? null : parameters.get("isMuted");
        boolean isMuted = value instanceof Boolean ? (Boolean) value : false;
        com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot mediationAdSlot = new com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot.Builder().setMuted(isMuted).setExtraObject("gromoreExtra", customData).setExtraObject("show_adn_load_error_detail", Boolean.TRUE).build();
        this.adSlot = new com.bytedance.sdk.openadsdk.AdSlot.Builder().setCodeId(posId).setUserID(userId).setOrientation(orientation).setMediationAdSlot(mediationAdSlot).build();
        Log.i("DemoAppRewardVideo", "load requested posId=" + posId);
        ttAdNative.loadRewardVideoAd(adSlot, this);
    }

    public final void finishAd() {
        // Clearing the handler drops a pending delayed show, so it cannot fire after the run has
        // ended.
        mainHandler.removeCallbacksAndMessages(null);
        // compareAndSet makes the callback run at most once, even when onError and onAdClose both
        // arrive.
        if (closed.compareAndSet(false, true) && finishCallback != null) finishCallback.run();
    }

    public final void showAd(TTRewardVideoAd ad) {
        // The checks short-circuit, so rewardRequested is set only when the ad, the activity and
        // the open state allow a show. A null activity therefore still leaves a later attempt
        // possible.
        if (ad == null || activity == null || closed.get() || !rewardRequested.compareAndSet(false, true)) return;
        // Cancels the 1.2 s fallback show now that this call is showing the ad.
        mainHandler.removeCallbacksAndMessages(null);
        activity.runOnUiThread(new RewardVideoTask(this, ad, 0));
    }

    @Override
    public final void onError(int code, String message) {
        Log.e("DemoAppRewardVideo", "load failed posId=" + posId + " code=" + code + " message=" + message);
        reportError(code, message == null ? "" : message);
        finishAd();
    }

    @Override
    public final void onRewardVideoCached() {
        Log.i("DemoAppRewardVideo", "cached posId=" + posId);
        // This variant reuses the ad stored by onRewardVideoAdLoad. If no ad is stored yet, showAd
        // returns because the ad is null.
        showAd(rewardVideoAd);
    }

    @Override
    public final void onRewardVideoCached(TTRewardVideoAd ad) {
        Log.i("DemoAppRewardVideo", "cached with ad posId=" + posId);
        rewardVideoAd = ad;
        // Registers this object for play, close and reward callbacks before the ad is shown.
        ad.setRewardAdInteractionListener(this);
        showAd(ad);
    }

    @Override
    public final void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Log.i("DemoAppRewardVideo", "loaded posId=" + posId);
        rewardVideoAd = ad;
        ad.setRewardAdInteractionListener(this);
        trackEvent("onAdLoaded");
        // Shows the ad after 1.2 s even if no cache callback has come yet
        mainHandler.postDelayed(new RewardVideoTask(this, ad, 1), 1200L);
    }

    @Override
    public final void onAdShow() {
        trackEvent("onAdExposure");
        // Hands the ad's mediation manager to bindManager once the ad is visible.
        if (rewardVideoAd != null) bindManager(rewardVideoAd.getMediationManager());
    }
    @Override
    public final void onAdVideoBarClick() { trackEvent("onAdClicked"); }
    @Override
    public final void onAdClose() {
        // Close reports a result only after onRewardVerify has run, using reward type 0 and the
        // stored values. If onRewardArrived has already reported, reportResult ignores this call.
        if (rewardVerified) reportResult(rewardValid, 0, rewardAmount, rewardName, errorCode, errorMsg, customData);
        trackEvent("onAdClosed");
        // Dropping the ad makes a later no-argument cache callback a no-op.
        rewardVideoAd = null;
        finishAd();
    }

    @Override
    public final void onVideoComplete() { trackEvent("onAdComplete"); }
    @Override
    public final void onSkippedVideo() { trackEvent("onAdSkip"); }
    @Override
    public final void onVideoError() { reportError(-1, "Rewarded video playback failed"); }

    @Override
    public final void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        // Starts from the values stored by onRewardVerify and lets Bundle keys override them; a
        // missing key keeps the stored value.
        int amount = rewardAmount;
        String name = rewardName;
        int errorCode = this.errorCode;
        String errorMsg = this.errorMsg;
        String customData = this.customData;
        if (extraInfo != null) {
            amount = extraInfo.getInt("reward_amount", amount);
            name = extraInfo.getString("reward_name", name);
            errorCode = extraInfo.getInt("errorCode", errorCode);
            errorMsg = extraInfo.getString("errorMsg", errorMsg);
            customData = extraInfo.getString("reward_custom_data", customData);
        }
        reportResult(isRewardValid, rewardType, amount, name, errorCode, errorMsg, customData);
    }

    @Override
    public final void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        // Only stores the data; the result is sent later by onAdClose or onRewardArrived.
        rewardVerified = true;
        rewardValid = rewardVerify;
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName == null ? "" : rewardName;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg == null ? "" : errorMsg;
    }

    public String rewardName = "";
    public String errorMsg = "";
    /**
     * Guards reportResult so this loader sends a single RewardResult.
     */
    public final java.util.concurrent.atomic.AtomicBoolean resultReported = new AtomicBoolean(false);
    public boolean rewardVerified;
    public boolean rewardValid;
    public int rewardAmount;
    public int errorCode;

    // Reports the reward result only once
    public final void reportResult(boolean isRewardValid, int rewardType, int rewardAmount, String rewardName, int errorCode, String errorMsg, String customData) {
        if (!resultReported.compareAndSet(false, true)) return;
        // A null name or message becomes an empty string, and a null customData falls back to the
        // one read in load.
        report(new RewardResult(posId, rewardType, isRewardValid, rewardAmount, rewardName == null ? "" : rewardName, errorCode, errorMsg == null ? "" : errorMsg, customData == null ? this.customData : customData, userId));
    }
}
