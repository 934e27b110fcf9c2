// Stand-in for the Honor push SDK's obfuscated class c (the push service is not here): it keeps
// the extension service handed to it.
package com.hihonor.push.sdk;

public class c {
    public BaseExtensionService service;

    public static void b(c client, BaseExtensionService service) {
        client.service = service;
    }
}
