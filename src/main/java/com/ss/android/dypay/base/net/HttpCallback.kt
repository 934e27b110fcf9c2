/*
 * Receives the outcome of an HttpRequest on the main thread.
 */
package com.ss.android.dypay.base.net

interface HttpCallback {
    fun onSuccess(response: String)

    fun onFailure(error: String)
}
