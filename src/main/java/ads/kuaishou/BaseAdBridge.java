/*
 * Holds one BaseKSAd. MultiActionCallable kind 4 reads its llsid.
 */
package ads.kuaishou;

import com.kwad.sdk.api.BaseKSAd;

public class BaseAdBridge {
    public BaseKSAd ad;
}
