// Stand-in for the Kuaishou ad SDK's BaseKSAd (the ad service is not here): an ad's extra media info.
package com.kwad.sdk.api;

import java.util.Map;

public interface BaseKSAd {
    Map<String, Object> getMediaExtraInfo();
}
