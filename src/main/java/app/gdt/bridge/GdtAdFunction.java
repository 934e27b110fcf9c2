/*
 * Answers mediation requests for one GDT ad by request code: kind 0 treats the shared ad field as
 * a UnifiedBannerView, and every other kind treats it as a RewardVideoAD. The mediation layer
 * stores the ad object in the public ad field, then calls applyFunction with a code and a
 * SparseArray of arguments. Each branch null-checks the ad before using it, so calls made before
 * the ad is set get defaults (-1 eCPM, empty level, not valid). The callback field is filled by
 * code 40009 and kept on the object, while codes a kind does not handle, and codes that only
 * perform an action, return null.
 */
package app.gdt.bridge;

import android.app.Activity;
import android.util.SparseArray;

import bidding.LossReasonParser;
import logging.AdLog;

import com.bytedance.msdk.adapter.gdt.base.proto.AdnAdapterBaseFunction;
import com.bytedance.msdk.adapter.gdt.base.utils.MediationValueUtil;
import com.czhj.sdk.common.b;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.util.Map;
import java.util.function.Function;

/**
 * Bridges mediation calls to a GDT ad: kind 0 wraps a {@link UnifiedBannerView},
 * any other kind wraps a {@link RewardVideoAD}.
 */
public final class GdtAdFunction extends AdnAdapterBaseFunction {
    /**
     * Built from argument key 50009 on code 40009 via MediationValueUtil.covertToFunction, and
     * replaced on every such call.
     */
    public Function callback;
    /**
     * Must hold a UnifiedBannerView when kind is 0 and a RewardVideoAD otherwise, or the casts in
     * applyFunction throw ClassCastException; null is allowed and makes every branch fall back to
     * its default.
     */
    public Object ad;
    /**
     * Fixed at construction; picks which switch branch applyFunction and get take.
     */
    public final int kind;

    public GdtAdFunction(int kind) {
        this.kind = kind;
    }

