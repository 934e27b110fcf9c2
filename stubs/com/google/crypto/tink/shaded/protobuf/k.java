// Stand-in for Tink's insecure-nonce ChaCha20 base class, which R8 renamed to shaded.protobuf.k (no served jar holds it).
package com.google.crypto.tink.shaded.protobuf;

import java.security.GeneralSecurityException;

public abstract class k {
    public abstract byte[] encrypt(byte[] nonce, byte[] plaintext) throws GeneralSecurityException;

    public abstract byte[] decrypt(byte[] nonce, byte[] ciphertext) throws GeneralSecurityException;
}
