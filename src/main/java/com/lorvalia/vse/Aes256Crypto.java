/*
 * Encrypts and decrypts byte arrays with one of two AES-256 keys, chosen by index 0 or 1, using
 * AES in CBC mode without padding. Each AES key is created once, wrapped with an RSA key pair kept
 * in the Android keystore under the matching alias, and stored through KeyFileClass. Later calls
 * unwrap it from that file and keep it in a static cache. KeyStoreProcessClass must hold a context
 * before a key is first made or loaded.
 */
package com.lorvalia.vse;

import android.annotation.SuppressLint;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class Aes256Crypto {
	/**
	 * Per-process caches for the two unwrapped keys; once set, getAesKey returns them without
	 * touching the keystore or the key file.
	 */
	static SecretKey dbKeyCache = null;
	static SecretKey dbDataKeyCache = null;
	/**
	 * These indices match KeyFileClass's constants of the same names, so one index picks both the
	 * keystore alias and the key file.
	 */
	public static final int DB_KEY_INDEX = 0;
	public static final int DB_DATA_KEY_INDEX = 1;
	public static final String DB_KEY = "db_key";
	public static final String DB_DATA_KEY = "db_data_key";

	private static final String TAG = Aes256Crypto.class.getSimpleName();


	private static int aesKeySize = 256;

	public static byte[] decryptAes(byte[] data, SecretKey skey) {
		Cipher cipher = null;

		try {
			cipher = Cipher.getInstance("AES/CBC/NoPadding"); // PKCS5 제거하고 진행

			byte[] iv = generateIv(cipher.getBlockSize());
			// With no padding, only whole 16-byte blocks go through the cipher. For 37 bytes the
			// first 32 are decrypted and written over a copy, and the last 5 stay as they were.
			if (data.length % 16 != 0) { // Block Size에 맞게 데이터 복사
				byte [] tmpAesData = new byte[data.length];
				System.arraycopy(data, 0, tmpAesData, 0, data.length);
				// Block Size에 맞게 데이터 복사
				byte [] a = new byte[data.length-data.length%16];
				System.arraycopy(tmpAesData, 0, a, 0, a.length);
				cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(iv));
				byte[] tmp = cipher.doFinal(a);
				if (tmp != null)
					System.arraycopy(tmp, 0, tmpAesData, 0, tmp.length);
				return tmpAesData;
			} else {
				cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(iv));
				return cipher.doFinal(data);
			}
		} catch (GeneralSecurityException e) {
			// Every failure, checked or not, reaches the caller as a RuntimeException.
			throw new RuntimeException(e);
		} catch (RuntimeException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes only the keystore alias; the cached key and the wrapped key file are left. A later
	 * getAesKey that finds no alias makes a new pair and overwrites the file.
	 */
	public static void deleteKey(int index){
		String keyName = null;
		switch(index){
			case DB_KEY_INDEX:
				keyName = DB_KEY;
				break;
			case DB_DATA_KEY_INDEX:
				keyName = DB_DATA_KEY;
				break;
			default:
				break;
		}
		KeyStore keyStore;
		try{
			keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			if(keyStore.containsAlias(keyName)){
				keyStore.deleteEntry(keyName);
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	public static byte[] encryptAes(byte[] data, SecretKey skey) {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/CBC/NoPadding"); // PKCS5 제거하고 진행

			// This is the same split as in decryptAes: a 20-byte input has its first 16 bytes
			// encrypted and its last 4 copied unchanged, so the output length always equals the
			// input length.
			if (data.length % 16 != 0) { // Block Size에 맞게 데이터 복사
				byte [] tmpAesData = new byte[data.length];
				System.arraycopy(data, 0, tmpAesData, 0, data.length);
				// Block Size에 맞게 데이터 복사
				byte [] A = new byte[data.length-data.length%16];
				System.arraycopy(data, 0, A, 0, A.length);
				byte[] iv = generateIv(cipher.getBlockSize());
				cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));

				byte [] tmp = cipher.doFinal(A);
				if (tmp != null)
					System.arraycopy(tmp, 0, tmpAesData, 0, tmp.length);
				return tmpAesData;
			} else {
				byte[] iv = generateIv(cipher.getBlockSize());
				cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(iv));
				return cipher.doFinal(data);
			}
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		} catch (RuntimeException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the IV as bytes 0, 1, 2 and so on up to blockSize - 1; both encryptAes and decryptAes
	 * call this, so they always get matching IVs.
	 */
	public static byte[] generateIv(int blockSize){
		byte[] iv = new byte[blockSize];
		for(int i = 0; i < iv.length; i++){
			iv[i] = (byte)i;
		}
		return iv;
	}

	/**
	 * Returns the key for the index from the cache, otherwise from the keystore and key file,
	 * creating and saving a new key where none can be loaded; the result is cached before
	 * returning.
	 */
	@SuppressLint({"TrulyRandom", "NewApi"})
	public static SecretKey getAesKey(int index){
		SecretKey key = null;
		SecretKey cachedKey = null;
		String keyName = null;
		try {
			switch(index){
				case DB_KEY_INDEX:
					cachedKey = dbKeyCache;
					keyName = DB_KEY;
					break;
				case DB_DATA_KEY_INDEX:
					cachedKey = dbDataKeyCache;
					keyName = DB_DATA_KEY;
				default:
					break;
			}
			if(cachedKey!=null){
				return cachedKey;
			}
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);

			// With no key pair under this alias, a 2048-bit RSA pair valid for one year from now
			// is created, then a fresh AES key.
			if(!keyStore.containsAlias(keyName)){
				Calendar startDate = Calendar.getInstance();
				Calendar endDate = Calendar.getInstance();
				endDate.add(Calendar.YEAR, 1);

				KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(KeyStoreProcessClass.getContext())
						.setAlias(keyName)
						.setKeyType("RSA")
						.setKeySize(2048)
						.setSubject(new X500Principal("CN=test"))
						.setSerialNumber(BigInteger.ONE)
						.setStartDate(startDate.getTime())
						.setEndDate(endDate.getTime())
						.build();

				KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
				keyPairGenerator.initialize(spec);
				KeyPair kp = keyPairGenerator.generateKeyPair();

				// A key file left from an earlier key pair cannot be decrypted with the new pair, so a
				// new AES key is made and replaces it.
				KeyGenerator kgen;
				kgen = KeyGenerator.getInstance("AES");
				kgen.init(aesKeySize);
				// Generate the secret key specs.
				key = kgen.generateKey();
				// The AES key is stored only in RSA-wrapped form, so reading it back needs the
				// private key of this same pair.
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, kp.getPublic());

				byte[] encodedKey = cipher.doFinal(key.getEncoded());
				KeyFileClass.saveData(encodedKey,index);
			}else{
				KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyName, null);
				PrivateKey privateKey = entry.getPrivateKey();
				PublicKey publicKey = entry.getCertificate().getPublicKey();
				Log.v(TAG, "private key = "+privateKey.toString());
				Log.v(TAG, "public key = "+publicKey.toString());
				// When the pair exists, the saved AES key is unwrapped with the private key. If no
				// key file is found, a new AES key is made and saved wrapped with the pair's
				// public key.
				byte[] encodedKey = KeyFileClass.loadData(index);
				if (encodedKey != null) {
					Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					cipher.init(Cipher.DECRYPT_MODE, privateKey);
					byte[] aesKey = cipher.doFinal(encodedKey);
					key = new SecretKeySpec(aesKey, "AES");
				} else {
					KeyGenerator kgen;
					kgen = KeyGenerator.getInstance("AES");
					kgen.init(aesKeySize);
					key = kgen.generateKey();
					Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					cipher.init(Cipher.ENCRYPT_MODE, publicKey);

					encodedKey = cipher.doFinal(key.getEncoded());
					KeyFileClass.saveData(encodedKey,index);
				}
			}

			// The cache is filled only after the key is fully made or loaded, so a failure above
			// leaves it empty and the next call tries again.
			switch(index){
				case DB_KEY_INDEX:
					dbKeyCache = key;
					break;
				case DB_DATA_KEY_INDEX:
					dbDataKeyCache = key;
				default:
					break;
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return key;
	}

	/**
	 * Reports only whether the keystore holds the alias, not whether a key file exists; any
	 * keystore error yields false.
	 */
	public static boolean hasKey(int index){
		String keyName = null;
		boolean hasKey  = false;
		switch(index){
			case DB_KEY_INDEX:
				keyName = DB_KEY;
				break;
			case DB_DATA_KEY_INDEX:
				keyName = DB_DATA_KEY;
				break;
			default:
				break;
		}
		try{
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			hasKey = keyStore.containsAlias(keyName);
		}catch(Exception e){
			hasKey = false;
		}
		return hasKey;
	}
}
