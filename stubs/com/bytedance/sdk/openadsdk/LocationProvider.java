// Stand-in for Pangle/GroMore's LocationProvider (the ad service is not here): where the app says the device is.
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
    double getLatitude();

    double getLongitude();
}
