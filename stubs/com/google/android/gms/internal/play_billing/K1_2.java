// Stand-in for Play Billing's internal connection log details (R8 name K1_2).
package com.google.android.gms.internal.play_billing;

public final class K1_2 {
    public boolean flag;
    public boolean marked;
    public Long elapsedMs;

    public static J1_2 r() {
        return new J1_2(new K1_2());
    }

    public static void p(K1_2 details, long elapsedMs) {
        details.elapsedMs = elapsedMs;
    }

    @Override
    public String toString() {
        return "flag " + flag + ", marked " + marked + ", elapsed " + elapsedMs + " ms";
    }
}
