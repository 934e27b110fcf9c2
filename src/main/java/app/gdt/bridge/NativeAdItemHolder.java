/*
 * Has the same fields as NativeAdItem, but its listener is the NativeAdListener subclass.
 */
package app.gdt.bridge;

/**
 * A loaded GDT native ad (of a NativeAdLoader) for the mediation. The mediation sets its event callback with number 40009.
 */
public final class NativeAdItemHolder extends MediationCallbackTarget {
    public boolean bound;
    public NativeAdListener listener;
    public com.qq.e.ads.nativ.NativeUnifiedADData adData;
}
