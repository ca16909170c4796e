/*
 * Encrypts a small secret with an RSA public key: the key arrives as X.509 SubjectPublicKeyInfo
 * bytes, is rebuilt through KeyFactory, and the secret is encrypted in one doFinal with PKCS#1
 * v1.5 padding.
 */
package com.lorvalia.utility;

import com.lorvalia.utility.log.Logger;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEnDecryption {
    private final String tag = RsaEnDecryption.class.getSimpleName();

    public final byte[]
    encrypt(byte[] baRSAPubKey, byte[] secretKey)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
                   BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Logger.log(Logger.LogLevel.Debug, tag, "encrypt()...");

        KeySpec spec = new X509EncodedKeySpec(baRSAPubKey);
        KeyFactory factory = KeyFactory.getInstance("RSA");

        PublicKey publicKey = factory.generatePublic(spec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // PKCS#1 padding takes 11 bytes, so a 2048-bit key accepts at most 245 bytes of input,
        // enough for a 32-byte AES key, and returns 256 bytes; longer input throws
        // IllegalBlockSizeException.
        return cipher.doFinal(secretKey);
    }
}
