/*
 * Holds the ad data, its listener and whether it is bound, next to the mediation callback.
 */
package app.gdt.bridge;

/**
 * A loaded GDT native ad (of a type 14 load) for the mediation. The mediation sets its event callback with number 40009.
 */
public final class NativeAdItem extends MediationCallbackTarget {
    public boolean bound;
    public NativeAdCallback listener;
    public com.qq.e.ads.nativ.NativeUnifiedADData adData;
}
