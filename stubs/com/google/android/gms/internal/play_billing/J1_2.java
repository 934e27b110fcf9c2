// Stand-in for Play Billing's internal builder of connection log details (R8 name J1_2).
package com.google.android.gms.internal.play_billing;

public final class J1_2 extends A0_2 {
    public J1_2(K1_2 details) {
        super(details);
    }

    public void d(boolean value) {
        c();
        ((K1_2) b).flag = value;
    }

    public void e() {
        c();
        ((K1_2) b).marked = true;
    }
}
