/*
 * Immutable pair of a response code and a developer message.
 */
package billing;

/**
 * A billing call's outcome: the response code (0 is OK) and a message for developers.
 */
public final class BillingResult {
    public final int responseCode;
    public final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        // This text appears wherever a result is concatenated into a log line.
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
