// Stand-in for the Sigmob SDK entry class (the SDK is not here): without a location service the
// monitor update has nothing to do.
package com.sigmob.sdk;

public class Sigmob {
    public static void updateLocationMonitor() {
    }
}
