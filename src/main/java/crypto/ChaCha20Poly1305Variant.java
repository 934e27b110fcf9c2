/*
 * Chooses the KeyedPrimitive mode from the variant fixed at construction. The superclass
 * constructor runs the FIPS check first, so a variant is stored only after that check passes.
 */
package crypto;

import com.google.crypto.tink.shaded.protobuf.k;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

public final class ChaCha20Poly1305Variant extends ChaCha20Poly1305Base {
    public final int variant;

    @Override
    public final k createPrimitive(byte[] key, int initialCounter) throws InvalidKeyException {
        // Variant 0 maps to KeyedPrimitive mode 0. Every other value, not only 1, maps to mode 1.
        switch (this.variant) {
            case 0:
                return new KeyedPrimitive(key, initialCounter, 0);
            default:
                return new KeyedPrimitive(key, initialCounter, 1);
        }
    }

    /**
     * A variant of 0 later gives 12-byte nonces, and any other value gives 24-byte nonces.
     */
    public ChaCha20Poly1305Variant(byte[] key, int variant) throws GeneralSecurityException {
        super(key);
        this.variant = variant;
    }
}
