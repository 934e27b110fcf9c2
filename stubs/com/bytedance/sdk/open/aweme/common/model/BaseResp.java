// Stand-in for the Douyin OpenSDK's BaseResp (the SDK is not here): an error code and message;
// 0 is success and -2 a cancel.
package com.bytedance.sdk.open.aweme.common.model;

public class BaseResp {
    public int errorCode;
    public String errorMsg;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isCancel() {
        return errorCode == -2;
    }
}
