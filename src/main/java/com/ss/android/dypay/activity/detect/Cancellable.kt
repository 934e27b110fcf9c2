/*
 * Handle that stops a scheduled or running detection; UnexpectedPageDetector keeps several.
 */
package com.ss.android.dypay.activity.detect

interface Cancellable {
    fun cancel()
}
