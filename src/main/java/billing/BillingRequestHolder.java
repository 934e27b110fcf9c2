/*
 * Tracks one connection attempt: when it started, where its result goes and how its failures are
 * logged. reportResult checks the client state under the client's lock and calls the listener only
 * after releasing it, while reportFailure only logs.
 */
package billing;

import android.os.SystemClock;

import io.flutter.plugins.inapppurchase.f_2;

/**
 * One connection attempt of the client: its outcome goes to the listener, its failures to the log.
 */
public final class BillingRequestHolder {
    public final BillingClientImpl billingClient;
    private final f_2 listener;
    /**
     * elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes don't skew the
     * elapsed time.
     */
    private final long startedAt = SystemClock.elapsedRealtime();

    public BillingRequestHolder(BillingClientImpl billingClient, f_2 listener) {
        this.billingClient = billingClient;
        this.listener = listener;
    }

    /** Tells the listener how the setup ended, unless the client was closed meanwhile. */
    public void reportResult(BillingResult result) {
        synchronized (billingClient.lock) {
            // State 3 means closed, and then the listener is never called.
            if (billingClient.state == 3) {
                return;
            }
        }
        listener.e(result, null);
    }

    public void reportFailure(BillingResult result, int code, String details, boolean connecting) {
        // connecting picks the prefix and a null details adds nothing, e.g. "connection failed,
        // reason 2: Response Code: ...".
        billingClient.logger.log((connecting ? "connection" : "service check") + " failed, reason " + code
                + (details == null ? "" : " (" + details + ")") + ": " + result);
    }

    /** Time since this attempt started, measured only while connecting. */
    public Long getElapsedTime(boolean connecting) {
        // When not connecting the result is null, not 0.
        return connecting ? SystemClock.elapsedRealtime() - startedAt : null;
    }
}
