package crypto;

import android.os.Build;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Objects;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesGcmCipher {
    public static final ParamsFactory SPEC_FACTORY = new ParamsFactory(6);
    public final boolean initialized;
    public final SecretKeySpec keySpec;

    /**
     * Uses the whole array as the IV. Returns a 128-bit (16-byte) GCM tag spec unless the Android
     * check below picks the older form.
     */
    public static AlgorithmParameterSpec createParameterSpec(byte[] bArr) {
        int length = bArr.length;
        int value = SdkConstants.VALUE;
        // Old Android releases (API 19 and below) take the IV without a tag length.
        if (Objects.equals(System.getProperty("java.vendor"), "The Android Project")) {
            Integer num = Build.VERSION.SDK_INT;
            if (num.intValue() <= 19) {
                return new IvParameterSpec(bArr, 0, length);
            }
        }
        // Reached on non-Android JVMs and on Android above API 19.
        return new GCMParameterSpec(128, bArr, 0, length);
    }

    /**
     * Construction fails with GeneralSecurityException unless FipsChecker.isSupported(2) passes.
     * The key length is checked before the SecretKeySpec is built.
     */
    public AesGcmCipher(byte[] bArr) throws GeneralSecurityException {
        if (FipsChecker.isSupported(2)) {
            KeyLengthValidator.validate(bArr.length);
            this.keySpec = new SecretKeySpec(bArr, "AES");
            // This is the only path that completes construction, so every instance has initialized
            // set to true.
            this.initialized = true;
            return;
        }
        throw new GeneralSecurityException("Can not use AES-GCM in FIPS-mode, as BoringCrypto module is not available.");
    }
}
