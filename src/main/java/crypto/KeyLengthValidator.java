/*
 * Hands the AES key size check to Tink's Validators, which throws
 * InvalidAlgorithmParameterException for a size it rejects.
 */
package crypto;

import com.google.crypto.tink.subtle.Validators;

import java.security.InvalidAlgorithmParameterException;

public final class KeyLengthValidator {

    /**
     * Accepts AES keys of 16 or 32 bytes; any other length throws.
     */
    public static void validate(int sizeInBytes) throws InvalidAlgorithmParameterException {
        Validators.validateAesKeySize(sizeInBytes);
    }
}
