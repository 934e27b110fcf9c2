// Stand-in for the Douyin OpenSDK's DouYinOpenApi (the SDK is not here): the calls the app makes.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;

public interface DouYinOpenApi {
    boolean isAppInstalled();

    boolean isAppSupportAuthorization();

    boolean isSupportCommonAbility(int type);

    boolean authorize(Authorization.Request request);

    boolean openCommon(CommonAbility.Request request);

    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
