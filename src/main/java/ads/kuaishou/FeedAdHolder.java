/*
 * Holds one BaseKSAd. MultiActionCallable kind 1 reads its llsid.
 */
package ads.kuaishou;

import com.kwad.sdk.api.BaseKSAd;

public class FeedAdHolder {
    public BaseKSAd ad;
}
