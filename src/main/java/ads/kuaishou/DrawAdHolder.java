/*
 * Holds one BaseKSAd. MultiActionCallable kind 3 reads its llsid.
 */
package ads.kuaishou;

import com.kwad.sdk.api.BaseKSAd;

public class DrawAdHolder {
    public BaseKSAd ad;
}
