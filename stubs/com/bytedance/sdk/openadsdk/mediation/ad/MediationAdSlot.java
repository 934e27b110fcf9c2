// Stand-in for GroMore's MediationAdSlot (the ad service is not here): the mediation part of a request.
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * The Builder fills one slot that build returns itself; setExtraObject with a repeated key
 * replaces the earlier value.
 */
public class MediationAdSlot {
    public boolean splashPreLoad;
    public boolean muted;
    public MediationSplashRequestInfo splashRequestInfo;
    public final Map<String, Object> extraObject = new HashMap<>();

    public static class Builder {
        private final MediationAdSlot slot = new MediationAdSlot();

        public Builder setSplashPreLoad(boolean preload) {
            slot.splashPreLoad = preload;
            return this;
        }

        public Builder setMediationSplashRequestInfo(MediationSplashRequestInfo info) {
            slot.splashRequestInfo = info;
            return this;
        }

        public Builder setExtraObject(String key, Object value) {
            slot.extraObject.put(key, value);
            return this;
        }

        public Builder setMuted(boolean muted) {
            slot.muted = muted;
            return this;
        }

        public MediationAdSlot build() {
            return slot;
        }
    }
}
