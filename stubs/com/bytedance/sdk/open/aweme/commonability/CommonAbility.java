// Stand-in for the Douyin OpenSDK's CommonAbility request (the SDK is not here).
package com.bytedance.sdk.open.aweme.commonability;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;

public class CommonAbility {
    public static int supportApi(int commonType) {
        return commonType;
    }

    public static class Request extends BaseReq {
        public int commonType;
        public int requireApi;
        public String mState;
        public String data;
    }
}
