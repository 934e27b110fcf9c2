// Stand-in for Play Billing's internal log status (R8 name q1_2).
package com.google.android.gms.internal.play_billing;

public final class q1_2 {
    public int code;

    public static A0_2 s() {
        return new A0_2(new q1_2());
    }

    public static void r(q1_2 status, int code) {
        status.code = code;
    }

    @Override
    public String toString() {
        return "status " + code;
    }
}
