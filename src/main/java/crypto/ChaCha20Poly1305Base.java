/*
 * Refuses construction with a GeneralSecurityException when FipsChecker reports algorithm kind 1
 * unusable. Subclasses decide how createPrimitive builds a cipher from a key and an initial
 * counter.
 */
package crypto;

import com.google.crypto.tink.shaded.protobuf.k;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

/**
 * Base of the insecure-nonce (X)ChaCha20-Poly1305 ciphers: a subclass makes the ChaCha20 primitive for
 * a key and an initial counter.
 */
public abstract class ChaCha20Poly1305Base {

    public ChaCha20Poly1305Base(byte[] key) throws GeneralSecurityException {
        if (!FipsChecker.isSupported(1)) {
            throw new GeneralSecurityException("Can not use ChaCha20Poly1305 in FIPS-mode.");
        }
    }

    public abstract k createPrimitive(byte[] key, int initialCounter) throws InvalidKeyException;
}
