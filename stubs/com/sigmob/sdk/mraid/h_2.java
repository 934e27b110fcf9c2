// Stand-in for the Sigmob SDK's obfuscated MRAID class h_2 (the SDK is not here): it keeps the
// context its R8 lambda is handed.
package com.sigmob.sdk.mraid;

import android.content.Context;

public class h_2 {
    public Context context;

    public static void j(h_2 bridge, Context context) {
        bridge.context = context;
    }
}
