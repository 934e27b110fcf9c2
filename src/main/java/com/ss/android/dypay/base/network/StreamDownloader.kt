/*
 * Performs one blocking GET and reports either the body stream or a single onError.
 */
package com.ss.android.dypay.base.network

import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * GETs url on the thread that runs it and hands the body stream to the callback (closed
 * afterwards); any failure or non-2xx reply calls onError.
 */
class StreamDownloader(
    private val url: String,
    private val callback: StreamCallback,
) : Runnable {

    override fun run() {
        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build()
            // use closes the response once onStream returns, so the callback must finish reading
            // the stream before returning.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    callback.onError()
                    // Returning from run inside use still closes the response.
                    return
                }
                callback.onStream(body.byteStream())
            }
        } catch (e: Exception) {
            // An exception thrown by onStream itself also lands here, so a callback can receive
            // onError after onStream.
            callback.onError()
        }
    }
}
