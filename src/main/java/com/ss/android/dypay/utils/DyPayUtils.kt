package com.ss.android.dypay.utils

/**
 * A process-wide holder; lastUrl is volatile so that a write is visible to other threads.
 */
object DyPayUtils {
    /** The last URL the H5 page asked to open. */
    @Volatile
    var lastUrl: String = ""
}
