/*
 * Gives each thread its own Cipher through ThreadLocal.initialValue, which runs the first time a
 * thread calls get. Kinds other than 6 give null, and a failure to obtain the AES-GCM cipher is
 * rethrown as IllegalStateException.
 */
package crypto;

import com.google.crypto.tink.subtle.EngineFactory;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Per-thread JCE objects, one factory per kind. Kind 6 gives each thread its own
 * "AES/GCM/NoPadding" Cipher.
 */
public final class CipherFactory extends ThreadLocal<Cipher> {
    public final int kind;

    public CipherFactory(int kind) {
        this.kind = kind;
    }

    @Override
    protected Cipher initialValue() {
        if (kind != 6) {
            return null;
        }
        try {
            return EngineFactory.CIPHER.getInstance("AES/GCM/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
