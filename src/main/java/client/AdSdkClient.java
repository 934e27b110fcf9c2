/*
 * Bundles the context, list settings and thread pool holder that an ad SDK client is made from;
 * all three are set once at construction and exposed as public final fields.
 */
package client;

import android.content.Context;

import config.ListConfig;

import pool.ThreadPoolHolder;

/**
 * The ad SDK's client for a context, with its list settings and thread pool size.
 */
public final class AdSdkClient {
    public final Context context;
    public final ListConfig listConfig;
    public final ThreadPoolHolder threadPool;

    public AdSdkClient(Context context, ListConfig listConfig, ThreadPoolHolder threadPool) {
        this.context = context;
        this.listConfig = listConfig;
        this.threadPool = threadPool;
    }
}
