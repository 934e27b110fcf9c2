// Stand-in for the Sigmob SDK's obfuscated native ad class b (the SDK is not here): it keeps the
// bid answer its R8 lambda is handed.
package com.sigmob.sdk.nativead;

import android.content.Context;

import com.sigmob.sdk.base.models.rtb.BidResponse;

public class b {
    public BidResponse response;

    public static void b(b ad, BidResponse response, Context context) {
        ad.response = response;
    }
}
