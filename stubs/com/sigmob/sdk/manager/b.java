// Stand-in for the Sigmob SDK's obfuscated manager `b` (the SDK is not here): it keeps the extras
// handed to it by key.
package com.sigmob.sdk.manager;

import java.util.HashMap;

public class b {
    public final HashMap<String, Object> extras = new HashMap<>();

    public static void e(b manager, String key, int index, Object extra) {
        manager.extras.put(key + "#" + index, extra);
    }
}
