/*
 * Each store operation reads the whole key file again through load, and each change rewrites the
 * whole file through save, with put and deletion serialised on the class lock. A file that cannot
 * be parsed is treated as holding no keys. Each entry is saved as its alias, its algorithm name
 * and its raw key bytes.
 */
package com.lorvalia.vse.keystore;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/*
 * Stand-in for Android's "AndroidKeyStore" JCA provider (the keystore system service), which
 * Robolectric lacks (robolectric/robolectric#1518). It holds the app's secret keys (imported with
 * KeyProtection or made by KeyGenerator "AES" with a KeyGenParameterSpec) per app, in a file in
 * the app's data dir (like the real keystore, it survives restarts and is not part of files/).
 * Key-use restrictions (user authentication, invalidation by a new enrolment) are not modelled.
 */
public final class AndroidKeyStoreStandIn extends Provider {

    private static final String NAME = "AndroidKeyStore";

    private AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "Stand-in for the Android keystore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Registers the provider once; harmless when it is already there. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    // ---- the per-app store ----

    private static File storeFile() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return new File(new File(app.getFilesDir().getParentFile(), "android_keystore_standin"), "keys"); // a folder of its own
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, SecretKey> load() {
        Map<String, SecretKey> keys = new LinkedHashMap<>();
        File f = storeFile();
        if (f != null && f.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
                for (int n = in.readInt(); n > 0; n--) {
                    String alias = in.readUTF();
                    String alg = in.readUTF();
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    keys.put(alias, new SecretKeySpec(b, alg));
                }
            } catch (Exception e) {
                keys.clear();
            }
        }
        return keys;
    }

    private static void save(Map<String, SecretKey> keys) throws KeyStoreException {
        File f = storeFile();
        if (f == null) {
            throw new KeyStoreException("no application");
        }
        f.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeInt(keys.size());
            for (Map.Entry<String, SecretKey> e : keys.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeUTF(e.getValue().getAlgorithm());
                out.writeInt(e.getValue().getEncoded().length);
                out.write(e.getValue().getEncoded());
            }
        } catch (Exception e) {
            throw new KeyStoreException(e);
        }
    }

    static synchronized void put(String alias, SecretKey key) throws KeyStoreException {
        Map<String, SecretKey> keys = load();
        keys.put(alias, new SecretKeySpec(key.getEncoded(), key.getAlgorithm()));
        save(keys);
    }

    public static final class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            // Returns a SecretKeySpec that holds the raw key bytes. Android's keystore instead
            // returns a key whose getEncoded gives null, because its key material never leaves the
            // keystore.
            return load().get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Gives the current time for any alias it holds, because no creation time is saved.
            // Android gives the time the entry was made.
            return engineContainsAlias(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("only secret keys are held by this stand-in");
            }
            put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("not supported");
        }

        /** Accepts the KeyProtection that Android callers pass. */
        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protParam)
                throws KeyStoreException {
            if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                throw new KeyStoreException("only secret keys are held by this stand-in");
            }
            put(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            synchronized (AndroidKeyStoreStandIn.class) {
                Map<String, SecretKey> keys = load();
                if (keys.remove(alias) != null) {
                    save(keys);
                }
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(load().keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return load().containsKey(alias);
        }

        @Override
        public int engineSize() {
            return load().size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Does nothing here, whereas Android's keystore throws UnsupportedOperationException when
         * asked to write itself to a stream.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** KeyGenerator "AES" initialised with a KeyGenParameterSpec: the key goes into the store. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore KeyGenerator needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new IllegalArgumentException("KeyGenParameterSpec required");
            }
            spec = (KeyGenParameterSpec) params;
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore KeyGenerator needs a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            int bits = spec.getKeySize() > 0 ? spec.getKeySize() : 256;
            byte[] b = new byte[bits / 8];
            random.nextBytes(b);
            // The generated key is a plain SecretKeySpec whose bytes can be read, unlike the
            // non-exportable key that Android's generator returns.
            SecretKey key = new SecretKeySpec(b, "AES");
            try {
                put(spec.getKeystoreAlias(), key);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
            return key;
        }
    }
}
