/*
 * Checks the app's AEAD ciphers: AesGcmCipher takes 16- and 32-byte keys only and round-trips data
 * through a JCE cipher from CIPHER_FACTORY, and ChaCha20Poly1305Variant yields 12- or
 * 24-byte-nonce primitives that round-trip too.
 */
package crypto

import java.security.InvalidAlgorithmParameterException
import javax.crypto.Cipher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class CryptoTest {
    private val message = "norlano message".toByteArray()

    @Test
    fun aesGcmTakes16And32ByteKeysOnly() {
        assertTrue(AesGcmCipher(ByteArray(16)).initialized)
        assertEquals(32, AesGcmCipher(ByteArray(32)).keySpec.encoded.size)
        // AES itself allows 24-byte keys, so this tests AesGcmCipher's own size rule; fail() runs
        // only if the constructor returns.
        try {
            AesGcmCipher(ByteArray(24))
            fail()
        } catch (expected: InvalidAlgorithmParameterException) {
        }
    }

    @Test
    fun aesGcmEncryptsAndDecrypts() {
        val aes = AesGcmCipher(ByteArray(16) { it.toByte() })
        val iv = ByteArray(12) { 7 }
        val cipher = AesGcmCipher.CIPHER_FACTORY.get()
        cipher.init(Cipher.ENCRYPT_MODE, aes.keySpec, AesGcmCipher.createParameterSpec(iv))
        val sealed = cipher.doFinal(message)
        // GCM appends a 16-byte tag, so the 15-byte message seals to 31 bytes.
        assertEquals(message.size + 16, sealed.size)
        // Re-initialising to decrypt with the same IV is accepted; the JDK's GCM refuses only a
        // repeated encryption with one key and IV.
        cipher.init(Cipher.DECRYPT_MODE, aes.keySpec, AesGcmCipher.createParameterSpec(iv))
        assertArrayEquals(message, cipher.doFinal(sealed))
    }

    @Test
    fun variantsMakeChaCha20AndXChaCha20() {
        val key = ByteArray(32) { (it * 3).toByte() }
        val chacha = ChaCha20Poly1305Variant(key, 0).createPrimitive(key, 1)
        val xchacha = ChaCha20Poly1305Variant(key, 2).createPrimitive(key, 1)
        val nonce12 = ByteArray(12) { 1 }
        val nonce24 = ByteArray(24) { 1 }
        val a = chacha.encrypt(nonce12, message)
        val b = xchacha.encrypt(nonce24, message)
        assertFalse(a.contentEquals(message) || a.contentEquals(b))
        assertArrayEquals(message, chacha.decrypt(nonce12, a))
        assertArrayEquals(message, xchacha.decrypt(nonce24, b))
        // Only createPrimitive's second argument changes here, from 1 to 2, and the ciphertext
        // must change with it.
        assertFalse(ChaCha20Poly1305Variant(key, 0).createPrimitive(key, 2).encrypt(nonce12, message).contentEquals(a))
    }
}
