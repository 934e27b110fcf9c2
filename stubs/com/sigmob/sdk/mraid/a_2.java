// Stand-in for the Sigmob SDK's obfuscated MRAID class a_2 (the SDK is not here): it keeps the
// command its R8 lambda is handed.
package com.sigmob.sdk.mraid;

public class a_2 {
    public String command;
    public c target;

    public static void c(a_2 bridge, String command, c target) {
        bridge.command = command;
        bridge.target = target;
    }
}
