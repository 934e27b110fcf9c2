/*
 * Has the same fields as InterstitialAdHolder: the load callback, the state given to the mediation
 * and the raw ad.
 */
package app.gdt.bridge;

import java.util.function.Function;

/**
 * The GDT full-screen video interstitial ADN loader: callback is the mediation's load callback.
 */
public final class InterstitialVideoState {
    public Function callback;
    public InterstitialAdState adState;
    public Object ad;
}
