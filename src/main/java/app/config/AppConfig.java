/*
 * Holds the HTTP client and JSON body type used for the activation report, and a failure flag that
 * the answer sets.
 */
package app.config;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * The ad plug-in's activation validator. EventTask posts the activation report with client and
 * hands the answer to handleResponse; a failed request sets validationFailed.
 */
public final class AppConfig {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    public final OkHttpClient client;
    /**
     * Volatile, so a value written on the request's thread is seen by readers on other threads.
     */
    public volatile boolean validationFailed;

    public AppConfig(OkHttpClient client) {
        this.client = client;
    }

    /**
     * No activation answer can be verified here (the activation service is not part of the app),
     * so every answer is a refusal.
     */
    public void handleResponse(String body) {
        validationFailed = true;
    }
}
