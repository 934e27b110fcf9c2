/*
 * Turns one service Bundle into a BillingResult and an optional value for a listener. The
 * constructor overload chosen fixes which request it serves, and that decides which Bundle key
 * supplies the value. Failures are logged with the logging session and request number before the
 * listener is called.
 */
package billing;

import android.os.Bundle;

import io.flutter.plugins.inapppurchase.f_2;

/**
 * Receives the billing service's answer to one request and hands it to the listener. The
 * constructor picks the request: (byte) billing config, no tag alternative-billing-only
 * availability, (char) alternative-billing-only reporting details.
 */
public final class BillingServiceCallback {
    /**
     * Request numbers 0 to 2 appear in failure log lines as plain numbers.
     */
    private static final int BILLING_CONFIG = 0;
    private static final int AVAILABILITY = 1;
    private static final int REPORTING_DETAILS = 2;

    private final f_2 listener;
    private final BillingLogger logger;
    private final int loggingSession;
    private final int request;

    /**
     * The byte argument only selects this overload.
     */
    public BillingServiceCallback(f_2 listener, BillingLogger logger, int loggingSession, byte unused) {
        this.listener = listener;
        this.logger = logger;
        this.loggingSession = loggingSession;
        this.request = BILLING_CONFIG;
    }

    public BillingServiceCallback(f_2 listener, BillingLogger logger, int loggingSession) {
        this.listener = listener;
        this.logger = logger;
        this.loggingSession = loggingSession;
        this.request = AVAILABILITY;
    }

    /**
     * The char argument, like the byte one above, only selects this overload.
     */
    public BillingServiceCallback(f_2 listener, BillingLogger logger, int loggingSession, char unused) {
        this.listener = listener;
        this.logger = logger;
        this.loggingSession = loggingSession;
        this.request = REPORTING_DETAILS;
    }

    /** The service's answer: RESPONSE_CODE and DEBUG_MESSAGE, and on OK the requested value. */
    public void onResponse(Bundle bundle) {
        // A missing RESPONSE_CODE counts as 6, the internal-error code, and a missing
        // DEBUG_MESSAGE as an empty string.
        BillingResult result = new BillingResult(bundle.getInt("RESPONSE_CODE", 6), bundle.getString("DEBUG_MESSAGE", ""));
        // Any non-zero code is logged and passed on with a null value, and no other key is read.
        if (result.responseCode != 0) {
            logger.log("session " + loggingSession + ", request " + request + " failed: " + result);
            listener.e(result, null);
            return;
        }
        Object payload = null;
        // On OK the value depends on the request: billing config gets COUNTRY_CODE, reporting
        // details gets EXTERNAL_TRANSACTION_TOKEN, and availability gets null because its result
        // alone is the answer; a missing key gives null.
        if (request == BILLING_CONFIG) {
            payload = bundle.getString("COUNTRY_CODE");
        } else if (request == REPORTING_DETAILS) {
            payload = bundle.getString("EXTERNAL_TRANSACTION_TOKEN");
        }
        listener.e(result, payload);
    }
}
