/*
 * Implemented by the host; keys and values arrive untyped, so the host casts them.
 */
package com.ss.android.dypay.api

/**
 * Receives the end of one payment: a map with resultCode, errorMsg and extraParams.
 */
interface IDyPayResultCallback {
    fun onResult(result: Map<*, *>)
}
