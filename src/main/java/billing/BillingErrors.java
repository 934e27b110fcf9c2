/*
 * Shared constant results that the client reports without asking the service.
 */
package billing;

/**
 * The fixed results the client reports itself.
 */
public final class BillingErrors {
    public static final BillingResult OK = new BillingResult(0, "");
    public static final BillingResult serviceDisconnected = new BillingResult(-1, "Service connection is disconnected.");
    public static final BillingResult billingConfigNotSupported = new BillingResult(-2, "Play Store version installed does not support get billing config.");
    /**
     * Codes repeat, -2 twice and 6 twice, so only debugMessage tells those results apart.
     */
    public static final BillingResult alternativeBillingOnlyNotSupported = new BillingResult(-2, "Play Store version installed does not support alternative billing only.");
    public static final BillingResult BILLING_UNAVAILABLE = new BillingResult(3, "Billing service unavailable on device.");
    public static final BillingResult internalError = new BillingResult(6, "An internal error occurred.");
    public static final BillingResult REMOTE_FAILURE = new BillingResult(6, "Billing service call failed.");

    private BillingErrors() {
    }
}
