/*
 * Looks up a Tink FIPS compatibility constant by 1-based kind and reports whether that algorithm
 * is allowed right now.
 */
package crypto;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

public final class FipsChecker {

    /**
     * kind 1: an algorithm outside FIPS, usable unless only FIPS is allowed. kind 2: an algorithm
     * that needs BoringCrypto when only FIPS is allowed.
     */
    public static boolean isSupported(int kind) {
        // Kind 1 reads values()[0], and kind 0 throws ArrayIndexOutOfBoundsException.
        return TinkFipsUtil.AlgorithmFipsCompatibility.values()[kind - 1].isCompatible();
    }
}
