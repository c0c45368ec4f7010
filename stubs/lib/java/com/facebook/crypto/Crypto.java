// Stand-in for Facebook Conceal's Crypto: AES/GCM/NoPadding through javax.crypto with the key
// chain's key, a random 12-byte IV and the entity name as associated data (so data decrypts only
// under the entity it was encrypted for). Output: [version 1][iv][cipher text + tag].
package com.facebook.crypto;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    private static final byte VERSION = 1;
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final int HEADER_LENGTH = 1 + IV_LENGTH;

    private final SharedPrefsBackedKeyChain mKeyChain;
    private final SecureRandom mRandom = new SecureRandom();

    /**
     * The native library argument is ignored in this stub, unlike Conceal's Crypto, which does its
     * work through that native library; here javax.crypto does it.
     */
    public Crypto(SharedPrefsBackedKeyChain keyChain, SystemNativeCryptoLibrary nativeCryptoLibrary) {
        mKeyChain = keyChain;
    }

    public byte[] encrypt(byte[] plainText, Entity entity) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        mRandom.nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv, entity).doFinal(plainText);
        byte[] out = new byte[HEADER_LENGTH + sealed.length];
        out[0] = VERSION;
        System.arraycopy(iv, 0, out, 1, IV_LENGTH);
        System.arraycopy(sealed, 0, out, HEADER_LENGTH, sealed.length);
        return out;
    }

    public byte[] decrypt(byte[] cipherText, Entity entity) throws GeneralSecurityException {
        if (cipherText.length < HEADER_LENGTH + TAG_BITS / 8 || cipherText[0] != VERSION) {
            throw new GeneralSecurityException("Not cipher text of this format");
        }
        byte[] iv = Arrays.copyOfRange(cipherText, 1, HEADER_LENGTH);
        return cipher(Cipher.DECRYPT_MODE, iv, entity)
                .doFinal(cipherText, HEADER_LENGTH, cipherText.length - HEADER_LENGTH);
    }

    private Cipher cipher(int mode, byte[] iv, Entity entity) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(mKeyChain.getCipherKey(), "AES"), new GCMParameterSpec(TAG_BITS, iv));
        cipher.updateAAD(entity.getBytes());
        return cipher;
    }
}
