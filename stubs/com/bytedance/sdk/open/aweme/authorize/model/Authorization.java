// Stand-in for the Douyin OpenSDK's Authorization request and response (the SDK is not here).
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static class Request extends BaseReq {
        public String clientKey;
        public String scope;
        public String state;
        public boolean isSupportLite;
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;
    }
}
