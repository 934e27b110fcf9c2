// Stand-in for the Sigmob SDK's obfuscated native ad loader `y` (the SDK is not here): it keeps
// the ad lists handed to it.
package com.sigmob.sdk.nativead;

import java.util.ArrayList;
import java.util.List;

public class y {
    public final ArrayList<List> received = new ArrayList<>();

    public static void b(y loader, List ads, int count, String tag) {
        loader.received.add(ads);
    }
}
