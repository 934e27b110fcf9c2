/*
 * Contract the entrance uses to reach its activity and launch intent, and to show, hide or query
 * the loading dialog; every showDialog argument is nullable.
 */
package com.ss.android.dypay.activity.flow

import android.content.Intent
import com.ss.android.dypay.activity.DyPayEntranceActivity

/**
 * The view side of the entrance: its activity, its intent and the loading dialog.
 */
interface EntranceView {
    fun getEntranceActivity(): DyPayEntranceActivity

    fun getIntentData(): Intent?

    fun showDialog(mainTitle: String?, subTitle: String?, iconUrl: String?, iconGifUrl: String?, loadingStyleType: String?)

    fun dismissDialog()

    fun isDialogShowing(): Boolean
}
