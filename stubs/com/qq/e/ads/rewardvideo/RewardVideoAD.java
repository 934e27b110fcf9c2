// Stand-in for the GDT ad SDK's RewardVideoAD (the ad service is not here): a plain reward video that keeps its bid price and bidding results; showing it reports the show to its listener.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    public final String posId;
    private final RewardVideoADListener listener;
    /** The price the ad came with or was bid at; -1 when it has none. */
    public int ecpm = -1;
    public String ecpmLevel = "";
    public boolean shown;
    public Integer winPrice;
    public Integer lossReason;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public int getECPM() {
        return ecpm;
    }

    public String getECPMLevel() {
        return ecpmLevel;
    }

    public void setBidECPM(int price) {
        ecpm = price;
    }

    public boolean isValid() {
        return !shown;
    }

    /**
     * Only marks the ad shown and calls onADShow then onADExpose at once, opening no ad in the
     * activity as the SDK's ad does.
     */
    public void showAD(Activity activity) {
        shown = true;
        if (listener != null) {
            listener.onADShow();
            listener.onADExpose();
        }
    }

    public void sendWinNotification(int price) {
        winPrice = price;
    }

    public void sendLossNotification(int price, int reason, String winnerId) {
        lossReason = reason;
    }

    public Map<String, Object> getExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("pos_id", posId);
        return info;
    }
}
