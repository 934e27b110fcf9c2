/*
 * Wraps exactly one of Tink's insecure-nonce ChaCha20 and XChaCha20 ciphers, picked by mode at
 * construction, and routes encrypt and decrypt to it. Mode 0 builds ChaCha20, and every other mode
 * builds XChaCha20, which leaves the other field null.
 */
package crypto;

import com.google.crypto.tink.aead.internal.InsecureNonceChaCha20;
import com.google.crypto.tink.aead.internal.InsecureNonceXChaCha20;
import com.google.crypto.tink.shaded.protobuf.k;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

/**
 * ChaCha20 with a caller-chosen nonce: mode 0 takes 12-byte nonces (ChaCha20), mode 1 takes
 * 24-byte nonces (XChaCha20). The key must be 32 bytes.
 */
public final class KeyedPrimitive extends k {
    public final int mode;
    private final InsecureNonceChaCha20 chaCha20;
    private final InsecureNonceXChaCha20 xChaCha20;

    public KeyedPrimitive(byte[] key, int initialCounter, int mode) throws InvalidKeyException {
        this.mode = mode;
        // Both fields and both methods test mode == 0 the same way, so encrypt and decrypt always
        // reach the field that was built. A bad key surfaces here as InvalidKeyException.
        this.chaCha20 = mode == 0 ? new InsecureNonceChaCha20(key, initialCounter) : null;
        this.xChaCha20 = mode == 0 ? null : new InsecureNonceXChaCha20(key, initialCounter);
    }

    @Override
    public byte[] encrypt(byte[] nonce, byte[] plaintext) throws GeneralSecurityException {
        return mode == 0 ? chaCha20.encrypt(nonce, plaintext) : xChaCha20.encrypt(nonce, plaintext);
    }

    @Override
    public byte[] decrypt(byte[] nonce, byte[] ciphertext) throws GeneralSecurityException {
        return mode == 0 ? chaCha20.decrypt(nonce, ciphertext) : xChaCha20.decrypt(nonce, ciphertext);
    }
}
