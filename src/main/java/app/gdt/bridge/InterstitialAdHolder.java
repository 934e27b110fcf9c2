/*
 * Groups a loader's load callback, the state handed to the mediation and the raw ad object.
 */
package app.gdt.bridge;

import java.util.function.Function;

/**
 * The GDT interstitial ADN loader: callback is the mediation's load callback.
 */
public final class InterstitialAdHolder {
    public Function callback;
    public InterstitialAdState adState;
    public Object ad;
}
