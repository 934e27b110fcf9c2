/*
 * Holds one BaseKSAd. MultiActionCallable kind 5 reads its llsid.
 */
package ads.kuaishou;

import com.kwad.sdk.api.BaseKSAd;

public class NativeAdHolder {
    public BaseKSAd ad;
}
