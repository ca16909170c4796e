/*
 * Builds and parses a key handle made of four parts in order: a 32-byte access token, the
 * uauthPriv bytes (ECKeyPair.getKeyTagLength() long), one username-length byte and up to 128
 * username bytes. wrap serializes these fields and encrypts them with a token AES key named by the
 * Base64 of the access token. unwrap decrypts with the key named after the caller's token, splits
 * the fields and checks that the stored token matches. Both methods reuse AsmHelper's TokenApi
 * when it is set and otherwise open a new one.
 */
package com.gt.fido.uafv1.authenticator;

import android.content.Context;

import com.gt.common.Base64Codec;
import com.gt.fido.uafv1.asm.AsmHelper;
import com.gt.fido.uafv1.core.FidoException;
import com.gt.generic.pkcs.pkcs11.wrapper.ECKeyPair;
import com.gt.generic.pkcs.pkcs11.wrapper.PKCS11Exception;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApiReturn;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The <code>WrappedKeyHandle.java</code> class read and write KH structure and do the AES wrap and unwrap operation
 *
 */
public class WrappedKeyHandle {
	private final int accessTokenLength = 32;
	private final int uauthPrivLength = ECKeyPair.getKeyTagLength();
	
	private byte[] khAccessToken;
	private byte[] uauthPriv;
	private byte[] username;
	
	private byte[] wrappedData;
	
	/**
	 * The arrays are kept by reference, not copied; the 128-byte username limit keeps its length
	 * within the single byte that wrap writes.
	 */
	public WrappedKeyHandle(byte[] khAccessToken, byte[] uauthPriv, byte[] username) throws FidoException {
		if (khAccessToken.length != accessTokenLength) {
			throw new FidoException("Invalid length of KHAccessToken! wrong length = " + khAccessToken.length);
		}
		if (uauthPriv.length != uauthPrivLength) {
			throw new FidoException("Invalid length of UAuth_priv! wrong length = " + uauthPriv.length);
		}
		if (username.length > 128) {
			throw new FidoException("Invalid length of username! wrong length = " + username.length);
		}
		
		this.khAccessToken = khAccessToken;
		this.uauthPriv = uauthPriv;
		this.username = username;
	}
	
	/**
	 * Leaves all fields null until unwrap fills them.
	 */
	public WrappedKeyHandle() {
		
	}
	
	/**
	 * Looks up AES keys by name: exactly one match is used, no match generates a new key, and more
	 * than one is an error. A nonzero ck_rv from lookup or generation becomes a PKCS11Exception.
	 */
	private long getOrCreateAesKey(TokenApi tokenApi, String keyName) throws FidoException, PKCS11Exception {
		TokenApiReturn ok = tokenApi.find_AESKey(keyName);
    	if (ok.ck_rv != 0) {
    		throw new PKCS11Exception(ok.ck_rv, "Wrap.Sym key not found");
    	}
    	
    	long keyHandle = -1;
    	long[] keyHandles = (long[])ok.extra;
    	if (keyHandles.length == 1) {
    		keyHandle = keyHandles[0];
    	} else if (keyHandles.length > 1) { 
    		throw new FidoException("More thant one Wrap.Sym key found: " + keyHandles.length);
    	} else {
    		// keyHandles.length == 0
    		ok = tokenApi.generate_AESKey(keyName);
	    	if (ok.ck_rv != 0) {
	    		PKCS11Exception e = new PKCS11Exception(ok.ck_rv, "generate_AESKey failed");
	    		throw e;
	    	}
	    	keyHandle = (long)ok.extra;
    	}
    	return keyHandle;
	}
	
	public WrappedKeyHandle unwrap(Context context, byte[] rawData, byte[] accessToken) {
		WrappedKeyHandle wrappedKeyHandle = null;
		try {
			wrappedData = rawData;
			TokenApi tokenApi = AsmHelper.getTokenApi();
	    	if (tokenApi == null) {
	    		tokenApi = new TokenApi(context).init();
	    	}

	    	// Names the key after the caller's token, which is the same name wrap derives from
	    	// khAccessToken.
	    	long keyHandle = getOrCreateAesKey(tokenApi, Base64Codec.encode(accessToken));
	    	
	    	TokenApiReturn ok = tokenApi.do_AES_decrypt(keyHandle, rawData);
			if (ok.ck_rv != 0) {
	    		PKCS11Exception e = new PKCS11Exception(ok.ck_rv, "do_AES_decrypt failed");
	    		throw e;
	    	}
			
			byte[] decrypted = (byte[])ok.extra;
			
			if (decrypted.length < accessTokenLength + uauthPrivLength + 2) {
				throw new FidoException("Invalid length of RawKeyHandle");
			}
			
			int pos = accessTokenLength + uauthPrivLength;
			// With tag length T, a plaintext of 38 + T bytes gives usernameLen 5, so the byte at
			// offset 32 + T must read 5. The earlier minimum of 32 + T + 2 bytes requires at least
			// one username byte, and & 0xFF reads the length byte unsigned so 128 compares
			// correctly.
			int usernameLen = decrypted.length - accessTokenLength - uauthPrivLength - 1;
			if ((decrypted[pos] & 0xFF) != usernameLen) {
				throw new FidoException("Username length does not match!");
			}
			
			khAccessToken = new byte[accessTokenLength];
			uauthPriv = new byte[uauthPrivLength];
			username = new byte[decrypted.length - accessTokenLength - uauthPrivLength - 1];
			
			System.arraycopy(decrypted, 0, khAccessToken, 0, accessTokenLength);
			System.arraycopy(decrypted, accessTokenLength, uauthPriv, 0, uauthPrivLength);
			System.arraycopy(decrypted, pos + 1, username, 0, username.length);
			
			// Any exception in the try, including this mismatch, makes unwrap return null instead
			// of this.
			if (!Arrays.equals(khAccessToken, accessToken)) {
				throw new FidoException("Wrong khAccessToken! failed to unwrap!");
			}
			
			wrappedKeyHandle = this;
		} catch (Exception e) {
			wrappedKeyHandle = null;
			e.printStackTrace();
		}
		return wrappedKeyHandle;
	}
	
	public byte[] getWrappedData() {
		return wrappedData;
	}
	
	public byte[] wrap(Context context) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(khAccessToken);
			bos.write(uauthPriv);
			// write(int) keeps only the low 8 bits; the constructor's limit of 128 keeps that
			// value exact.
			bos.write((byte)username.length);
			bos.write(username);
			bytes = bos.toByteArray();

			
			TokenApi tokenApi = AsmHelper.getTokenApi();
	    	if (tokenApi == null) {
	    		tokenApi = new TokenApi(context).init();
	    	}
	    	
	    	long keyHandle = getOrCreateAesKey(tokenApi, Base64Codec.encode(khAccessToken));
	    	
	    	TokenApiReturn ok = tokenApi.do_AES_encrypt(keyHandle, bytes);
			if (ok.ck_rv != 0) {
	    		PKCS11Exception e = new PKCS11Exception(ok.ck_rv, "do_AES_encrypt failed");
	    		throw e;
	    	}
			
			bytes = (byte[])ok.extra;
			wrappedData = bytes;
		} catch (Exception e) {
			bytes = null;
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * The getters return the internal arrays, not copies.
	 */
	public byte[] getKhAccessToken() {
		return khAccessToken;
	}

	public byte[] getUauthPriv() {
		return uauthPriv;
	}

	public byte[] getUsername() {
		return username;
	}
}
