/*
 * Holds one process-wide Stack of Activity instances that is created lazily the first time
 * getStack or activityLazy is read.
 */
package com.ss.android.dypay.base

import android.app.Activity
import java.util.Stack

internal object ActivityStack {

    val activityLazy = lazy {
        Stack<Activity>()
    }

    fun getStack(): Stack<Activity> = activityLazy.value
}
