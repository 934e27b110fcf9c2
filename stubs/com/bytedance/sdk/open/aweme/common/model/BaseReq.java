// Stand-in for the Douyin OpenSDK's BaseReq (the SDK is not here).
package com.bytedance.sdk.open.aweme.common.model;

public class BaseReq {
}
