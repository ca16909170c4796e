package com.lorvalia.vse.pkcs.pkcs11.wrapper;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * Stand-in for the secure element behind the vSE native library (libgtvsep11-bio, and the token
 * side of libBioLoginHelperJni's trusted login): one process-wide software PKCS#11 token in plain
 * Java, persisted in the app's files dir as key4.db (so TokenApi.resetVSE wipes it). It does the
 * real work with the JDK: EC P-256 key pairs and ECDSA (raw r||s), AES-256-CBC-PAD, SHA-256,
 * HMAC-SHA256, data objects, PIN login with wrong-PIN refusal. Only the calls the app makes.
 */
public class SoftToken {

    static final long SLOT_ID = 1L;

    static final long CKR_SLOT_ID_INVALID = 0x03L, CKR_FUNCTION_FAILED = 0x06L, CKR_ARGUMENTS_BAD = 0x07L,
            CKR_ATTRIBUTE_TYPE_INVALID = 0x12L, CKR_ENCRYPTED_DATA_INVALID = 0x40L,
            CKR_FUNCTION_NOT_SUPPORTED = 0x54L, CKR_KEY_HANDLE_INVALID = 0x60L,
            CKR_MECHANISM_INVALID = 0x70L, CKR_OBJECT_HANDLE_INVALID = 0x82L,
            CKR_OPERATION_NOT_INITIALIZED = 0x91L, CKR_PIN_INCORRECT = 0xA0L,
            CKR_SESSION_HANDLE_INVALID = 0xB3L, CKR_SIGNATURE_INVALID = 0xC0L,
            CKR_USER_ALREADY_LOGGED_IN = 0x100L, CKR_USER_NOT_LOGGED_IN = 0x101L,
            CKR_USER_PIN_NOT_INITIALIZED = 0x102L, CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x191L;

    static final long CKA_CLASS = 0x0L, CKA_PRIVATE = 0x2L, CKA_LABEL = 0x3L, CKA_VALUE = 0x11L,
            CKA_KEY_TYPE = 0x100L, CKA_VALUE_LEN = 0x161L, CKA_EC_PARAMS = 0x180L, CKA_EC_POINT = 0x181L;
    static final long CKO_DATA = 0L, CKO_PUBLIC_KEY = 2L, CKO_PRIVATE_KEY = 3L, CKO_SECRET_KEY = 4L;
    static final long CKK_EC = 3L, CKK_AES = 0x1FL;
    static final long CKM_EC_KEY_PAIR_GEN = 0x1040L, CKM_ECDSA = 0x1041L, CKM_SHA256 = 0x250L,
            CKM_SHA256_HMAC = 0x251L, CKM_AES_KEY_GEN = 0x1080L, CKM_AES_CBC_PAD = 0x1085L;
    static final long CKF_RW_SESSION = 0x2L, CKF_USER_PIN_INITIALIZED = 0x8L, CKF_TOKEN_INITIALIZED = 0x400L;

    /** Results of the trusted-login (BioLoginHelperJni) calls. */
    static final int ERR_OK = 0, ERR_CRYPTO_OPERATION = 0xE0400004, ERR_TOKEN_NOT_BOUND = 0xE0400005,
            ERR_TOKEN_CRYPTOGRAM = 0xE0400006;

    private static final Map<File, SoftToken> tokens = new HashMap<>();
    private static SoftToken current;

    private final File file;
    private final SecureRandom random = new SecureRandom();

    // persisted state
    private boolean tokenInitialized;
    private byte[] pinSalt;
    private byte[] soPinHash;
    private byte[] userPinHash;
    private byte[] kauth;
    private long nextHandle = 1;
    private final Map<Long, Obj> objects = new LinkedHashMap<>();

    // state of the running library
    private boolean initialized;
    private boolean loggedIn;
    private long nextSession = 1;
    private final Map<Long, Session> sessions = new HashMap<>();

    private static class Obj {
        final Map<Long, Object> attrs = new LinkedHashMap<>();
        byte[] keyData; // encoded EC key, never shown as an attribute

        long cls() {
            Object c = attrs.get(CKA_CLASS);
            return c == null ? CKO_DATA : (Long) c;
        }

        boolean isPrivate() {
            return Boolean.TRUE.equals(attrs.get(CKA_PRIVATE));
        }
    }

    private static class Session {
        boolean rw;
        List<Long> found;
        long digestMech = -1;
        Obj signKey;
        long signMech;
        ByteArrayOutputStream signData;
        Obj verifyKey;
        Cipher cipher;
        byte[] challenge;
        byte[] tokenRandom;
    }

    private SoftToken(File file) {
        this.file = file;
    }

    /** The token stored in filesDir/key4.db: one per app, so one per process. */
    public static synchronized SoftToken open(File filesDir) {
        File f = new File(filesDir, "key4.db");
        current = tokens.get(f);
        if (current == null) {
            current = new SoftToken(f);
            tokens.put(f, current);
        }
        return current;
    }

    /** The token of the running app (the one whose files dir is live), else the last one opened. */
    public static synchronized SoftToken current() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return open(app.getFilesDir());
            }
        } catch (Exception e) {
            // no running app: keep the last token
        }
        return current;
    }

    // ---- library, slot, token ----

    public synchronized void initialize() throws PKCS11Exception {
        if (initialized) {
            throw new PKCS11Exception(CKR_CRYPTOKI_ALREADY_INITIALIZED, "CKR_CRYPTOKI_ALREADY_INITIALIZED");
        }
        load();
    }

    /** The library re-opens itself on first use after C_Finalize (other TokenApi instances never re-init). */
    private void ensureInitialized() throws PKCS11Exception {
        if (!initialized) {
            load();
        }
    }

    public synchronized void finalizeLib() {
        initialized = false;
        loggedIn = false;
        sessions.clear();
    }

    public synchronized long[] getSlotList() throws PKCS11Exception {
        ensureInitialized();
        return new long[]{SLOT_ID};
    }

    public synchronized long tokenFlags(long slot) throws PKCS11Exception {
        checkSlot(slot);
        return tokenInitialized ? (CKF_TOKEN_INITIALIZED | CKF_USER_PIN_INITIALIZED) : 0L;
    }

    /** Wipes every object and the trusted-login key, sets SO and user PIN, logs out; open sessions stay. */
    public synchronized void initToken(long slot, char[] pin) throws PKCS11Exception {
        checkSlot(slot);
        if (pin == null || pin.length == 0) {
            throw new PKCS11Exception(CKR_ARGUMENTS_BAD, "empty PIN");
        }
        objects.clear();
        kauth = null;
        pinSalt = randomBytes(16);
        soPinHash = pinHash(pin);
        userPinHash = soPinHash;
        tokenInitialized = true;
        loggedIn = false;
        save();
    }

    // ---- sessions and login ----

    public synchronized long openSession(long slot, long flags) throws PKCS11Exception {
        checkSlot(slot);
        Session s = new Session();
        s.rw = (flags & CKF_RW_SESSION) != 0;
        long h = nextSession++;
        sessions.put(h, s);
        return h;
    }

    public synchronized void closeSession(long h) throws PKCS11Exception {
        session(h);
        sessions.remove(h);
    }

    public synchronized void closeAllSessions(long slot) throws PKCS11Exception {
        checkSlot(slot);
        sessions.clear();
        loggedIn = false;
    }

    /** CKS_RO_PUBLIC_SESSION 0, CKS_RO_USER_FUNCTIONS 1, CKS_RW_PUBLIC_SESSION 2, CKS_RW_USER_FUNCTIONS 3. */
    public synchronized long sessionState(long h) throws PKCS11Exception {
        Session s = session(h);
        return (s.rw ? 2 : 0) + (loggedIn ? 1 : 0);
    }

    public synchronized void login(long h, long userType, char[] pin) throws PKCS11Exception {
        session(h);
        if (loggedIn) {
            throw new PKCS11Exception(CKR_USER_ALREADY_LOGGED_IN, "CKR_USER_ALREADY_LOGGED_IN");
        }
        if (!tokenInitialized) {
            throw new PKCS11Exception(CKR_USER_PIN_NOT_INITIALIZED, "CKR_USER_PIN_NOT_INITIALIZED");
        }
        byte[] expected = userType == 0 ? soPinHash : userPinHash;
        if (pin == null || !MessageDigest.isEqual(expected, pinHash(pin))) {
            throw new PKCS11Exception(CKR_PIN_INCORRECT, "CKR_PIN_INCORRECT");
        }
        loggedIn = true;
    }

    public synchronized void logout(long h) throws PKCS11Exception {
        session(h);
        if (!loggedIn) {
            throw new PKCS11Exception(CKR_USER_NOT_LOGGED_IN, "CKR_USER_NOT_LOGGED_IN");
        }
        loggedIn = false;
    }

    // ---- objects ----

    public synchronized long createObject(long h, CK_ATTRIBUTE[] template) throws PKCS11Exception {
        session(h);
        Obj o = new Obj();
        putAll(o, template);
        if (!o.attrs.containsKey(CKA_PRIVATE)) {
            o.attrs.put(CKA_PRIVATE, o.cls() == CKO_SECRET_KEY || o.cls() == CKO_PRIVATE_KEY);
        }
        return add(o);
    }

    public synchronized void destroyObject(long h, long handle) throws PKCS11Exception {
        session(h);
        object(handle, CKR_OBJECT_HANDLE_INVALID);
        objects.remove(handle);
        save();
    }

    /** Writes each pValue in place: labels as char[], values as byte[]. */
    public synchronized void getAttributeValue(long h, long handle, CK_ATTRIBUTE[] template) throws PKCS11Exception {
        session(h);
        Obj o = object(handle, CKR_OBJECT_HANDLE_INVALID);
        for (CK_ATTRIBUTE a : template) {
            Object v = o.attrs.get(a.type);
            if (v == null || (a.type == CKA_VALUE && o.cls() == CKO_PRIVATE_KEY)) {
                throw new PKCS11Exception(CKR_ATTRIBUTE_TYPE_INVALID, "attribute not available: 0x" + Long.toHexString(a.type));
            }
            a.pValue = v instanceof String ? ((String) v).toCharArray() : v instanceof byte[] ? ((byte[]) v).clone() : v;
        }
    }

    public synchronized void findObjectsInit(long h, CK_ATTRIBUTE[] template) throws PKCS11Exception {
        Session s = session(h);
        Map<Long, Object> wanted = new HashMap<>();
        for (CK_ATTRIBUTE a : template) {
            wanted.put(a.type, normalize(a.type, a.pValue));
        }
        List<Long> found = new ArrayList<>();
        for (Map.Entry<Long, Obj> e : objects.entrySet()) {
            Obj o = e.getValue();
            if (o.isPrivate() && !loggedIn) {
                continue;
            }
            boolean match = true;
            for (Map.Entry<Long, Object> w : wanted.entrySet()) {
                Object v = o.attrs.get(w.getKey());
                if (w.getKey() == 0x1L) {
                    continue; // CKA_TOKEN: every object here is a token object
                }
                if (v == null || !(v instanceof byte[] ? Arrays.equals((byte[]) v, (byte[]) w.getValue()) : v.equals(w.getValue()))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                found.add(e.getKey());
            }
        }
        s.found = found;
    }

    /** Never null: an empty array when nothing (more) matches. */
    public synchronized long[] findObjects(long h, long max) throws PKCS11Exception {
        Session s = session(h);
        if (s.found == null) {
            throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED, "C_FindObjectsInit not called");
        }
        int n = (int) Math.min(max, s.found.size());
        long[] out = new long[n];
        for (int i = 0; i < n; i++) {
            out[i] = s.found.remove(0);
        }
        return out;
    }

    public synchronized void findObjectsFinal(long h) throws PKCS11Exception {
        session(h).found = null;
    }

    // ---- key generation ----

    public synchronized long generateKey(long h, CK_MECHANISM mech, CK_ATTRIBUTE[] template) throws PKCS11Exception {
        session(h);
        if (mech.mechanism != CKM_AES_KEY_GEN) {
            throw new PKCS11Exception(CKR_MECHANISM_INVALID, "mechanism not supported");
        }
        Obj o = new Obj();
        o.attrs.put(CKA_CLASS, CKO_SECRET_KEY);
        o.attrs.put(CKA_KEY_TYPE, CKK_AES);
        o.attrs.put(CKA_PRIVATE, true);
        putAll(o, template);
        Object len = o.attrs.get(CKA_VALUE_LEN);
        int n = len == null ? 32 : (int) (long) (Long) len;
        if (n != 16 && n != 24 && n != 32) {
            throw new PKCS11Exception(CKR_ARGUMENTS_BAD, "AES key length " + n);
        }
        o.attrs.put(CKA_VALUE, randomBytes(n));
        return add(o);
    }

    public synchronized long[] generateKeyPair(long h, CK_MECHANISM mech, CK_ATTRIBUTE[] pubT, CK_ATTRIBUTE[] priT)
            throws PKCS11Exception {
        session(h);
        if (mech.mechanism != CKM_EC_KEY_PAIR_GEN) {
            throw new PKCS11Exception(CKR_MECHANISM_INVALID, "mechanism not supported");
        }
        KeyPair kp;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
            kpg.initialize(new ECGenParameterSpec("secp256r1"), random);
            kp = kpg.generateKeyPair();
        } catch (Exception e) {
            throw new PKCS11Exception(CKR_FUNCTION_FAILED, e.toString());
        }
        return storeKeyPair(h, kp.getPublic(), kp.getPrivate(), pubT, priT);
    }

    /** Puts an existing EC P-256 pair on the token, as a key-injection call of the native library does. */
    public synchronized long[] storeKeyPair(long h, PublicKey pub, PrivateKey pri, CK_ATTRIBUTE[] pubT, CK_ATTRIBUTE[] priT)
            throws PKCS11Exception {
        session(h);
        Obj po = new Obj();
        po.attrs.put(CKA_CLASS, CKO_PUBLIC_KEY);
        po.attrs.put(CKA_KEY_TYPE, CKK_EC);
        po.attrs.put(CKA_PRIVATE, false);
        putAll(po, pubT);
        po.attrs.put(CKA_EC_POINT, ecPoint((ECPublicKey) pub));
        po.keyData = pub.getEncoded();
        Obj ko = new Obj();
        ko.attrs.put(CKA_CLASS, CKO_PRIVATE_KEY);
        ko.attrs.put(CKA_KEY_TYPE, CKK_EC);
        ko.attrs.put(CKA_PRIVATE, true);
        putAll(ko, priT);
        ko.keyData = pri.getEncoded();
        if (!loggedIn) {
            throw new PKCS11Exception(CKR_USER_NOT_LOGGED_IN, "CKR_USER_NOT_LOGGED_IN");
        }
        long hp = add(po);
        return new long[]{hp, add(ko)};
    }

    // ---- crypto operations ----

    public synchronized void digestInit(long h, CK_MECHANISM mech) throws PKCS11Exception {
        if (mech.mechanism != CKM_SHA256) {
            throw new PKCS11Exception(CKR_MECHANISM_INVALID, "mechanism not supported");
        }
        session(h).digestMech = mech.mechanism;
    }

    public synchronized byte[] digest(long h, byte[] data) throws PKCS11Exception {
        Session s = session(h);
        if (s.digestMech < 0) {
            throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED, "C_DigestInit not called");
        }
        s.digestMech = -1;
        return sha256(data);
    }

    public synchronized void signInit(long h, CK_MECHANISM mech, long key) throws PKCS11Exception {
        Session s = session(h);
        Obj o = object(key, CKR_KEY_HANDLE_INVALID);
        long need = mech.mechanism == CKM_ECDSA ? CKO_PRIVATE_KEY : mech.mechanism == CKM_SHA256_HMAC ? CKO_SECRET_KEY : -1;
        if (need < 0) {
            throw new PKCS11Exception(CKR_MECHANISM_INVALID, "mechanism not supported");
        }
        if (o.cls() != need) {
            throw new PKCS11Exception(0x63L, "CKR_KEY_TYPE_INCONSISTENT");
        }
        s.signKey = o;
        s.signMech = mech.mechanism;
        s.signData = new ByteArrayOutputStream();
    }

    public synchronized void signUpdate(long h, byte[] part) throws PKCS11Exception {
        Session s = session(h);
        if (s.signKey == null) {
            throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED, "C_SignInit not called");
        }
        s.signData.write(part, 0, part.length);
    }

    public synchronized byte[] sign(long h, byte[] data) throws PKCS11Exception {
        signUpdate(h, data);
        return signFinal(h);
    }

    /** ECDSA gives raw r||s (64 bytes) over the data (a hash); HMAC gives HMAC-SHA256. */
    public synchronized byte[] signFinal(long h) throws PKCS11Exception {
        Session s = session(h);
        if (s.signKey == null) {
            throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED, "C_SignInit not called");
        }
        Obj key = s.signKey;
        byte[] data = s.signData.toByteArray();
        s.signKey = null;
        try {
            if (s.signMech == CKM_SHA256_HMAC) {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec((byte[]) key.attrs.get(CKA_VALUE), "HmacSHA256"));
                return mac.doFinal(data);
            }
            Signature sig = Signature.getInstance("NONEwithECDSA");
            sig.initSign(KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(key.keyData)), random);
            sig.update(data);
            return derToRaw(sig.sign());
        } catch (Exception e) {
            throw new PKCS11Exception(CKR_FUNCTION_FAILED, e.toString());
        }
    }

    public synchronized void verifyInit(long h, CK_MECHANISM mech, long key) throws PKCS11Exception {
        Session s = session(h);
        Obj o = object(key, CKR_KEY_HANDLE_INVALID);
        if (mech.mechanism != CKM_ECDSA || o.cls() != CKO_PUBLIC_KEY) {
            throw new PKCS11Exception(CKR_MECHANISM_INVALID, "mechanism not supported for this key");
        }
        s.verifyKey = o;
    }

    public synchronized void verify(long h, byte[] data, byte[] signature) throws PKCS11Exception {
        Session s = session(h);
        if (s.verifyKey == null) {
            throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED, "C_VerifyInit not called");
        }
        Obj key = s.verifyKey;
        s.verifyKey = null;
        boolean ok;
        try {
            Signature sig = Signature.getInstance("NONEwithECDSA");
            sig.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(key.keyData)));
            sig.update(data);
            ok = signature != null && signature.length == 64 && sig.verify(rawToDer(signature));
        } catch (Exception e) {
            ok = false;
        }
        if (!ok) {
            throw new PKCS11Exception(CKR_SIGNATURE_INVALID, "CKR_SIGNATURE_INVALID");
        }
    }

    public synchronized void cryptInit(long h, CK_MECHANISM mech, long key, int mode) throws PKCS11Exception {
        Session s = session(h);
        Obj o = object(key, CKR_KEY_HANDLE_INVALID);
        if (mech.mechanism != CKM_AES_CBC_PAD || !(mech.pParameter instanceof byte[])) {
            throw new PKCS11Exception(CKR_MECHANISM_INVALID, "mechanism not supported");
        }
        if (o.cls() != CKO_SECRET_KEY) {
            throw new PKCS11Exception(0x63L, "CKR_KEY_TYPE_INCONSISTENT");
        }
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec((byte[]) o.attrs.get(CKA_VALUE), "AES"), new IvParameterSpec((byte[]) mech.pParameter));
            s.cipher = c;
        } catch (Exception e) {
            throw new PKCS11Exception(CKR_ARGUMENTS_BAD, e.toString());
        }
    }

    public synchronized byte[] crypt(long h, byte[] data) throws PKCS11Exception {
        Session s = session(h);
        if (s.cipher == null) {
            throw new PKCS11Exception(CKR_OPERATION_NOT_INITIALIZED, "C_EncryptInit/C_DecryptInit not called");
        }
        Cipher c = s.cipher;
        s.cipher = null;
        try {
            return c.doFinal(data);
        } catch (Exception e) {
            throw new PKCS11Exception(CKR_ENCRYPTED_DATA_INVALID, e.toString());
        }
    }

    // ---- trusted login (the token side of libBioLoginHelperJni) ----

    /** Makes a new 32-byte key shared with the caller; needs a user login. */
    public synchronized int trustedLoginInit(long h, byte[] kauthOut) {
        try {
            session(h);
        } catch (PKCS11Exception e) {
            return (int) e.getErrorCode();
        }
        if (!loggedIn) {
            return (int) CKR_USER_NOT_LOGGED_IN;
        }
        if (kauthOut == null || kauthOut.length != 32) {
            return (int) CKR_ARGUMENTS_BAD;
        }
        kauth = randomBytes(32);
        System.arraycopy(kauth, 0, kauthOut, 0, 32);
        save();
        return ERR_OK;
    }

    /** cryptogram = AES-ECB(kauth, challenge || tokenRandom). */
    public synchronized int trustedLoginGetCryptogram(long h, byte[] challenge, byte[] cryptogram) {
        Session s;
        try {
            s = session(h);
        } catch (PKCS11Exception e) {
            return (int) e.getErrorCode();
        }
        if (kauth == null) {
            return ERR_TOKEN_NOT_BOUND;
        }
        if (challenge == null || challenge.length != 8 || cryptogram == null || cryptogram.length != 16) {
            return (int) CKR_ARGUMENTS_BAD;
        }
        s.challenge = challenge.clone();
        s.tokenRandom = randomBytes(8);
        byte[] block = new byte[16];
        System.arraycopy(s.challenge, 0, block, 0, 8);
        System.arraycopy(s.tokenRandom, 0, block, 8, 8);
        byte[] enc = aesEcb(block);
        if (enc == null) {
            return ERR_CRYPTO_OPERATION;
        }
        System.arraycopy(enc, 0, cryptogram, 0, 16);
        return ERR_OK;
    }

    /** Accepts AES-ECB(kauth, tokenRandom || challenge) and logs the user in. */
    public synchronized int trustedLoginExternalAuthenticate(long h, byte[] encChallenge) {
        Session s;
        try {
            s = session(h);
        } catch (PKCS11Exception e) {
            return (int) e.getErrorCode();
        }
        if (kauth == null) {
            return ERR_TOKEN_NOT_BOUND;
        }
        if (s.challenge == null) {
            return ERR_TOKEN_CRYPTOGRAM;
        }
        byte[] block = new byte[16];
        System.arraycopy(s.tokenRandom, 0, block, 0, 8);
        System.arraycopy(s.challenge, 0, block, 8, 8);
        s.challenge = null;
        byte[] expected = aesEcb(block);
        if (expected == null || !MessageDigest.isEqual(expected, encChallenge)) {
            return ERR_TOKEN_CRYPTOGRAM;
        }
        loggedIn = true;
        return ERR_OK;
    }

    /** keyVersion must be AES-ECB(kauth, 16 zero bytes). */
    public synchronized int trustedLoginCheckKeyVersion(long h, byte[] keyVersion) {
        if (kauth == null) {
            return ERR_TOKEN_NOT_BOUND;
        }
        byte[] expected = aesEcb(new byte[16]);
        return expected != null && MessageDigest.isEqual(expected, keyVersion) ? ERR_OK : ERR_TOKEN_CRYPTOGRAM;
    }

    // ---- helpers ----

    private byte[] aesEcb(byte[] block) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(kauth, "AES"));
            return c.doFinal(block);
        } catch (Exception e) {
            return null;
        }
    }

    private void checkSlot(long slot) throws PKCS11Exception {
        ensureInitialized();
        if (slot != SLOT_ID) {
            throw new PKCS11Exception(CKR_SLOT_ID_INVALID, "CKR_SLOT_ID_INVALID");
        }
    }

    private Session session(long h) throws PKCS11Exception {
        ensureInitialized();
        Session s = sessions.get(h);
        if (s == null) {
            throw new PKCS11Exception(CKR_SESSION_HANDLE_INVALID, "CKR_SESSION_HANDLE_INVALID");
        }
        return s;
    }

    /** Private objects exist for the caller only while the user is logged in. */
    private Obj object(long handle, long err) throws PKCS11Exception {
        Obj o = objects.get(handle);
        if (o == null || (o.isPrivate() && !loggedIn)) {
            throw new PKCS11Exception(err, "no such object: " + handle);
        }
        return o;
    }

    private long add(Obj o) throws PKCS11Exception {
        if (o.isPrivate() && !loggedIn) {
            throw new PKCS11Exception(CKR_USER_NOT_LOGGED_IN, "CKR_USER_NOT_LOGGED_IN");
        }
        long h = nextHandle++;
        objects.put(h, o);
        save();
        return h;
    }

    /** Any attribute is accepted; labels (String, char[] or byte[]) are kept as String. */
    private static void putAll(Obj o, CK_ATTRIBUTE[] template) {
        if (template == null) {
            return;
        }
        for (CK_ATTRIBUTE a : template) {
            if (a != null && a.pValue != null) {
                o.attrs.put(a.type, normalize(a.type, a.pValue));
            }
        }
    }

    private static Object normalize(long type, Object v) {
        if (v instanceof char[]) {
            return new String((char[]) v);
        }
        if (v instanceof byte[] && type == CKA_LABEL) {
            return new String((byte[]) v, StandardCharsets.UTF_8);
        }
        if (v instanceof Integer) {
            return (long) (Integer) v;
        }
        return v;
    }

    /** DER OCTET STRING holding the uncompressed point: 04 41 04 X Y (67 bytes). */
    private static byte[] ecPoint(ECPublicKey pub) {
        byte[] out = new byte[67];
        out[0] = 0x04;
        out[1] = 0x41;
        out[2] = 0x04;
        System.arraycopy(fixed32(pub.getW().getAffineX()), 0, out, 3, 32);
        System.arraycopy(fixed32(pub.getW().getAffineY()), 0, out, 35, 32);
        return out;
    }

    private static byte[] fixed32(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(32, b.length);
        System.arraycopy(b, b.length - n, out, 32 - n, n);
        return out;
    }

    private static byte[] derToRaw(byte[] der) {
        int rLen = der[3];
        BigInteger r = new BigInteger(Arrays.copyOfRange(der, 4, 4 + rLen));
        int sLen = der[5 + rLen];
        BigInteger s = new BigInteger(Arrays.copyOfRange(der, 6 + rLen, 6 + rLen + sLen));
        byte[] out = new byte[64];
        System.arraycopy(fixed32(r), 0, out, 0, 32);
        System.arraycopy(fixed32(s), 0, out, 32, 32);
        return out;
    }

    private static byte[] rawToDer(byte[] raw) {
        byte[] r = new BigInteger(1, Arrays.copyOfRange(raw, 0, 32)).toByteArray();
        byte[] s = new BigInteger(1, Arrays.copyOfRange(raw, 32, 64)).toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        out.write(4 + r.length + s.length);
        out.write(0x02);
        out.write(r.length);
        out.write(r, 0, r.length);
        out.write(0x02);
        out.write(s.length);
        out.write(s, 0, s.length);
        return out.toByteArray();
    }

    private byte[] pinHash(char[] pin) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        md.update(pinSalt);
        return md.digest(new String(pin).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] sha256(byte[] data) throws PKCS11Exception {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new PKCS11Exception(CKR_FUNCTION_FAILED, e.toString());
        }
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    // ---- persistence (filesDir/key4.db) ----

    private void load() throws PKCS11Exception {
        tokenInitialized = false;
        pinSalt = soPinHash = userPinHash = kauth = null;
        objects.clear();
        nextHandle = 1;
        sessions.clear();
        loggedIn = false;
        if (file.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                tokenInitialized = in.readBoolean();
                pinSalt = readBytes(in);
                soPinHash = readBytes(in);
                userPinHash = readBytes(in);
                kauth = readBytes(in);
                nextHandle = in.readLong();
                for (int n = in.readInt(); n > 0; n--) {
                    long h = in.readLong();
                    Obj o = new Obj();
                    o.keyData = readBytes(in);
                    for (int k = in.readInt(); k > 0; k--) {
                        long type = in.readLong();
                        char tag = in.readChar();
                        o.attrs.put(type, tag == 'B' ? (Object) in.readBoolean() : tag == 'L' ? (Object) in.readLong()
                                : tag == 'S' ? (Object) in.readUTF() : readBytes(in));
                    }
                    objects.put(h, o);
                }
            } catch (IOException e) {
                throw new PKCS11Exception(0x05L, "token store unreadable: " + e);
            }
        }
        initialized = true;
    }

    private void save() {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBoolean(tokenInitialized);
            writeBytes(out, pinSalt);
            writeBytes(out, soPinHash);
            writeBytes(out, userPinHash);
            writeBytes(out, kauth);
            out.writeLong(nextHandle);
            out.writeInt(objects.size());
            for (Map.Entry<Long, Obj> e : objects.entrySet()) {
                out.writeLong(e.getKey());
                writeBytes(out, e.getValue().keyData);
                out.writeInt(e.getValue().attrs.size());
                for (Map.Entry<Long, Object> a : e.getValue().attrs.entrySet()) {
                    out.writeLong(a.getKey());
                    Object v = a.getValue();
                    if (v instanceof Boolean) {
                        out.writeChar('B');
                        out.writeBoolean((Boolean) v);
                    } else if (v instanceof Long) {
                        out.writeChar('L');
                        out.writeLong((Long) v);
                    } else if (v instanceof String) {
                        out.writeChar('S');
                        out.writeUTF((String) v);
                    } else {
                        out.writeChar('Y');
                        writeBytes(out, (byte[]) v);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("token store not writable: " + e);
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b == null ? -1 : b.length);
        if (b != null) {
            out.write(b);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            return null;
        }
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }
}
