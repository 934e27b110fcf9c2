/*
 * Holds weak references to the view and model, plus a HeartBeatManager built from the model's
 * config.
 */
package com.ss.android.dypay.activity.guide

import com.ss.android.dypay.activity.flow.EntranceModel
import com.ss.android.dypay.activity.flow.EntranceView
import com.ss.android.dypay.activity.heartbeat.HeartBeatManager
import java.lang.ref.WeakReference

/**
 * GuidePresenter：持有视图与模型的弱引用，以及基于模型配置创建的心跳管理器。
 */
internal class GuidePresenter(
    view: EntranceView,
    model: EntranceModel,
) {

    var viewRef: WeakReference<EntranceView>? = WeakReference(view)
    var modelRef: WeakReference<EntranceModel>? = WeakReference(model)

    /**
     * Created once, at construction, while the model parameter is still strongly held.
     */
    var heartBeatManager: HeartBeatManager? = HeartBeatManager(modelRef?.get()?.config)
}
