/*
 * Holds the billing client's connection state and the service feature flags, and logs billing
 * failures. state and service are read and changed under lock, which setState, isReady,
 * applyResponseCode and BillingRequestHolder.reportResult all take. Failed requests go through
 * fail, which logs them and then calls the given listener with the result and a null value, while
 * notifyListener only logs. The static apply methods update a client from the service's answers.
 */
package billing;

import android.content.Context;

import com.google.android.gms.internal.play_billing.d;
import com.google.android.gms.internal.play_billing.o1_2;
import com.google.android.gms.internal.play_billing.w;

import io.flutter.plugins.inapppurchase.f_2;

import java.util.UUID;

/**
 * The Play Billing client's state: the connection to the billing service and what that service
 * supports. States: 0 disconnected, 1 connecting, 2 connected, 3 closed.
 */
public final class BillingClientImpl {
    /**
     * Used only by notifyListener, as the api id in its log line.
     */
    private static final int API_START_CONNECTION = 6;

    /**
     * Guards state and service; Java monitors are reentrant, so applyResponseCode can call
     * setState while already holding it.
     */
    public final Object lock = new Object();
    public int state;
    public d service;
    public final Context context;
    public final String libraryVersion = "7.1.1";
    /**
     * Both the session id and its timestamp are fixed once per client instance, at construction.
     */
    public final String sessionId = UUID.randomUUID().toString();
    public final long sessionTimestamp = System.currentTimeMillis();
    public final BillingLogger logger = new BillingLogger();
    public int loggingSession;
    public boolean subscriptionsSupported;
    public boolean subscriptionsExtended;
    public int inAppLevel;
    public boolean billingConfigSupported;
    public boolean alternativeBillingOnlySupported;

    public BillingClientImpl(Context context) {
        // The application context is kept instead of the caller's, so an Activity passed in is not
        // retained.
        this.context = context.getApplicationContext();
    }

    public boolean isReady() {
        synchronized (lock) {
            // Both must hold: state 2 with a cleared service is not ready.
            return state == 2 && service != null;
        }
    }

    public void setState(int newState) {
        synchronized (lock) {
            // The old and new values are logged before the assignment, so the log line shows the
            // transition.
            w.g("BillingClient", "Setting clientState from " + state + " to " + newState);
            state = newState;
        }
    }

    /** Sets what the service supports from the highest in-app API level it accepted. */
    public static void applyInAppLevel(BillingClientImpl client, int level) {
        // These are thresholds on the level: e.g. level 20 sets billingConfigSupported true and
        // alternativeBillingOnlySupported false, and 21 or more sets both.
        client.billingConfigSupported = level >= 18;
        client.alternativeBillingOnlySupported = level >= 21;
    }

    /** 0 makes the client connected; any other answer leaves it disconnected without a service. */
    public static void applyResponseCode(BillingClientImpl client, int responseCode) {
        synchronized (client.lock) {
            if (responseCode == 0) {
                // State and service change in one locked step, so isReady never sees a
                // half-finished change.
                client.setState(2);
            } else {
                client.setState(0);
                client.service = null;
            }
        }
    }

    public void logEvent(o1_2 event) {
        logger.log(event);
    }

    public void logBillingResult(int reason, int apiId, BillingResult result) {
        logger.log("api " + apiId + " failed, reason " + reason + ": " + result);
    }

    public void notifyListener(int reason, BillingResult result) {
        logBillingResult(reason, API_START_CONNECTION, result);
    }

    public void failBillingConfigRequest(f_2 listener, BillingResult result, int reason, Exception exception) {
        fail("getBillingConfig", listener, result, reason, exception);
    }

    public void failAlternativeBillingOnlyCheck(f_2 listener, BillingResult result, int reason, Exception exception) {
        fail("isAlternativeBillingOnlyAvailable", listener, result, reason, exception);
    }

    public void failAlternativeBillingOnlyRequest(f_2 listener, BillingResult result, int reason, Exception exception) {
        fail("createAlternativeBillingOnlyReportingDetails", listener, result, reason, exception);
    }

    private void fail(String api, f_2 listener, BillingResult result, int reason, Exception exception) {
        logger.log(api + " failed, reason " + reason
                + (exception == null ? "" : " (" + BillingExceptionMapper.map(exception) + ")") + ": " + result);
        listener.e(result, null);
    }
}
