/*
 * Holds an AES key for AES-GCM use and builds the matching parameter spec from an IV. The
 * constructor runs only when a FIPS support check passes. It then validates the key length and
 * wraps the key in a SecretKeySpec, so every built instance has a checked key and initialized set
 * to true.
 */
package crypto;

import android.os.Build;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Objects;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesGcmCipher {
    public static final CipherFactory CIPHER_FACTORY = new CipherFactory(6);
    public final boolean initialized;
    public final SecretKeySpec keySpec;

    public static AlgorithmParameterSpec createParameterSpec(byte[] iv) {
        int length = iv.length;
        // Old Android releases (API 19 and below) take the IV without a tag length.
        if (Objects.equals(System.getProperty("java.vendor"), "The Android Project")) {
            if (Build.VERSION.SDK_INT <= 19) {
                return new IvParameterSpec(iv, 0, length);
            }
        }
        // Uses a 128-bit authentication tag over the whole array; a 12-byte iv gives offset 0 and
        // length 12.
        return new GCMParameterSpec(128, iv, 0, length);
    }

    public AesGcmCipher(byte[] key) throws GeneralSecurityException {
        // When the check fails, the constructor throws GeneralSecurityException below and no
        // instance is created.
        if (FipsChecker.isSupported(2)) {
            KeyLengthValidator.validate(key.length);
            this.keySpec = new SecretKeySpec(key, "AES");
            this.initialized = true;
            return;
        }
        throw new GeneralSecurityException("Can not use AES-GCM in FIPS-mode, as BoringCrypto module is not available.");
    }
}
