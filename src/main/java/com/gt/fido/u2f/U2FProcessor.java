/*
 * Implements the authenticator side of U2F raw messages. processU2FRequest parses an APDU, checks
 * its class and instruction bytes, and dispatches to the registration, authentication or version
 * handler, each of which returns a FidoResult. Registration creates a fresh EC P-256 key pair and
 * seals the private key, interleaved with the application id, inside an AES-encrypted key handle
 * under a device key from CryptoJni, then signs with an embedded attestation key. Authentication
 * decrypts that handle, checks the application id, bumps a counter kept in shared preferences and
 * signs with the recovered key. The salt and Context are static, so they are shared by every
 * instance.
 */
package com.gt.fido.u2f;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.gt.fido.crypto.CryptoJni;
import com.lorvalia.utility.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class U2FProcessor {
    private final String tag = U2FProcessor.class.getSimpleName();

    //Version strings
    public static final String U2F_MY_VERSION = "U2F_V2";

    //Commands
    public static final byte U2F_REGISTER = 0x01;
    /**
     * processU2FRequest accepts only U2F_REGISTER and these two INS values; any other instruction
     * gets SW_INS_NOT_SUPPORTED before a handler runs.
     */
    public static final byte U2F_AUTHENTICATE = 0x02;
    public static final byte U2F_VERSION = 0x03;

    //Return Codes
    public static final int SW_NO_ERROR = 0x9000;
    /**
     * SW_WRONG_LENGTH covers both an APDU that fails to parse and a length mismatch inside a
     * handler, and SW_CONDITIONS_NOT_SATISFIED is also the reply to a successful check-only
     * authentication.
     */
    public static final int SW_WRONG_LENGTH = 0x6700;
    public static final int SW_WRONG_DATA = 0x6A80;
    public static final int SW_CONDITIONS_NOT_SATISFIED = 0x6985;
    public static final int SW_INS_NOT_SUPPORTED = 0x6d00;
    public static final int SW_CLA_NOT_SUPPORTED = 0x6E00;
    public static final int SW_UNKNOWN_ERROR = 0x6F00;

    //Control
    public static final byte P1_USER_PRESENCE = 0x03;
    /**
     * Authentication rejects any P1 outside these values and P1_USER_PRESENCE, and only
     * P1_USER_PRESENCE sets the presence byte to 1 in the signed data.
     */
    public static final byte P1_NO_USER_PRESENCE = 0x08;
    public static final byte P1_CHECK_ONLY = 0x07;

    /**
     * Static, so the most recent constructor call decides the salt and Context for all instances,
     * including any created earlier.
     */
    private static byte[] salt = null;
    private static Context appContext = null;

    /**
     * A null ctx keeps the previously saved Context, but slt always replaces the salt, even when
     * it is null.
     */
    public U2FProcessor(Context ctx, byte[] slt) {
        if (ctx != null) appContext = ctx.getApplicationContext();
        salt = slt;
    }

    /**
     * Must run, directly or through the constructor, before any registration or authentication,
     * because the wrapping key and the sign counter both read appContext.
     */
    public static void saveContext(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    /**
     * The version command carries no data, so any Lc or payload gives SW_WRONG_LENGTH; a null
     * mData throws, is caught, and ends in SW_UNKNOWN_ERROR.
     */
    private FidoResult processVersionRequest(APDU apdu) {
        try {
            if (apdu.Lc > 0 || apdu.mData.length > 0)
                return new FidoResult().u2f_setPosResponse(null, SW_WRONG_LENGTH);

            final byte[] versionString = U2F_MY_VERSION.getBytes("UTF-8");
            return new FidoResult().u2f_setPosResponse(versionString, SW_NO_ERROR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new FidoResult().u2f_setPosResponse(null, SW_UNKNOWN_ERROR);
    }

    /**
     * Returns null instead of throwing, so callers that go on to use the digest fail inside their
     * own try blocks.
     */
    private byte[] sha256(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return md.digest(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the same newly allocated 16-byte IV as aesDecrypt, so the two must stay matched. PKCS5
     * padding rounds the output up to a multiple of 16, for example a 141-byte handle becomes 144
     * bytes.
     */
    private byte[] aesEncrypt(SecretKey key, byte[] plainData) {
        try {
            Cipher c;

            c = Cipher.getInstance("AES/CBC/PKCS5PADDING");

            byte[] iv = new byte[16];
            c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

            return c.doFinal(plainData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If the native call fails, getDeviceKey returns null and SecretKeySpec throws, so this
     * returns null. A null appContext fails the same way because getDeviceKey dereferences it.
     */
    private SecretKey getWrappingKey() {
        try {
            final byte[] rawKey = CryptoJni.getInstance().getDeviceKey(appContext);

            return new SecretKeySpec(rawKey, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Wrong key material or bad padding makes doFinal throw, so this returns null, which
     * unwrapKeyHandle reports as an undecryptable handle.
     */
    private byte[] aesDecrypt(SecretKey key, byte[] cryptData) {
        try {
            Cipher c;

            c = Cipher.getInstance("AES/CBC/PKCS5PADDING");

            byte[] iv = new byte[16];
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return c.doFinal(cryptData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses the embedded PKCS#8 bytes into an EC private key on every call; returns null on any
     * parse failure, which then makes initSign in registration throw.
     */
    private PrivateKey getAttestationPrivateKey() {
        try {
            byte[] decoded = Base64.decode("MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgJSKjXWOPMek4r0RmBQaHMO0voOXtz06Z8weEaOplakOhRANCAAQRY3TG+pKam27X0ZZg0cgVOVwqRMLfdQevxayQBRbnWgA8pq0bE1Obj6yll73LGdGrOWSN0NIE+J5+oUkiiDjb", Base64.DEFAULT);

            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(decoded);
            KeyFactory kf = KeyFactory.getInstance("EC");
            return kf.generatePrivate(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returned bytes are written verbatim into the registration response between the key handle
     * and the signature.
     */
    private byte[] getAttestationCert() {
        return Base64.decode("MIIB7zCCAZagAwIBAgIBATAKBggqhkjOPQQDAjAXMRUwEwYDVQQDEwxHT1RydXN0IEZJRE8wHhcNMTkwMjIxMDgxNjIwWhcNMjkwMjE4MDgxNjIwWjCBmTEVMBMGA1UEAwwMR29UcnVzdCBGSURPMQswCQYDVQQGEwJUVzElMCMGCSqGSIb3DQEJARYWbWF4LndhbmdAZ290cnVzdGlkLmNvbTEPMA0GA1UEBwwGVGFpd2FuMRcwFQYDVQQKDA5HT1RSVVNUSUQgSW5jLjEiMCAGA1UECwwZQXV0aGVudGljYXRvciBBdHRlc3RhdGlvbjBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABBFjdMb6kpqbbtfRlmDRyBU5XCpEwt91B6/FrJAFFudaADymrRsTU5uPrKWXvcsZ0as5ZI3Q0gT4nn6hSSKIONujUDBOMAwGA1UdEwEB/wQCMAAwHQYDVR0OBBYEFPBgIsICEx+swx9g05koBXU95+9/MB8GA1UdIwQYMBaAFGAtdZ1Z6vWRIammA+WJmLUexg+EMAoGCCqGSM49BAMCA0cAMEQCICJn9pNZbxYapgY/gfDsaq8TrvjYP0EZp47onooU8UOAAiBu2YDI2tADSzzjU3DrIobf1FFsAVOoFt/6R78NXZ2IBA==", Base64.DEFAULT);
    }

    /**
     * The counter is stored under the class name plus a suffix and starts at 0, so the first call
     * returns 1 and each later call returns one more than the last stored value.
     */
    private int nextSignCounter() {
        int ret;
        final String keyAlias = U2FProcessor.class.getName() + "_SignCounter";
        final SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(appContext);
        ret = pref.getInt(keyAlias, 0);
        ++ret;
        // apply() writes asynchronously, but the in-memory preferences already hold the new value
        // for the next call.
        pref.edit().putInt(keyAlias, ret).apply();

        return ret;
    }

    /**
     * Holds one credential's appId, private key and keyId. Registration fills appId and
     * userPrivateKey and then wraps them, while authentication fills every field from a wrapped
     * handle.
     */
    private class KeyHandle {
        public byte[] appId = null;       //32 bytes
        public PrivateKey userPrivateKey = null;
        public byte[] privateKeyRaw = null;
        public byte[] keyId = null;

        /**
         * 29 bytes that are stripped from getEncoded() in wrapKeyHandle and put back in
         * unwrapKeyHandle, so both directions must use the same key curve and encoding length.
         */
        private final byte[] ecPkcs8Prefix = new byte[] {
                0x30, (byte)0x81, (byte) 0x87, 0x02, 0x01, 0x00,
                0x30, 0x13, 0x06, 0x07, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x02, 0x01, 0x06, 0x08,
                0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x03, 0x01, 0x07, 0x04, 0x6d
        };

        /**
         * Expects a 4-byte prefix followed by AES ciphertext, which is the exact output of
         * wrapKeyHandle. Returns false on any failure, and the caller then answers SW_WRONG_DATA.
         */
        private boolean unwrapKeyHandle(SecretKey wrapKey, byte[] wrappedKey) {
            try {
                final byte[] macId = new byte[4];
                // A handle shorter than 4 bytes gives a negative array size, which the catch turns
                // into false.
                final byte[] keyHandle = new byte[wrappedKey.length - macId.length];
                System.arraycopy(wrappedKey, 0, macId, 0, macId.length);
                System.arraycopy(wrappedKey, macId.length, keyHandle, 0, keyHandle.length);
                // The prefix is only logged here; the appId comparison that binds the handle to a
                // site happens in the caller after decryption.
                Log.d(tag, Util.showBytes("macId = ", 0, macId));

                byte[] decryptKH = aesDecrypt(wrapKey, keyHandle);
                if (decryptKH == null)
                    throw new NullPointerException("Can not decrypt KeyHandle or invalid length");

                // A length other than 141 is logged but still processed, and fewer than 64 bytes
                // makes the interleaving loop index out of range, which ends in false.
                if (decryptKH.length != 141) //32 * 2 + 77
                    Log.w(tag, "Expect decrypted length is 141, now is: " + decryptKH.length);

                appId = new byte[32];
                // For the expected 141 bytes this gives 109 key bytes and a 138-byte PKCS#8
                // encoding once the 29-byte prefix is added.
                privateKeyRaw = new byte[decryptKH.length - 32];

                // appId and the first 32 key bytes are interleaved
                for (int i = 0; i < 32; ++i) {
                    // Undoes the interleave, so byte 0 goes to appId[0], byte 1 to key[0], and so
                    // on until byte 62 goes to appId[31] and byte 63 to key[31].
                    appId[i] = decryptKH[i * 2];
                    privateKeyRaw[i] = decryptKH[i * 2 + 1];
                }

                // Bytes from offset 64 onward are the key bytes after the first 32, copied without
                // interleaving.
                System.arraycopy(decryptKH, 64, privateKeyRaw, 32, privateKeyRaw.length - 32);

                byte[] pkcs8Bytes = new byte[ecPkcs8Prefix.length + privateKeyRaw.length];
                System.arraycopy(ecPkcs8Prefix, 0, pkcs8Bytes, 0, ecPkcs8Prefix.length);
                System.arraycopy(privateKeyRaw, 0, pkcs8Bytes, ecPkcs8Prefix.length, privateKeyRaw.length);

                PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pkcs8Bytes);
                KeyFactory kf = KeyFactory.getInstance("EC");
                userPrivateKey = kf.generatePrivate(keySpec);

                // Hashes the ciphertext without the 4-byte prefix, the same bytes wrapKeyHandle
                // hashes, so a credential gets the same keyId at registration and at
                // authentication.
                keyId = sha256(keyHandle);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Cleared so a failed unwrap leaves no partial appId or key bytes; userPrivateKey
                // and keyId may still hold earlier values.
                appId = null;
                privateKeyRaw = null;
            }
            return false;
        }

        /**
         * Needs appId (exactly 32 bytes) and userPrivateKey to be set first. Returns prefix plus
         * ciphertext, or null on any failure.
         */
        private byte[] wrapKeyHandle(SecretKey wrapKey) {
            try {
                if (appId == null || appId.length != 32)
                    throw new NullPointerException("appId is null or invalid length");

                if (userPrivateKey == null)
                    throw new NullPointerException("userPriv_raw is null or invalid length");

                final byte[] keyBytes = userPrivateKey.getEncoded(); //PKCS#8
                // With a 138-byte P-256 encoding this keeps 109 bytes, giving a 141-byte handle
                // below.
                privateKeyRaw = new byte[keyBytes.length - ecPkcs8Prefix.length];
                //FIXME: this is considering P-256
                System.arraycopy(keyBytes, ecPkcs8Prefix.length, privateKeyRaw, 0, privateKeyRaw.length);
                byte[] keyHandle = new byte[32 + privateKeyRaw.length]; //32 * 2 + 77 for P-256
                // appId and the first 32 key bytes are interleaved
                for (int i = 0; i < 32; ++i) {
                    keyHandle[i * 2] = appId[i];
                    keyHandle[i * 2 + 1] = privateKeyRaw[i];
                }
                // The key bytes after the first 32 follow the interleaved block unchanged,
                // starting at offset 64.
                System.arraycopy(privateKeyRaw, 32, keyHandle, 64, keyHandle.length - 64);

                byte[] encKH = aesEncrypt(wrapKey, keyHandle);
                // Computed over the ciphertext only, before the prefix is added, to match the hash
                // taken in unwrapKeyHandle.
                keyId = sha256(encKH);

                // Without a salt the prefix stays four zero bytes; with one, it is the first 4
                // bytes of the SHA-256 of salt followed by appId.
                byte[] macId = new byte[4];
                if (salt != null) {
                    //MAC-ID = first bytes of SHA256(salt || appId)
                    byte[] temp = new byte[salt.length + appId.length];
                    System.arraycopy(salt, 0, temp, 0 , salt.length);
                    System.arraycopy(appId, 0, temp, salt.length, appId.length);
                    byte[] _sha = sha256(temp);
                    System.arraycopy(_sha, 0, macId, 0, macId.length);
                }
                Log.d(tag, Util.showBytes("KH_prefix = ", 0, macId));
                // Output is prefix then ciphertext, for example 4 + 144 = 148 bytes for a 141-byte
                // handle.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(macId);
                stream.write(encKH);
                return stream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Handles authentication: checks P1, splits challenge, appId and key handle, unwraps and
     * verifies the handle, then signs a counter-bearing payload. Returns a FidoResult whose status
     * reflects the first check that fails.
     */
    public FidoResult processU2FAuthenticationRequest(APDU apdu) {
        try {
            FidoResult r = new FidoResult().u2f_createDefaultResult(SW_UNKNOWN_ERROR);
            r.fidoCmd = apdu.INS;

            if (apdu.P1 != P1_USER_PRESENCE
                    && apdu.P1 != P1_NO_USER_PRESENCE
                    && apdu.P1 != P1_CHECK_ONLY) {
                Log.e(tag, "Unknown control byte! " + apdu.P1);
                return r.u2f_setPosResponse(null, SW_INS_NOT_SUPPORTED);
            }

            //Step-1: parse commands
            //32 bytes challenge || 32 bytes appID || kh_len || KeyHandle
            if (apdu.mData.length <= 2 + 32 + 32) {
                Log.e(tag, "Invalid AuthReq: too short");
                return r.u2f_setPosResponse(null, SW_WRONG_DATA);
            }

            // Reached only with at least 67 data bytes: a 32-byte challenge, a 32-byte appId, a
            // 1-byte handle length and at least 2 handle bytes.
            final byte[] challengeHash = new byte[32];
            final byte[] appId_1 = new byte[32];

            System.arraycopy(apdu.mData, 0, challengeHash, 0, challengeHash.length);
            System.arraycopy(apdu.mData, challengeHash.length, appId_1, 0, appId_1.length);

            //Controls
            final int kh_len = apdu.mData[challengeHash.length + appId_1.length] & 0xff;
            Log.d(tag, "kh_len = " + kh_len);

            // The length byte must describe exactly the rest of the data; for example a 148-byte
            // handle gives 213 - 32 - 32 - 1 = 148.
            final int real_kh_len = apdu.mData.length - challengeHash.length - appId_1.length - 1;
            if (kh_len != real_kh_len) {
                Log.w(tag, "kh_len doesn't match with real length: "  + real_kh_len);
                return r.u2f_setPosResponse(null, SW_WRONG_LENGTH);
            }

            final byte[] keyHandle = new byte[kh_len];
            System.arraycopy(apdu.mData, challengeHash.length + appId_1.length + 1,
                    keyHandle, 0, keyHandle.length);

            //Prepare KeyHandle
            KeyHandle kh = new U2FProcessor.KeyHandle();
            // A missing device key makes getWrappingKey return null, so decryption fails and the
            // request is answered as bad data rather than an internal error.
            if (!kh.unwrapKeyHandle(getWrappingKey(), keyHandle)) {
                Log.e(tag, "Failed to unwrap KeyHandle");
                return r.u2f_setPosResponse(null, SW_WRONG_DATA);
            }

            // A handle made for a different appId decrypts but is rejected here, which is what
            // ties a credential to its site.
            if (!Arrays.equals(kh.appId, appId_1)) {
                Log.e(tag, "KeyHandle verification failed (wrong appId)");
                return r.u2f_setPosResponse(null, SW_WRONG_DATA);
            }

            // Check-only stops before the counter advances, so probing a handle never changes the
            // counter.
            if (apdu.P1 == P1_CHECK_ONLY) {
                Log.i(tag, "P1_CHECK_ONLY success");
                r.u2f_setPosResponse(null, SW_CONDITIONS_NOT_SATISFIED);
                r.isUPRequired = false;
                return r;
            }

            boolean upFlag = apdu.P1 == P1_USER_PRESENCE;
            int sigCounter = nextSignCounter();
            // ByteBuffer is big-endian by default, so a counter of 1 becomes bytes 00 00 00 01,
            // the same bytes in the signed data and in the response.
            byte[] sigCounterBytes = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE).putInt(sigCounter).array();

            //Simply sign the result and return
            final ByteArrayOutputStream s = new ByteArrayOutputStream();
            // Signed payload is appId, presence byte, counter and challenge in that order; the
            // verifier rebuilds the same sequence.
            s.write(appId_1);
            s.write(upFlag ? 1 : 0);
            s.write(sigCounterBytes);
            s.write(challengeHash);
            byte[] userSignData = sha256(s.toByteArray());

            // NONEwithECDSA signs the given bytes as-is, so hashing first with sha256 makes this
            // an ECDSA signature over the SHA-256 of the payload.
            Signature userPrivSignature = Signature.getInstance("NONEwithECDSA");
            userPrivSignature.initSign(kh.userPrivateKey);
            userPrivSignature.update(userSignData);
            byte[] signRet = userPrivSignature.sign();
            Log.d(tag, "Signture = " + signRet.length);

            final ByteArrayOutputStream retBA2 = new ByteArrayOutputStream();
            // Response body is presence byte, counter and DER signature, matching the order of the
            // first fields signed above.
            retBA2.write(upFlag ? 1 : 0);
            retBA2.write(sigCounterBytes);
            retBA2.write(signRet);

            byte[] respU2FAM = new APDU().createResponse(retBA2.toByteArray(), SW_NO_ERROR);

            r.fidoRetCode = SW_NO_ERROR;
            r.appId = Base64.encodeToString(kh.appId, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            r.keyId = Base64.encodeToString(kh.keyId, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            // Both the success response and a user-cancel response are stored on the result, and
            // this flag records whether P1 asked for user presence.
            r.isUPRequired = apdu.P1 == P1_USER_PRESENCE;
            r.UPPosResp = respU2FAM;
            APDU a = new APDU();

            r.UPNegResp = a.createUserCancelResponse();

            return r;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception above, including a failed signature, lands here as SW_UNKNOWN_ERROR.
        return new FidoResult().u2f_setPosResponse(null, SW_UNKNOWN_ERROR);
    }

    /**
     * Handles registration: creates a key pair, wraps the private key with the appId into a key
     * handle, signs the registration data with the attestation key, and builds the response.
     */
    public FidoResult processU2FRegistrationRequest(APDU apdu) {
        try {
            FidoResult r = new FidoResult().u2f_createDefaultResult(SW_UNKNOWN_ERROR);
            r.fidoCmd = apdu.INS;

            //Step-1: parse commands
            if (apdu.Lc != 64) {
                Log.e(tag, "Invalid U2F registration request. Len = " + apdu.Lc);
                return r.u2f_setPosResponse(null, SW_WRONG_LENGTH);
            }

            // Lc must be exactly 64; the challenge comes first and the appId second, the opposite
            // of the order used inside the signed data.
            final byte[] challengeHash = new byte[32];
            final byte[] appId_1 = new byte[32];

            System.arraycopy(apdu.mData, 0, challengeHash, 0, challengeHash.length);
            System.arraycopy(apdu.mData, challengeHash.length, appId_1, 0, appId_1.length);

            Log.v(tag, Util.showBytes("AppID = ", 0, appId_1));
            ByteArrayOutputStream retBA = new ByteArrayOutputStream();

            // Generate User Key Pair
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
            // A fresh P-256 pair per registration; the private key leaves this method only inside
            // the encrypted key handle.
            kpg.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair userKP = kpg.generateKeyPair();

            PublicKey pubKey = userKP.getPublic();
            PrivateKey privKey = userKP.getPrivate();

            // The 65 public key bytes are copied from offset 26 of the encoded public key, and the
            // same bytes are both signed and returned.
            byte pubRaw[] = new byte[65];
            byte[] privRaw = new byte[32];

            //getEncoded() to be parsed for publicKey
            System.arraycopy(pubKey.getEncoded(), 26, pubRaw, 0, pubRaw.length);
            System.arraycopy(privKey.getEncoded(), 36, privRaw, 0, privRaw.length);

            //Gen Key Handle
            KeyHandle kh = new U2FProcessor.KeyHandle();
            kh.appId = appId_1;
            kh.userPrivateKey = userKP.getPrivate();
            // A null handle from a failed wrap throws on .length in the next line and ends in
            // SW_UNKNOWN_ERROR.
            byte[] userWrappedPrivKey = kh.wrapKeyHandle(getWrappingKey());
            // The cast keeps the low 8 bits, so a 148-byte handle is written as 0x94 and read back
            // with & 0xff during authentication.
            byte userWrappedPrivKeyLen = (byte) userWrappedPrivKey.length;
            Log.d(tag, "WrappedKeyHandle = " + userWrappedPrivKey.length);

            final ByteArrayOutputStream userSignDataBA = new ByteArrayOutputStream();
            // Signed data is a zero byte, appId, challenge, key handle and public key bytes,
            // hashed before signing, as in authentication.
            userSignDataBA.write(0x00);
            userSignDataBA.write(appId_1);
            userSignDataBA.write(challengeHash);
            userSignDataBA.write(userWrappedPrivKey);
            userSignDataBA.write(pubRaw);

            byte[] userSignData = sha256(userSignDataBA.toByteArray());

            Signature userPrivSignature = Signature.getInstance("NONEwithECDSA");
            userPrivSignature.initSign(getAttestationPrivateKey());
            userPrivSignature.update(userSignData);
            byte[] signRet = userPrivSignature.sign();
            Log.d(tag, "Signture = " + signRet.length);

            // Response is a fixed leading byte, public key bytes, handle length, handle,
            // attestation certificate and signature.
            retBA.write(0x05);
            retBA.write(pubRaw);
            retBA.write(userWrappedPrivKeyLen);
            retBA.write(userWrappedPrivKey);
            retBA.write(getAttestationCert());
            retBA.write(signRet);

            byte[] respU2FAM = new APDU().createResponse(retBA.toByteArray(), SW_NO_ERROR);

            r.fidoRetCode = SW_NO_ERROR;
            r.appId = Base64.encodeToString(kh.appId, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            r.keyId = Base64.encodeToString(kh.keyId, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            // Registration always requires user presence, unlike authentication, where P1 decides.
            r.isUPRequired = true;
            r.UPPosResp = respU2FAM;
            APDU a = new APDU();

            r.UPNegResp = a.createUserCancelResponse();

            return r;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception in the steps above, such as a missing attestation key or a failed wrap,
        // ends here as SW_UNKNOWN_ERROR.
        return new FidoResult().u2f_createDefaultResult(SW_UNKNOWN_ERROR);
    }

    /**
     * Entry point: raw APDU bytes in, FidoResult out. Parse, class and instruction failures return
     * early with their own status words, and exceptions from a handler become SW_UNKNOWN_ERROR.
     */
    public FidoResult processU2FRequest(byte[] apduByte) {
        Log.d(tag, "Received request len = " + apduByte.length);
        // A null from parseRequest is reported as SW_WRONG_LENGTH without reaching any handler.
        APDU a = (new APDU()).parseRequest(apduByte);
        if (a == null) {
            Log.e(tag, "APDU parse error");
            return (new FidoResult()).u2f_createDefaultResult(SW_WRONG_LENGTH);
        }

        // Only class byte 0x00 is accepted.
        if (a.CLA != 0x00) {
            Log.e(tag, "SW_CLA_NOT_SUPPORTED");
            return (new FidoResult()).u2f_createDefaultResult(SW_CLA_NOT_SUPPORTED);
        }

        //0x01 - Registration, 0x02 - Authentication, 0x03 - Version
        if (!(a.INS == U2F_REGISTER || a.INS == U2F_AUTHENTICATE || a.INS == U2F_VERSION)) {
            Log.e(tag, "SW_INS_NOT_SUPPORTED");
            return (new FidoResult()).u2f_createDefaultResult(SW_INS_NOT_SUPPORTED);
        }

        // Default result, replaced by the chosen handler's result on every non-exceptional path.
        FidoResult resp = new FidoResult().u2f_createDefaultResult(SW_UNKNOWN_ERROR);
        try {
            if (a.INS == U2F_REGISTER) {
                Log.v(tag, Util.showBytes("RegReq: ", 1, a.mData));
                resp = processU2FRegistrationRequest(a);
                Log.v(tag, Util.showBytes("RegResp: ", 1, resp.UPPosResp));

            } else if (a.INS == U2F_AUTHENTICATE) {
                Log.v(tag, Util.showBytes("AuthReq: ", 1, a.mData));
                resp = processU2FAuthenticationRequest(a);
                Log.v(tag, Util.showBytes("AuthResp: ", 1, resp.UPPosResp));

            } else {
                Log.v(tag, Util.showBytes("VerReq: ", 1, a.mData));
                resp = processVersionRequest(a);
                Log.v(tag, Util.showBytes("VerResp: ", 1, resp.UPPosResp));
            }

            // A handler returning null is turned into an exception so it gets the same
            // SW_UNKNOWN_ERROR result as any other failure.
            if (resp == null) throw new IOException("Null result!");

            return resp;
        } catch (Exception e) {
            e.printStackTrace();

            // Rebuilt here because resp may still hold a handler's partial result when the
            // exception came from the logging after the call.
            resp = new FidoResult().u2f_createDefaultResult(SW_UNKNOWN_ERROR);
            Log.e(tag, Util.showBytes("Exception response: ", 1, resp.UPPosResp));
        }

        return resp;
    }
}
