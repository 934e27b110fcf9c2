// Stand-in for the BDConvert SDK's lifecycle callback (the SDK is not here).
package com.bytedance.ads.convert.callback;

public interface BDConvertLifecycleCallback {
    void onInitSuccess();

    void onInitFailure(int errCode, Throwable throwable);

    void onEventSendSuccess(String eventName, String requestId);

    void onEventSendFailure(String eventName, int errorCode, String requestId, Throwable throwable);

    void onOtherError(int errCode, Throwable throwable);
}
