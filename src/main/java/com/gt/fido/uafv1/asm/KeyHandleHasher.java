/*
 * Derives the access token sent to the authenticator by hashing the app id with a random secret
 * that is created once and kept in preferences.
 */
package com.gt.fido.uafv1.asm;

import com.gt.common.Base64Codec;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;

public class KeyHandleHasher {

	private final String tokenPrefKey = "PREF_ASM_TOKEN";

	public KeyHandleHasher() {
	}

	/**
	 * 16 random bytes, base64-encoded, are created when the preference is missing or empty. Every
	 * later hash reuses them, so clearing the prefs file changes every hash from then on.
	 */
	private String getOrCreateToken() {
		String rv = AsmHelper.getPrefString(tokenPrefKey);
		if (rv == null || rv.isEmpty()) {
			byte[] tokenBytes = TokenApi.genRandomBytes(16);
			rv = Base64Codec.encodeToString(tokenBytes);
			AsmHelper.setPref(tokenPrefKey, rv);
		}
		return rv;
	}

	// SHA256(appId + stored random token + AsmHelper.getAppId())
	public byte[] hashKeyId(String appId) {
		String token = getOrCreateToken();
		// The three parts are joined with no separator before SHA-256.
		String str = appId + token + AsmHelper.getAppId();
		return TokenApi.getSHA256(str);
	}
}
