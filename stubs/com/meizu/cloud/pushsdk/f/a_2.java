// Stand-in for the Meizu push SDK's obfuscated class f.a_2 (the push service is not here): the two
// static calls the app makes do nothing without the service.
package com.meizu.cloud.pushsdk.f;

public class a_2 {
    public static void e() {
    }

    public static void f() {
    }
}
