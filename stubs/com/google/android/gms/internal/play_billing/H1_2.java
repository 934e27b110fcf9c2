// Stand-in for Play Billing's internal API-result log event (R8 name H1_2).
package com.google.android.gms.internal.play_billing;

public final class H1_2 {
    public q1_2 status;
    public Long elapsedMs;

    public static A0_2 p() {
        return new A0_2(new H1_2());
    }

    public static void n(H1_2 event, q1_2 status) {
        event.status = status;
    }

    public static void o(H1_2 event, long elapsedMs) {
        event.elapsedMs = elapsedMs;
    }

    @Override
    public String toString() {
        return "result event: " + status + ", elapsed " + elapsedMs + " ms";
    }
}
