/*
 * Converts a loosely typed value to an int, with null and unparsable input falling back to 0.
 */
package bidding;

/**
 * Reads the mediation's bidding_lose_reason as an int: a number or a numeric string; anything
 * else gives 0, which is not reported.
 */
public final class LossReasonParser {
    private LossReasonParser() {
    }

    public static int parse(Object reason) {
        // Any Number is truncated, so 2.9 gives 2.
        if (reason instanceof Number) return ((Number) reason).intValue();
        if (reason instanceof String) {
            try {
                // trim lets " 7 " parse as 7; "7.5" or an empty string throws and falls through to
                // 0.
                return Integer.parseInt(((String) reason).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }
}
