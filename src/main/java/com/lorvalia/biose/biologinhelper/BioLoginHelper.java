package com.lorvalia.biose.biologinhelper;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;
import android.util.Log;

import com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_SESSION_INFO;
import com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception;
import com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Implementation;
import com.gt.fido.uafv1.authenticator.BioPromptWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Binds a 32-byte key, shared with the token at handle, through native trustedLoginInit, then
 * keeps a copy. Below M the copy is RSA-encrypted into the file "Kauth". From M on it is imported
 * as AndroidKeyStore AES key "BioLoginAuthAESKey". login() then proves to the token that both
 * sides hold the same key.
 */
public class BioLoginHelper {

    public static final String FINGER_LOGIN_AUTH_KEY_NAME = "FingerLoginAuthAESKey";
    public static final long ERR_OK = 0L;
    public static final long ERR_KEY_STORE_OPERATION = 0xE0400003L;
    public static final long ERR_PARAM_ERROR = 0xE0400001L;

    public static final long ERR_UNKNOWN_ERROR = 0xE0400002L;
    public static final long ERR_CRYPTO_OPERATION = 0xE0400004L;
    public static final long ERR_TOKEN_NOT_BOUND = 0xE0400005L;
    public static final long ERR_TOKEN_CRYPTOGRAM = 0xE0400006L;
    private final String tag = BioLoginHelper.class.getSimpleName();

    static {
        // Every native method below needs this library. Loading it in the static initializer makes
        // the class fail to load when the library is missing.
        System.loadLibrary("BioLoginHelperJni");
    }

    private long handle;
    private Context context;

    public BioLoginHelper(Context context, long handle) {
        // Holds the application context rather than the caller's context, since the helper may
        // outlive it.
        this.context = context.getApplicationContext();
        this.handle = handle;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private long bindRootKeyPair() {
        // Filled by trustedLoginInit. 32 bytes make an AES-256 key.
        byte[] kauth = new byte[32];
        long err;
        try {
            String alias = "BioLoginRootKeyPair";
            // Removes the old pair first, so Kauth is only ever encrypted under the pair generated
            // below.
            deleteKeyPairAlias(alias);
            err = trustedLoginInit(handle, kauth);
            if (err != ERR_OK) {
                return err;
            }
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                kpg.initialize(2048);
            } else {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // KeyPairGeneratorSpec needs subject, serial and validity. The self-signed
                // certificate is valid for five years from now.
                end.add(Calendar.YEAR, 5);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setKeyType("RSA")
                        .setKeySize(2048)
                        .setSubject(new X500Principal("CN=BioLoginRootKeyPair"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                kpg.initialize(spec);
            }

            KeyPair key = kpg.generateKeyPair();
            // Only the public half is used here. The private half stays in AndroidKeyStore and is
            // used by readDecryptedKauth.
            writeEncryptedKauth(key.getPublic(), kauth, context.getFilesDir().getAbsolutePath());
            Log.i(tag, "Bio auth key bound successfully");
        } catch (Exception e) {
            e.printStackTrace();
            err = ERR_KEY_STORE_OPERATION;
        }
        return err;
    }

    private void deleteKauthFile(String rootPath) {
        File dir = new File(rootPath);
        File kauth = new File(dir, "Kauth");
        if (kauth.exists()) {
            kauth.delete();
        }
    }

    private void writeEncryptedKauth(PublicKey key, byte[] kauth, String rootPath) throws
            IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        inCipher.init(Cipher.ENCRYPT_MODE, key);
        // With a 2048-bit key, the 32-byte input becomes a 256-byte ciphertext.
        byte[] enc = inCipher.doFinal(kauth);

        File dir = new File(rootPath);
        dir.mkdirs();
        File kauthFile = new File(dir, "Kauth");
        if (!kauthFile.exists()) {
            kauthFile.createNewFile();
        }
        // FileOutputStream truncates, so any earlier Kauth content is replaced.
        FileOutputStream fos = new FileOutputStream(kauthFile);
        fos.write(enc);
        fos.flush();
        fos.close();
    }

    private byte[] readDecryptedKauth(PrivateKey key, String rootPath) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        File dir = new File(rootPath);
        File kauthFile = new File(dir, "Kauth");
        if (!kauthFile.exists()) {
            throw new FileNotFoundException();
        }
        FileInputStream fis = new FileInputStream(kauthFile);
        // The whole file is read into one buffer sized from its length.
        byte[] enc = new byte[(int) kauthFile.length()];

        fis.read(enc);
        fis.close();

        Cipher inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        inCipher.init(Cipher.DECRYPT_MODE, key);
        // Fails with BadPaddingException when Kauth was written under a different key pair.
        return inCipher.doFinal(enc);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private long bindFingerAuthKey() {
        byte[] authKey = new byte[32];
        long err;
        try {
            err = trustedLoginInit(handle, authKey);
            if (err != ERR_OK) {
                Log.e(tag, "trustedLoginInit failed: " + String.format("0x%08X", err));
                return err;
            }

            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // By this point trustedLoginInit has already given authKey to the token. This throw is
            // caught below and reported as ERR_KEY_STORE_OPERATION.
            if (!km.isKeyguardSecure()) {
                throw new RuntimeException("Secure lock screen hasn't set up.");
            }

            SecretKey key = new SecretKeySpec(authKey, "AES");
            KeyStore.Entry entry = new KeyStore.SecretKeyEntry(key);
            // ECB with no padding and no randomized encryption lets login() encrypt and decrypt
            // single 16-byte blocks with this key.
            KeyProtection protection = new KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .build();
            final String alias = "BioLoginAuthAESKey";
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded with null before any lookup.
            ks.load(null);
            // Replaces any existing entry under the same alias.
            ks.setEntry(alias, entry, protection);
            Log.i(tag, "Finger auth key bound successfully");
        } catch (Exception e) {
            e.printStackTrace();
            err = ERR_KEY_STORE_OPERATION;
        }
        return err;
    }

    private long deleteKeystoreEntries(String alias) {
        long err;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            ks.deleteEntry(alias);
            // Also removes the "_2" enrollment detection key created by
            // createFingerEnrollDetectionKey_api23.
            ks.deleteEntry(alias + "_2");
            err = ERR_OK;
        } catch (Exception e) {
            e.printStackTrace();
            err = ERR_KEY_STORE_OPERATION;
        }
        return err;

    }

