// Stand-in for the GDT ad SDK's UnifiedBannerView (the ad service is not here): a plain banner view that keeps its price, bidding results and destroyed state.
package com.qq.e.ads.banner2;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class UnifiedBannerView extends FrameLayout {
    public final String posId;
    /** The price the ad came with; -1 when it has none. */
    public int ecpm = -1;
    public String ecpmLevel = "";
    public boolean destroyed;
    public Integer winPrice;
    public Integer lossReason;

    /**
     * The listener is dropped and nothing loads, so no callback ever comes, unlike GDT's banner.
     */
    public UnifiedBannerView(Context context, String posId, UnifiedBannerADListener listener) {
        super(context);
        this.posId = posId;
    }

    public int getECPM() {
        return ecpm;
    }

    public String getECPMLevel() {
        return ecpmLevel;
    }

    public boolean isValid() {
        return !destroyed;
    }

    public void destroy() {
        destroyed = true;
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
