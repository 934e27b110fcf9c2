/*
 * Turns any log event into a string, with null becoming "null", and passes it to w.g under one
 * fixed tag.
 */
package billing;

import com.google.android.gms.internal.play_billing.w;

/**
 * Where the client's log events (connections, results, failures) go.
 */
public final class BillingLogger {
    public void log(Object event) {
        w.g("BillingLogger", String.valueOf(event));
    }
}
