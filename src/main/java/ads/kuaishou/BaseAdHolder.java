/*
 * Holds one BaseKSAd. MultiActionCallable kind 0 reads its llsid.
 */
package ads.kuaishou;

import com.kwad.sdk.api.BaseKSAd;

public class BaseAdHolder {
    public BaseKSAd ad;
}
