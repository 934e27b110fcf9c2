/*
 * Contract for the entrance's model: init sets it up from the context and PayInfoData, loadConfig
 * reports its outcome through a callback taking a Boolean, and getConfig, getPayInfoBean and the
 * other getters read what it holds.
 */
package com.ss.android.dypay.activity.flow;

import android.content.Context;
import com.ss.android.dypay.base.classify.BizTagInfo;
import com.ss.android.dypay.base.classify.PayRequestParams;
import com.ss.android.dypay.model.PayInfo;
import com.ss.android.dypay.utils.AppStatusUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The model side of the entrance: the pay info, the app status and the config looked up for it.
 */
public interface EntranceModel {
    AppStatusUtils.AppStatus getAppStatus();

    String getPayInfoStr();

    PayInfo getPayInfoBean();

    void loadConfig(Context context, PayRequestParams params, boolean isHitLoginOptTest,
            Function1<? super Boolean, Unit> callback);

    String getPayInfoOption(String key);

    void init(Context context, PayInfoManager.PayInfoData payInfoData);

    BizTagInfo getConfig();
}
