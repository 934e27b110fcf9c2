/*
 * Carries the loaded ad alongside the callback that the base class receives.
 */
package app.gdt.bridge;

/**
 * A loaded GDT interstitial for the mediation: kind 0 is a full-screen video, 1 a plain interstitial. The mediation sets its event callback with number 40009.
 */
public final class InterstitialAdState extends MediationCallbackTarget {
    public Object ad;

    /**
     * Fixed at construction; only 0 and 1 have a described meaning.
     */
    public final int kind;

    public InterstitialAdState(int kind) {
        this.kind = kind;
    }
}
