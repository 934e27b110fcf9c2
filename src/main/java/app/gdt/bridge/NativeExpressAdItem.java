/*
 * Holds the express ad view and a destroyed flag next to the mediation callback.
 */
package app.gdt.bridge;

/**
 * A loaded GDT express ad for the mediation. The mediation sets its event callback with number 40009.
 */
public final class NativeExpressAdItem extends MediationCallbackTarget {
    public boolean destroyed;
    public com.qq.e.ads.nativ.NativeExpressADView expressADView;
}
