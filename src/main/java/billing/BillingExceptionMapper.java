/*
 * Builds a bounded one-line summary of an exception for log text.
 */
package billing;

/**
 * Short details of an exception for the failure log: its class name and message, at most 40 chars.
 */
public final class BillingExceptionMapper {
    private BillingExceptionMapper() {
    }

    public static String map(Exception exception) {
        String details = exception.getClass().getSimpleName() + ":" + exception.getMessage();
        // A null message prints as "null"; a 55-char summary keeps only its first 40 chars.
        return details.length() > 40 ? details.substring(0, 40) : details;
    }
}
