// Stand-in for the Sigmob SDK's obfuscated video ad class j_2 (the SDK is not here): it keeps the
// cover bitmap its R8 lambda is handed.
package com.sigmob.sdk.videoAd;

import android.graphics.Bitmap;

public class j_2 {
    public Bitmap cover;

    public static void a0(j_2 ad, Bitmap cover) {
        ad.cover = cover;
    }
}
