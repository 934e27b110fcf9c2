/*
 * Abstract factory built on LazyFactory; subclasses create an AdAdapter from a context, main
 * looper, ad request, debug handler, listener and callback.
 */
package ads.adapter;

import request.AdRequest;

import core.AdAdapter;
import core.AdCallback;
import core.AdListener;

import base.LazyFactory;

import android.content.Context;
import android.os.Looper;

public abstract class AdAdapterFactory extends LazyFactory {
    public abstract AdAdapter newAdapter(Context context, Looper mainLooper, AdRequest adRequest, Object debugHandler, AdListener adListener, AdCallback adCallback);
}
