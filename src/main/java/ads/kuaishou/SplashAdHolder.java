/*
 * Holds one BaseKSAd. MultiActionCallable kind 2 reads its llsid.
 */
package ads.kuaishou;

import com.kwad.sdk.api.BaseKSAd;

public class SplashAdHolder {
    public BaseKSAd ad;
}