    /**
     * Dispatches first on kind, then on the request code; arguments are read from adapterData by
     * key (50007, 50008, 50009, 50010), so the caller must put each value under the key its code
     * expects.
     */
    @Override
    public final Object applyFunction(int number, SparseArray adapterData, Class tClass) {
        switch (kind) {
            case 0:
                // Casting null yields null, so an unset ad reaches the null checks below instead
                // of failing here.
                UnifiedBannerView unifiedBannerView = (UnifiedBannerView) ad;
                if (number == 40003) {
                    // Stays -1 when there is no ad, so the caller gets -1 rather than an
                    // exception.
                    int ecpm = -1;
                    if (unifiedBannerView != null) {
                        ecpm = unifiedBannerView.getECPM();
                    }
                    return b.f(ecpm, ecpm, "getECPM ecpm = ");
                } else if (number == 40004) {
                    String ecpmLevel = "";
                    if (unifiedBannerView != null) {
                        ecpmLevel = unifiedBannerView.getECPMLevel();
                    }
                    b.t("getECPMLevel level = ", ecpmLevel);
                    return ecpmLevel;
                } else if (number == 40009) {
                    // Only stores the function; control falls through to return null.
                    callback = MediationValueUtil.covertToFunction(MediationValueUtil.objectValue(adapterData.get(50009), Object.class, null));
                } else if (number == 40010) {
                    boolean isVaild = false;
                    if (unifiedBannerView != null) {
                        isVaild = unifiedBannerView.isValid();
                    }
                    b.s("isValid  flag  = ", isVaild);
                    return isVaild;
                } else if (number == 40011) {
                    // onDestroy
                    AdLog.log("onDestroy");
                    // The ad field is left set here, whereas the reward branch clears it on the
                    // same code.
                    if (unifiedBannerView != null) {
                        unifiedBannerView.destroy();
                    }
                } else if (number == 40013) {
                    // Reads key 50007 as an Integer with 0 passed as the fallback and hands it to
                    // sendWinNotification unchanged.
                    int ecpm = MediationValueUtil.objectValue(adapterData.get(50007), Integer.class, 0);
                    AdLog.log("sendWinNotification  ecpm  = " + ecpm);
                    if (unifiedBannerView != null) {
                        unifiedBannerView.sendWinNotification(ecpm);
                    }
                } else if (number == 40014) {
                    Map map = MediationValueUtil.objectValue(adapterData.get(50010), Map.class, null);
                    b.x("sendLossNotification  map  = ", map);
                    // Nothing is sent when either the map or the ad is missing.
                    if (map != null && unifiedBannerView != null) {
                        int loseReason = LossReasonParser.parse(map.get("bidding_lose_reason"));
                        // Only a positive parsed reason is reported; a parse result of 0 or -1
                        // sends nothing, and when sent, the first argument is 0 and the third is
                        // null.
                        if (loseReason > 0) {
                            unifiedBannerView.sendLossNotification(0, loseReason, null);
                        }
                    }
                } else if (number == 40015) {
                    Map<String, Object> extraInfo = null;
                    if (unifiedBannerView != null) {
                        extraInfo = unifiedBannerView.getExtraInfo();
                    }
                    b.x("getExtraInfo  map  = ", extraInfo);
                    return extraInfo;
                } else if (number == 40035) {
                    // hands back the wrapped banner view itself
                    return unifiedBannerView;
                }
                // Reached by the action-only codes and by any unlisted code, including 40007 and
                // 40008, which only the reward branch handles.
                return null;
            default:
                // Follows the same contract as the banner branch, plus setting the bid eCPM,
                // showing the ad and reporting whether it was destroyed.
                RewardVideoAD rewardVideoAD = (RewardVideoAD) ad;
                if (number == 40003) {
                    int ecpm = -1;
                    if (rewardVideoAD != null) {
                        ecpm = rewardVideoAD.getECPM();
                    }
                    return b.f(ecpm, ecpm, "getECPM ecpm = ");
                } else if (number == 40004) {
                    String ecpmLevel = "";
                    if (rewardVideoAD != null) {
                        ecpmLevel = rewardVideoAD.getECPMLevel();
                    }
                    b.t("getECPMLevel level = ", ecpmLevel);
                    return ecpmLevel;
                } else if (number == 40007) {
                    // Without an ad the bid value is not even read from adapterData.
                    if (rewardVideoAD != null) {
                        int ecpm = MediationValueUtil.objectValue(adapterData.get(50007), Integer.class, 0);
                        AdLog.log("setBidECPM ecpm = " + ecpm);
                        rewardVideoAD.setBidECPM(ecpm);
                    }
                } else if (number == 40008) {
                    Activity activity = MediationValueUtil.objectValue(adapterData.get(50008), Activity.class, null);
                    // Showing needs both the ad and an Activity from key 50008; if either is
                    // missing, nothing is shown and null is returned.
                    if (rewardVideoAD != null && activity != null) {
                        // showAD
                        AdLog.log("showAD  activity  = " + activity);
                        rewardVideoAD.showAD(activity);
                    }
                } else if (number == 40009) {
                    callback = MediationValueUtil.covertToFunction(MediationValueUtil.objectValue(adapterData.get(50009), Object.class, null));
                } else if (number == 40010) {
                    boolean isVaild = false;
                    if (rewardVideoAD != null) {
                        isVaild = rewardVideoAD.isValid();
                    }
                    b.s("isValid  flag  = ", isVaild);
                    return isVaild;
                } else if (number == 40011) {
                    // OnDestroy
                    AdLog.log("onDestroy");
                    // Destroy here only drops the reference, which is what makes code 40012 report
                    // true afterwards.
                    if (rewardVideoAD != null) {
                        ad = null;
                    }
                } else if (number == 40012) {
                    // True whenever ad is null, whether it was never set or was cleared by 40011;
                    // for example, 40011 on a set ad followed by 40012 returns true.
                    boolean hasDestroy = rewardVideoAD == null;
                    b.s("hasDestroy  flag  = ", hasDestroy);
                    return hasDestroy;
                } else if (number == 40013) {
                    int ecpm = MediationValueUtil.objectValue(adapterData.get(50007), Integer.class, 0);
                    AdLog.log("sendWinNotification  ecpm  = " + ecpm);
                    if (rewardVideoAD != null) {
                        rewardVideoAD.sendWinNotification(ecpm);
                    }
                } else if (number == 40014) {
                    Map map = MediationValueUtil.objectValue(adapterData.get(50010), Map.class, null);
                    b.x("sendLossNotification  map  = ", map);
                    if (map != null && rewardVideoAD != null) {
                        int loseReason = LossReasonParser.parse(map.get("bidding_lose_reason"));
                        // Same rule as the banner branch: the reason must be above 0 to be
                        // reported.
                        if (loseReason > 0) {
                            rewardVideoAD.sendLossNotification(0, loseReason, null);
                        }
                    }
                } else if (number == 40015) {
                    Map<String, Object> extraInfo = null;
                    if (rewardVideoAD != null) {
                        extraInfo = rewardVideoAD.getExtraInfo();
                    }
                    b.x("getExtraInfo  map  = ", extraInfo);
                    return extraInfo;
                }
                return null;
        }
    }

    /**
     * Returns null for both kinds, so this object exposes no data through get.
     */
    @Override
    public final SparseArray get() {
        switch (kind) {
            case 0:
                return null;
            default:
                return null;
        }
    }
}
