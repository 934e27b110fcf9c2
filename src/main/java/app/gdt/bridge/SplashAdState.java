/*
 * Adds the raw ad, a link back to the holder that loaded it, and a kind fixed at construction.
 */
package app.gdt.bridge;

/**
 * A loaded GDT splash for the mediation (kind 1), or the state of a native load (kind 14 target). The mediation sets its event callback with number 40009.
 */
public final class SplashAdState extends MediationCallbackTarget {
    public Object ad;
    public SplashAdHolder owner;

    public final int kind;

    public SplashAdState(int kind) {
        this.kind = kind;
    }
}