    private long checkRootKeyVersion() {
        // One all-zero AES block. Its encryption under the stored key is what the token checks in
        // trustedLoginCheckKeyVersion.
        byte[] keyVersion = new byte[16];
        Arrays.fill(keyVersion, (byte)0);
        byte[] kauth;
        try {
            PrivateKey key = loadPrivateKey("BioLoginRootKeyPair");
            kauth = readDecryptedKauth(key, context.getFilesDir().getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to load the pair or decrypt Kauth is reported as not bound.
            return ERR_TOKEN_NOT_BOUND;
        }

        byte[] enc;
        try {
            Cipher inCipher = Cipher.getInstance("AES/ECB/NoPadding");
            // kauth is 32 bytes as written by bindRootKeyPair, which gives AES-256.
            SecretKeySpec rootKey = new SecretKeySpec(kauth, "AES");
            inCipher.init(Cipher.ENCRYPT_MODE, rootKey);
            enc = inCipher.doFinal(keyVersion);
        } catch (Exception e) {
            e.printStackTrace();
            return ERR_CRYPTO_OPERATION;
        }
        return trustedLoginCheckKeyVersion(handle, enc);
    }

    private void deleteKeyPairAlias(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        if (ks.containsAlias(alias)) {
            ks.deleteEntry(alias);
        }
    }

    private long checkFingerKeyVersion() {
        byte[] keyVersion = new byte[16];
        Arrays.fill(keyVersion, (byte)0);

        byte[] enc;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            // getKey returns null when the alias is absent. That case is reported as not bound
            // rather than as a crypto error.
            SecretKey key = (SecretKey) ks.getKey("BioLoginAuthAESKey", null);
            if (key == null) {
                return ERR_TOKEN_NOT_BOUND;
            }
            Cipher inCipher = Cipher.getInstance("AES/ECB/NoPadding");
            inCipher.init(Cipher.ENCRYPT_MODE, key);
            enc = inCipher.doFinal(keyVersion);
        } catch (Exception e) {
            e.printStackTrace();
            return ERR_CRYPTO_OPERATION;
        }
        return trustedLoginCheckKeyVersion(handle, enc);
    }

