// Stand-in for the Sigmob SDK's obfuscated view helper w (the SDK is not here): its R8 lambda puts
// a view into a container.
package com.sigmob.sdk.base.utils;

import android.view.View;
import android.view.ViewGroup;

public final class w {
    public static void b(ViewGroup container, View view) {
        container.addView(view);
    }
}
