/*
 * Performs one blocking JSON POST and posts exactly one outcome to the main thread.
 */
package com.ss.android.dypay.base.net

import android.os.Handler
import android.os.Looper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * POSTs a JSON body to url on the thread that runs it. The answer is handed to the callback on the
 * main thread: the body of a 2xx reply to onSuccess, anything else to onFailure.
 */
class HttpRequest(
    private val url: String,
    private val headers: Map<String, String>?,
    private val body: String,
    private val callback: HttpCallback,
) : Runnable {

    override fun run() {
        // The handler targets the main looper, so callbacks run there even though run() executes
        // on a worker.
        val mainHandler = Handler(Looper.getMainLooper())
        try {
            // A new client is built for each run, with 10-second connect and read timeouts.
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
            val builder = Request.Builder().url(url)
                .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            headers?.forEach { (key, value) -> builder.header(key, value) }
            client.newCall(builder.build()).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (response.isSuccessful) {
                    mainHandler.post { callback.onSuccess(text) }
                } else {
                    // Only the status code is reported; for example, a 404 reply gives "http 404".
                    mainHandler.post { callback.onFailure("http ${response.code}") }
                }
            }
        } catch (e: Exception) {
            // Any exception, such as a malformed URL or a timeout, becomes onFailure carrying the
            // exception's text.
            val msg = e.toString()
            mainHandler.post { callback.onFailure(msg) }
        }
    }
}
