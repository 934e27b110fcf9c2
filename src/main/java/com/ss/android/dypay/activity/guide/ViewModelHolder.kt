/*
 * Holds weak references to the view and model, plus a login option shared by the whole process.
 */
package com.ss.android.dypay.activity.guide

import com.ss.android.dypay.activity.flow.EntranceModel
import com.ss.android.dypay.activity.flow.EntranceView
import com.ss.android.dypay.activity.flow.PayInfoManager.LoginOptMode
import java.lang.ref.WeakReference

/**
 * ViewModelHolder：持有视图与模型的弱引用，以及全局默认登录选项。
 */
internal class ViewModelHolder(
    view: EntranceView,
    model: EntranceModel,
) {

    var viewRef: WeakReference<EntranceView>? = WeakReference(view)
    var modelRef: WeakReference<EntranceModel>? = WeakReference(model)

    companion object {
        // A single static value shared by all instances, exposed to Java as a plain field. It
        // starts as AWEME_LOGIN_OPT until reassigned.
        @JvmField
        var defaultLoginOption: LoginOptMode = LoginOptMode.AWEME_LOGIN_OPT
    }
}