    private PrivateKey loadPrivateKey(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        ks.load(null);
        if (ks.containsAlias(alias)) {
            // The cast throws if the alias holds something other than a private key entry.
            return ((KeyStore.PrivateKeyEntry) ks.getEntry(alias, null)).getPrivateKey();
        }
        return null;
    }

    private boolean isRootKeyBound() {
        try {
            PrivateKey key = loadPrivateKey("BioLoginRootKeyPair");
            byte[] kauth = readDecryptedKauth(key, context.getFilesDir().getAbsolutePath());
            // Bound means the Kauth file exists and decrypts under the stored pair. Any exception
            // yields false.
            if (kauth == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isFingerAuthKeyExist() {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            SecretKey key = (SecretKey) ks.getKey("BioLoginAuthAESKey", null);
            if (key == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private long unbindRootKeyPair() {
        long err;
        try {
            deleteKeyPairAlias("BioLoginRootKeyPair");
            err = ERR_OK;
        } catch (Exception e) {
            e.printStackTrace();
            err = ERR_KEY_STORE_OPERATION;
        }
        // The Kauth file is deleted even when removing the key pair failed.
        deleteKauthFile(context.getFilesDir().getAbsolutePath());
        return err;
    }

    private long unbindFingerKey() {
        long err;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            ks.deleteEntry("BioLoginAuthAESKey");
            err = ERR_OK;
        } catch (Exception e) {
            e.printStackTrace();
            err = ERR_KEY_STORE_OPERATION;
        }
        return err;
    }

    public static boolean isFingerprintAuthAvailable(Context context) {
        boolean ok = false;
        // Returns false below M before touching any fingerprint API.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        try {
            // Available only when the wrapper reports exactly 0.
            ok = BioPromptWrapper.checkBiometricAvailability(context) == 0;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return ok;
    }

    public static boolean isFingerprintHWAvailable(Context context) {
        boolean ok = false;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        try {
            FingerprintManager fm = context.getSystemService(FingerprintManager.class);
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // Requires both fingerprint hardware and a secure lock screen. A SecurityException
            // yields false.
            ok = fm.isHardwareDetected() && km.isKeyguardSecure();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * This SDK split must match checkKeyVersion, login, isAuthKeyExist and unbindToken, so a token
     * bound on one path is read back on the same path.
     */
    public long bindToken() {
        // Use RSA + Cipher for platforms below M
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return bindRootKeyPair();
        }
        // Use KeyStore + Cipher for platforms >= M
        return bindFingerAuthKey();
    }

    public long checkKeyVersion() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return checkRootKeyVersion();
        }
        return checkFingerKeyVersion();
    }

    public long clearFaceFeatureOnvSE(byte[] slotList) {
        return clearFeatureData(handle, slotList);
    }

    protected native int clearFeatureData(long handle, byte[] slotID);

    public long createFingerEnrollDetectionKey_api23() {
        try {
            // Creates the key under FINGER_LOGIN_AUTH_KEY_NAME and its "_2" companion.
            createFingerEnrollDetectionKey_api23(FINGER_LOGIN_AUTH_KEY_NAME);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return ERR_KEY_STORE_OPERATION;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void createFingerEnrollDetectionKey_api23(String alias0)
            throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenParameterSpec.Builder builder;


        // The first key has no user-authentication settings. isFingerKeyValid only checks that it
        // can initialise a cipher.
        builder = new KeyGenParameterSpec.Builder(alias0,
                KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

        KeyGenerator keyGenerator;
        keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

        keyGenerator.init(builder.build());
        keyGenerator.generateKey();
        Log.i(tag, "FingerAuthenticationKey created");

        String alias = alias0 + "_2";

        builder = new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

        // setInvalidatedByBiometricEnrollment exists only from N on. Below N the second key gets
        // no such flag.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setUserAuthenticationValidityDurationSeconds(-1);
            builder.setInvalidatedByBiometricEnrollment(true);
        }

        keyGenerator.init(builder.build());
        keyGenerator.generateKey();
        Log.i(tag, "FingerNewEnrollDetectionKey created");
    }

    public long finger_bindToken() {
        // need api >= M
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Fingerprint binding needs M or later. Older platforms get ERR_TOKEN_NOT_BOUND
            // without touching the token.
            return ERR_TOKEN_NOT_BOUND;
        }
        // The token is bound first. If creating the detection keys then fails, the imported AES
        // key stays in place.
        long err = bindFingerAuthKey();
        if (err != ERR_OK) {
            return err;
        }
        try {
            createFingerEnrollDetectionKey_api23(FINGER_LOGIN_AUTH_KEY_NAME);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return ERR_KEY_STORE_OPERATION;
        }
    }

    public long finger_login() {
        // Both key checks must pass before any call reaches the token.
        boolean valid = isFingerKeyValid(FINGER_LOGIN_AUTH_KEY_NAME);
        if (!valid) {
            Log.w(tag, "Finger auth key invalid!");
            return ERR_KEY_STORE_OPERATION;
        }
        // A newly enrolled finger invalidates the detection key and stops the login
        if (!isNewFingerDetectionKeyValid(FINGER_LOGIN_AUTH_KEY_NAME)) {
            Log.w(tag, "Finger enroll detection key invalid!");
            return ERR_KEY_STORE_OPERATION;
        }
        return login();
    }

    public long finger_unbindToken() {
        // The result of deleting the detection keys is not returned. Only removal of the auth key
        // decides the result.
        deleteKeystoreEntries(FINGER_LOGIN_AUTH_KEY_NAME);
        return unbindFingerKey();
    }

    public boolean isAuthKeyExist() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return isRootKeyBound();
        } else {
            return isFingerAuthKeyExist();
        }
    }

    public boolean isFingerKeyValid(String alias) {
        try {
            Log.d(tag, "KEY_1: checking ...");
            boolean valid = false;
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            if (ks.containsAlias(alias)) {
                // Initialising a cipher is the whole test: a key that cannot be used throws, and
                // the method returns false.
                SecretKey key = (SecretKey) ks.getKey(alias, null);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                valid = true;
                Log.d(tag, "KEY_1: valid");
            }
            return valid;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isNewFingerDetectionKeyValid(String alias0) {
        try {
            Log.d(tag, "KEY_2: checking ...");
            // Only the "_2" key is tested here. A missing alias counts as invalid.
            String alias = alias0 + "_2";
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            if (ks.containsAlias(alias)) {
                SecretKey key = (SecretKey) ks.getKey(alias, null);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                Log.d(tag, "KEY_2: valid");
            } else {
                return false;
            }
        } catch (KeyPermanentlyInvalidatedException e) {
            Log.w(tag, "New finger enrolled detected: " + e.getMessage());
            return false;
        } catch (InvalidKeyException e) {
            Log.w(tag, "isNewFingerEnrolled: " + e.getMessage());
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException |
                NoSuchAlgorithmException | NoSuchPaddingException | NullPointerException e) {
            Log.w(tag, "isNewFingerEnrolled: " + e.getMessage());
            return false;
        }
        return true;

    }

    public boolean isTokenLoggedIn() {
        try {
            // Any session state other than 0 or 2 counts as logged in. IO and PKCS#11 errors count
            // as not logged in.
            PKCS11Implementation pkcs11 = new PKCS11Implementation("gtvsep11-bio", context);
            CK_SESSION_INFO session_info = pkcs11.C_GetSessionInfo(handle);
            return session_info.state != 0 && session_info.state != 2;
        } catch (IOException | PKCS11Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public long loadFaceFeatureFromvSE(byte[] slotList, byte[] featureList) {
        return loadFeatureData(handle, slotList, featureList);
    }

    protected native int loadFeatureData(long handle, byte[] slotList, byte[] featureList);

    public long login() {

        SecretKey key;
        try {
            // Chooses the key source with the same SDK split used in bindToken.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                PrivateKey privateKey = loadPrivateKey("BioLoginRootKeyPair");
                byte[] kauth = readDecryptedKauth(privateKey, context.getFilesDir().getAbsolutePath());
                key = new SecretKeySpec(kauth, "AES");
            } else {
                KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                ks.load(null);
                key = (SecretKey) ks.getKey("BioLoginAuthAESKey", null);
                if (key == null)
                    throw new RuntimeException("Bio authKey not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ERR_TOKEN_NOT_BOUND;
        }

        //声明 8字节的随机数
        byte[] challenge = new byte[8];
        // One AES block, filled by the native call.
        byte[] cryptogram = new byte[16];
        // A fresh challenge on every login, so an earlier cryptogram cannot be replayed.
        SecureRandom random = new SecureRandom();
        random.nextBytes(challenge);

        // Get encrypted challenge from token
        long err = trustedLoginGetCryptogram(handle, challenge, cryptogram);
        if (err != ERR_OK) {
            Log.w(tag, "finger_login.trustedLoginGetCryptogram() failed: 0x" + Long.toHexString(err));
            return err;
        }

        // Decrypt cryptogram using our kAuth to check if token is using the same kAuth we have
        byte[] kCard;
        try {
            Cipher outCipher = Cipher.getInstance("AES/ECB/NoPadding");
            outCipher.init(Cipher.DECRYPT_MODE, key);
            // One block decrypts to 16 bytes: the 8 challenge bytes followed by 8 bytes from the
            // token.
            kCard = outCipher.doFinal(cryptogram); // Decrypted crypt challenge

            // The decrypted cryptogram must start with our challenge
            for (int i=0; i<challenge.length; ++i) {
                if (kCard[i] != challenge[i]) {
                    return ERR_TOKEN_CRYPTOGRAM;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ERR_CRYPTO_OPERATION;
        }

        // Swap the two halves of kCard
        byte[] swapped = new byte[16];
        // Example: kCard = [challenge 0..7 | token 0..7] becomes swapped = [token 0..7 | challenge
        // 0..7].
        for (int i=0; i<8; i++) {
            swapped[i] = kCard[i+8];
        }
        for (int i=8; i<16; i++) {
            swapped[i] = kCard[i-8];
        }

        byte[] enc;
        try {
            Cipher outCipher = Cipher.getInstance("AES/ECB/NoPadding");
            outCipher.init(Cipher.ENCRYPT_MODE, key);
            // NoPadding requires input of exactly one 16-byte block, which swapped always is.
            enc = outCipher.doFinal(swapped);
        } catch (Exception e) {
            e.printStackTrace();
            return ERR_CRYPTO_OPERATION;
        }

        // Prove to token we know kAuth/kCard
        err = trustedLoginExternalAuthenticate(handle, enc);
        if (err != ERR_OK) {
            Log.w(tag, "login().trustedLoginExternalAuthenticate() failed: " + Long.toHexString(err));
        }
        // The native result is returned as is. ERR_OK means the token accepted the proof.
        return err;
    }

    public long saveFaceFeatureTovSE(byte[] slotList, byte[] featureList) {
        return saveFeatureData(handle, slotList, featureList);
    }

    protected native int saveFeatureData(long handle, byte[] slotList, byte[] featureList);

    protected native int trustedLoginCheckKeyVersion(long handle, byte[] keyVersion);

    protected native int trustedLoginExternalAuthenticate(long handle, byte[] encChallenge);

    protected native int trustedLoginGetCryptogram(long handle, byte[] challenge, byte[] cryptogram);

    protected native int trustedLoginInit(long handle, byte[] kauth);

    public long unbindToken() {
        // Use RSA + Cipher for platforms below M
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return unbindRootKeyPair();
        }
        // Use KeyStore + Cipher for platforms >= M
        return unbindFingerKey();
    }
}
