/*
 * An inclusive comparison: isAtLeast(21, 21) is true and isAtLeast(20, 21) is false.
 */
package util;

public final class VersionCheckUtil {
    private VersionCheckUtil() {
    }

    public static boolean isAtLeast(int value, int minimum) {
        return value >= minimum;
    }
}
