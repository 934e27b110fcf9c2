/*
 * Value object filled only by parse and exposed through getters, with no setters. parse always
 * builds configResponse, with status defaulting to 1 and url to empty, while banner and sdkConfig
 * stay null unless their nested objects are present.
 */
package com.ss.android.dypay.base.classify;

import org.json.JSONObject;

/**
 * The runtime config of one merchant + app, parsed from the server's sdk_conf_data.
 */
public class BizTagInfo {
    private SdkConfig sdkConfig;
    private int loginOptType;
    private String bizTag;
    private ConfigResponse configResponse;
    /**
     * Integer rather than int, so null can mean the key was absent.
     */
    private Integer cacheSeconds;
    private BannerInfo banner;

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public int getLoginOptType() {
        return loginOptType;
    }

    public String getBizTag() {
        return bizTag;
    }

    public ConfigResponse getConfigResponse() {
        return configResponse;
    }

    public Integer getCacheSeconds() {
        return cacheSeconds;
    }

    public BannerInfo getBanner() {
        return banner;
    }

    /** Null for a null object; absent keys keep the SDK defaults. */
    public static BizTagInfo parse(JSONObject json) {
        if (json == null) return null;
        BizTagInfo info = new BizTagInfo();
        // optString without a fallback gives an empty string for an absent url.
        info.configResponse = new ConfigResponse(json.optInt("status", 1), json.optString("url"));
        // The 3600 fallback applies only when the key exists but can't be read as a number; for
        // example, {"cache_seconds":"x"} gives 3600, "120" gives 120, and no key gives null.
        info.cacheSeconds = json.has("cache_seconds") ? json.optInt("cache_seconds", 3600) : null;
        info.loginOptType = json.optInt("login_opt_type", 0);
        // An absent biz_tag becomes an empty string, and an absent login_opt_type becomes 0.
        info.bizTag = json.optString("biz_tag");
        JSONObject banner = json.optJSONObject("banner");
        if (banner != null) {
            // Every banner field has a fallback: a timeout of 0 and empty strings for the rest.
            info.banner = new BannerInfo(banner.optLong("timeout", 0L), banner.optString("icon_url"),
                    banner.optString("icon_gif_url"), banner.optString("main_title"), banner.optString("sub_title"));
        }
        JSONObject sdk = json.optJSONObject("sdk_config");
        if (sdk != null) {
            // The arguments are positional, so order matters. The two literal false values always
            // fill the seventh and eighth parameters whatever the JSON says. The heartbeat values
            // stay strings, empty when absent. optional_flag is passed as null when the key is
            // missing, so absence stays distinct from false.
            info.sdkConfig = new SdkConfig(
                    SdkConfig.Companion.optFlag(sdk, "enabled", true),
                    SdkConfig.Companion.optFlag(sdk, "debug_mode", false),
                    sdk.optString("opt_call_type", "1"),
                    SdkConfig.Companion.optFlag(sdk, "use_cache", true),
                    SdkConfig.Companion.optFlag(sdk, "show_dialog", true),
                    SdkConfig.Companion.optFlag(sdk, "show_tips", true),
                    false,
                    false,
                    sdk.optString("heart_beat_interval"),
                    sdk.optString("heart_beat_duration"),
                    SdkConfig.Companion.optFlag(sdk, "auto_start", true),
                    SdkConfig.Companion.optFlag(sdk, "fallback_enabled", false),
                    sdk.optString("invoke_order"),
                    SdkConfig.Companion.optFlag(sdk, "active_flag", false),
                    sdk.optString("loading_style_type", "0"),
                    GuideConfig.Companion.parse(sdk.optString("guide_overlay_config")),
                    PageClassifier.Companion.parse(sdk.optJSONObject("unexpected_page_config")),
                    sdk.has("optional_flag") ? SdkConfig.Companion.optFlag(sdk, "optional_flag", false) : null);
        }
        return info;
    }
}
