// Stand-in for the Douyin OpenSDK's DouYinOpenApiFactory (the SDK and the Douyin app are not here):
// the API it makes asks the PackageManager for the Douyin app, starts it with the request in the
// extras, and reads the response extras the app sends back.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/**
 * Nothing talks to a Douyin SDK service: calls go only through the PackageManager and Intents, and
 * create without a prior init gives an API whose client key is the empty string.
 */
public class DouYinOpenApiFactory {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_AUTHORIZE = "com.bytedance.sdk.open.douyin.AUTHORIZE";
    public static final String ACTION_COMMON = "com.bytedance.sdk.open.douyin.COMMON";
    public static final int TYPE_AUTHORIZATION = 2;

    private static DouYinOpenConfig config;

    public static boolean init(DouYinOpenConfig openConfig) {
        config = openConfig;
        return openConfig != null;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new Api(activity, config == null ? "" : config.clientKey);
    }

    static final class Api implements DouYinOpenApi {
        private final Activity activity;
        private final String clientKey;

        Api(Activity activity, String clientKey) {
            this.activity = activity;
            this.clientKey = clientKey;
        }

        @Override
        public boolean isAppInstalled() {
            try {
                activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isAppSupportAuthorization() {
            return isAppInstalled() && request(ACTION_AUTHORIZE).resolveActivity(activity.getPackageManager()) != null;
        }

        /**
         * The type argument is ignored: support means only that the app is installed and some
         * activity answers the common action.
         */
        @Override
        public boolean isSupportCommonAbility(int type) {
            return isAppInstalled() && request(ACTION_COMMON).resolveActivity(activity.getPackageManager()) != null;
        }

        @Override
        public boolean authorize(Authorization.Request req) {
            Intent intent = request(ACTION_AUTHORIZE)
                    .putExtra("client_key", req.clientKey)
                    .putExtra("scope", req.scope)
                    .putExtra("state", req.state)
                    .putExtra("support_lite", req.isSupportLite);
            return start(intent);
        }

        @Override
        public boolean openCommon(CommonAbility.Request req) {
            Intent intent = request(ACTION_COMMON)
                    .putExtra("common_type", req.commonType)
                    .putExtra("require_api", req.requireApi)
                    .putExtra("state", req.mState)
                    .putExtra("data", req.data);
            return start(intent);
        }

        @Override
        public boolean handleIntent(Intent intent, IApiEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("type")) {
                return false;
            }
            // Only authorization responses are parsed; a result of any other type goes to
            // onErrorIntent. A missing error_code reads as -1, which counts as neither success nor
            // cancel.
            if (extras.getInt("type") != TYPE_AUTHORIZATION) {
                handler.onErrorIntent(intent);
                return true;
            }
            Authorization.Response response = new Authorization.Response();
            response.errorCode = extras.getInt("error_code", -1);
            response.errorMsg = extras.getString("error_msg");
            response.authCode = extras.getString("auth_code");
            response.state = extras.getString("state");
            handler.onResp(response);
            return true;
        }

        private Intent request(String action) {
            return new Intent(action)
                    .setPackage(DOUYIN_PACKAGE)
                    .putExtra("caller_package", activity.getPackageName())
                    .putExtra("caller_client_key", clientKey);
        }

        private boolean start(Intent intent) {
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                return false;
            }
            activity.startActivity(intent);
            return true;
        }
    }
}
