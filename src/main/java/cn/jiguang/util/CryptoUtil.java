/*
 * Builds a new AesGcmJce for every call, keyed by hashing the key string, and passes an empty
 * associated-data block in both directions.
 */
package cn.jiguang.util;

import android.util.Base64;

import com.google.crypto.tink.subtle.AesGcmJce;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Field cipher: AES-256-GCM under the SHA-256 of the key string, with a random IV per call; the
 * result is Base64 text. Both directions return null on failure.
 */
public final class CryptoUtil {

    private CryptoUtil() {}

    public static String encrypt(String plain, String key) {
        try {
            // The empty associated data must match in decrypt, or authentication fails and decrypt
            // returns null.
            byte[] sealed = cipher(key).encrypt(plain.getBytes(StandardCharsets.UTF_8), new byte[0]);
            return Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String decrypt(String cipherText, String key) {
        try {
            byte[] plain = cipher(key).decrypt(Base64.decode(cipherText, Base64.NO_WRAP), new byte[0]);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            // Bad Base64, a wrong key, altered text or a null argument all end here as null.
            return null;
        }
    }

    private static AesGcmJce cipher(String key) throws Exception {
        // The 32-byte SHA-256 digest gives an AES-256 key whatever the length of the key string.
        return new AesGcmJce(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)));
    }
}
