/*
 * Receives a downloaded body stream from StreamDownloader, or its failure.
 */
package com.ss.android.dypay.base.network

import java.io.InputStream

interface StreamCallback {
    fun onStream(inputStream: InputStream?)

    fun onError()
}
