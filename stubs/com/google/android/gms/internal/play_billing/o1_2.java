// Stand-in for Play Billing's internal connection log event (R8 name o1_2).
package com.google.android.gms.internal.play_billing;

public final class o1_2 {
    public int apiType;
    public K1_2 details;

    public static A0_2 t() {
        return new A0_2(new o1_2());
    }

    public static void s(o1_2 event, int apiType) {
        event.apiType = apiType;
    }

    public static void r(o1_2 event, K1_2 details) {
        event.details = details;
    }

    @Override
    public String toString() {
        return "connection event: api " + apiType + ", " + details;
    }
}
