/*
 * Holds the context that the key classes read through getContext, and encodes or decodes data with
 * the AES key for an index; setContext must run before the first encode or decode.
 */
package com.lorvalia.vse;

import android.content.Context;

import javax.crypto.SecretKey;

public class KeyStoreProcessClass {
	private static Context context;

	public static byte[] decode(byte[] data, int index) {
		SecretKey key = Aes256Crypto.getAesKey(index);
		return Aes256Crypto.decryptAes(data, key);
	}

	public static byte[] encode(byte[] data, int index) {
		SecretKey key = Aes256Crypto.getAesKey(index);
		return Aes256Crypto.encryptAes(data, key);
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context ct) {
		context = ct;
	}
	public static byte[] getSystemDBDir() {
		return context.getApplicationContext().getFilesDir().getAbsolutePath().getBytes();
	}
}
