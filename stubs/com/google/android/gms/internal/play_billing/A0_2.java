// Stand-in for Play Billing's internal log-message builder (R8 name A0_2): b is the message being built.
package com.google.android.gms.internal.play_billing;

public class A0_2 {
    public final Object b;

    public A0_2(Object message) {
        this.b = message;
    }

    /** Called before each change; the messages here are never shared, so there is nothing to copy. */
    public void c() {
    }

    public Object a() {
        return b;
    }
}
