// Stand-in for the BDConvert SDK's config (the SDK is not here): the setters keep what they are given.
package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;

/**
 * Setters only record their value and return this; autoSendLaunchEvent starts true, the other
 * flags false and the callback null.
 */
public class BDConvertConfig {
    public boolean autoSendLaunchEvent = true;
    public boolean enableLog;
    public boolean playSessionEnable;
    public boolean enableOAID;
    public boolean enableIPFetch;
    private BDConvertLifecycleCallback lifecycleCallback;

    public BDConvertConfig setAutoSendLaunchEvent(boolean value) {
        autoSendLaunchEvent = value;
        return this;
    }

    public BDConvertConfig setEnableLog(boolean value) {
        enableLog = value;
        return this;
    }

    public BDConvertConfig setPlaySessionEnable(boolean value) {
        playSessionEnable = value;
        return this;
    }

    public BDConvertConfig setEnableOAID(boolean value) {
        enableOAID = value;
        return this;
    }

    public BDConvertConfig setEnableIPFetch(boolean value) {
        enableIPFetch = value;
        return this;
    }

    public BDConvertConfig setLifecycleCallback(BDConvertLifecycleCallback callback) {
        lifecycleCallback = callback;
        return this;
    }

    public BDConvertLifecycleCallback getLifecycleCallback() {
        return lifecycleCallback;
    }
}
