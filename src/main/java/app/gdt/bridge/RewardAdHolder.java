/*
 * Links the SDK's RewardVideoAD with its GdtAdFunction state and the mediation load callback.
 */
package app.gdt.bridge;

import java.util.function.Function;

/**
 * The GDT reward video ADN loader: adState is the loaded ad handed to the mediation, and callback is the mediation's load callback.
 */
public final class RewardAdHolder {
    public Function callback;
    public GdtAdFunction adState;
    public com.qq.e.ads.rewardvideo.RewardVideoAD ad;
}
