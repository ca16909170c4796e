/*
 * Wraps AES in CBC mode with PKCS#5 padding in both directions. Each call builds its key and IV
 * specs from the caller's raw bytes, gets a fresh Cipher, initialises it and runs doFinal over the
 * whole input in one step. The two methods mirror each other, so data encrypted with a key and IV
 * pair decrypts with the same pair.
 */
package com.lorvalia.utility;

import com.lorvalia.utility.log.Logger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEnDecryption {
    private final String tag = AesEnDecryption.class.getSimpleName();

    public final byte[]
    algorithmPKCS1Aes256Decrypt(byte[] pbAESCryptoKey,
                                byte[] pbAESIV,
                                byte[] baEncryptedData)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
                   NoSuchAlgorithmException, BadPaddingException,
                   IllegalBlockSizeException, NoSuchPaddingException {

        Logger.log(Logger.LogLevel.Debug, tag, "decrypt()...");

        /* initial vector parameter */
        AlgorithmParameterSpec IVSpec = new IvParameterSpec(pbAESIV);

        /* create cipher exclusive for this session */
        SecretKey secretKeySpec = new SecretKeySpec(pbAESCryptoKey, "AES");

        /* create my cipher */
        Cipher dataCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A new Cipher per call keeps calls independent, since a Cipher instance holds state
        // between init and doFinal.
        dataCipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IVSpec);

        /* decrypt baEncryptedData and return decrypted data */
        return dataCipher.doFinal(baEncryptedData);
    }

    public final byte[]
    algorithmPKCS1Aes256Encrypt(byte[] pbAESCryptoKey,
                                byte[] pbAESIV,
                                byte[] baDataToBeEncrypted)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
                   NoSuchAlgorithmException, BadPaddingException,
                   IllegalBlockSizeException, NoSuchPaddingException {

        Logger.log(Logger.LogLevel.Debug, tag, "encrypt()...");

        /* initial vector parameter */
        AlgorithmParameterSpec IVSpec = new IvParameterSpec(pbAESIV);

        /* create cipher exclusive for this session */
        SecretKey secretKeySpec = new SecretKeySpec(pbAESCryptoKey, "AES");

        /* create my cipher */
        Cipher dataCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        dataCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, IVSpec);

        /* encrypt baDataToBeEncrypted and return encrypted data */
        return dataCipher.doFinal(baDataToBeEncrypted);
    }
}
