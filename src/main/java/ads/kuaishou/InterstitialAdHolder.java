/*
 * Keeps one raw Function, so its argument and result types go unchecked at compile time.
 */
package ads.kuaishou;

import java.util.function.Function;

/**
 * A Kuaishou interstitial (native) ad for the mediation: mGMAd is the mediation ad its events go to.
 */
public class InterstitialAdHolder {
    public Function mGMAd;
}
