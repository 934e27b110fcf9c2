// Stand-in for the Meizu push SDK's obfuscated class b.a_2 (the push service is not here): it
// keeps the context its R8 lambda is handed.
package com.meizu.cloud.pushsdk.b;

import android.content.Context;

public class a_2 {
    public Context context;

    public static void a(a_2 client, Context context) {
        client.context = context;
    }
}
