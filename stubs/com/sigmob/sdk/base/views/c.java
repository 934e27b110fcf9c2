// Stand-in for the Sigmob SDK's obfuscated image view helper c (the SDK is not here): it keeps the
// bitmap and URL its R8 lambdas are handed.
package com.sigmob.sdk.base.views;

import android.graphics.Bitmap;

public class c {
    public Bitmap bitmap;
    public String url;

    public static void a(c view, Bitmap bitmap, String url) {
        view.bitmap = bitmap;
        view.url = url;
    }

    public static void b(c view, String url) {
        view.url = url;
    }
}
