/*
 * Wraps a PKCS#11 token, either the vSE or another TokenType chosen through setTokenType or the
 * constructor, behind methods that return a TokenApiReturn whose ck_rv is 0 on success and
 * otherwise a PKCS#11 error code, with err_desc and an extra payload. A caller first runs init,
 * which initializes the library and picks the first slot. Most operations then call checkSession,
 * which selects a slot if needed and opens a read/write session kept in sessionHandle. Errors are
 * caught in each method and passed to handleSessionError, which clears an invalid session so the
 * next call reopens one. Small labelled data objects on the token hold the init time, the PIN-set
 * marker and the auth priority list.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorvalia.biose.biologinhelper.BioLoginHelper;
import com.lorvalia.vse.Aes256Crypto;
import com.gt.common.Base64Codec;
import com.gt.fido.uafv1.asm.registration.DbOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class TokenApi {
	/**
	 * The ck_rv value that every method here treats as success; it matches the PKCS#11 CKR_OK code
	 * of zero.
	 */
	public final static long OK = 0;
	/**
	 * Static, so all instances share one selected slot; -1 means no slot is chosen yet, and
	 * checkSession then takes the first slot that reports a token present.
	 */
	private static long slotId = -1;
	private PKCS11 pkcs11 = null;
	/**
	 * Zero means no open session, and checkSession opens one when it sees zero;
	 * handleSessionError, closeSession, a failed openSession and initToken set it back to zero.
	 */
	private long sessionHandle = 0;
	private final String tag = TokenApi.class.getSimpleName();
	private Context context;
	private TokenType tokenType;
	/**
	 * The type used by the one-argument constructor; it starts as VSE and setTokenType can replace
	 * it, even with null, which makes that constructor throw.
	 */
	private static TokenType defaultTokenType = TokenType.VSE;

	/**
	 * Java API wrapper for PKCS#11 tokens.
	 */
	public TokenApi(Context context) throws IOException {
		// The check comes before any field is set, so no PKCS11Implementation is built without a
		// type.
		if(defaultTokenType == null)
			throw new IOException("Token type not set! Call setTokenType() first!");
		// Only the application context is kept, not the one passed in; it feeds
		// PKCS11Implementation, BioLoginHelper and the file paths used in initVse and resetVSE.
		this.context = context.getApplicationContext();
		this.tokenType = defaultTokenType;
		this.pkcs11 = new PKCS11Implementation(this.context, tokenType);
	}

	/**
	 * Same as the other constructor but ignores the static default, so one instance can use a
	 * different token type from the one set globally.
	 */
	public TokenApi(Context context, TokenType tokenType) throws IOException {
		if(tokenType == null)
			throw new IOException("Token type is null!");
		this.context = context.getApplicationContext();
		this.tokenType = tokenType;
		this.pkcs11 = new PKCS11Implementation(this.context, tokenType);
	}
	/**
	 * Non-vSE initialization: initializes the library and takes the first slot with a token.
	 * Unlike initVse, any C_Initialize failure, including an already-initialized library, goes to
	 * the caller.
	 */
	private void initSlot() throws PKCS11Exception {
		this.pkcs11.C_Initialize(null, true);
		long[] slotList = this.pkcs11.C_GetSlotList(true);
		// An empty list clears the shared slot, so later checkSession calls scan again instead of
		// using an old slot.
		if(slotList.length <= 0) {
			slotId = -1;
			Log.e(this.tag, "TokenApi.init(): empty slot list!");
			throw new PKCS11Exception(PKCS11Constants.CKR_TOKEN_NOT_PRESENT,
					"TokenApi.init(): empty slot list!");
		}
		slotId = slotList[0];
		Log.i(this.tag, "TokenApi.init(), slotId = "+ slotId);
	}

	/**
	 * Adjusts state after a failed token call. An invalid session handle is zeroed so the next
	 * checkSession opens a new session. An invalid slot is only logged and slotId is kept until
	 * clearSlotId. Other codes change nothing.
	 */
	private void handleSessionError(long rv) {
		if(rv == PKCS11Constants.CKR_SLOT_ID_INVALID) {
			Log.e(this.tag, "Invalid slotID = " + slotId);
		} else if(rv == PKCS11Constants.CKR_SESSION_HANDLE_INVALID) {
			this.sessionHandle = 0;
		}
	}

	/**
	 * Non-vSE test for an initialized PIN: true when at least one object labelled
	 * TOKEN_PIN_INITIALIZED exists, and setPin creates that object after a successful PIN change.
	 */
	private boolean hasPinObject() {
		TokenApiReturn tar = findSimpleObject("TOKEN_PIN_INITIALIZED");
		return (tar.ck_rv == TokenApi.OK);
	}

	/**
	 * vSE test for an initialized PIN, read from the token info flags of the current slot. For
	 * example, flags holding only CKF_TOKEN_INITIALIZED give token_init true and pin_init false,
	 * so the method returns false; token_init is only logged.
	 */
	private boolean isPinFlagSet() throws PKCS11Exception {
		CK_TOKEN_INFO ti = pkcs11.C_GetTokenInfo(this.slotId);
		if (null == ti) {
			throw new PKCS11Exception(PKCS11Constants.CKR_TOKEN_NOT_PRESENT, "CKR_TOKEN_NOT_PRESENT: CK_TOKEN_INFO is null");
		}

		boolean pin_init  = (ti.flags & PKCS11Constants.CKF_USER_PIN_INITIALIZED) != 0;
		boolean token_init= (ti.flags & PKCS11Constants.CKF_TOKEN_INITIALIZED) != 0;
		Log.d(this.tag, "pin_init = "+ pin_init +", token_init = "+ token_init);
		return pin_init;
	}

	/**
	 * Replaces the stored initialization time. It deletes every object found with the
	 * TOKEN_INIT_TIME_LABLE label, up to the 128 that findSimpleObject returns, and then stores
	 * the current epoch milliseconds as decimal text. The object is public, so getInitTime can
	 * read it without a login. Failed deletes are ignored.
	 */
	private TokenApiReturn recordInitTime() {
		TokenApiReturn tar1 = findSimpleObject("TOKEN_INIT_TIME_LABLE");
		if(tar1.ck_rv == TokenApi.OK) {
			long[] history = (long[]) tar1.extra;
			for(long hist : history) {
				deleteObject(hist);
			}
		}

		long now = System.currentTimeMillis();
		Log.d(this.tag, "vSE init @ " + new Date(now));
		return createSimpleObject("TOKEN_INIT_TIME_LABLE", "" + now, false);
	}

	/**
	 * vSE initialization compares the key state from Aes256Crypto.hasKey(0) with whether
	 * db_key.sec exists. Key missing but file present resets everything and fails. Key present but
	 * file missing finalizes the library before it is initialized again. The two matching cases go
	 * straight on.
	 */
	private void initVse() throws PKCS11Exception {
		final boolean hasKey = Aes256Crypto.hasKey(0);
		File file = new File(context.getFilesDir(), "db_key.sec");
		if(!hasKey && file.exists()) {
			resetVSE(); // master key lost: reset the vSE
			throw new PKCS11Exception(PKCS11Constants.CKR_TOKEN_NOT_PRESENT,
					"vSE master key missing! Please kill the App and restart!");
		} else if(hasKey && !file.exists()) {
			// The result of finalizing is ignored; an error code from it only goes through
			// handleSessionError.
			doFinalize();
		}

		try {
			this.pkcs11.C_Initialize(null, true);
		} catch (PKCS11Exception e) {
			// Errors other than the general error are ignored.
			if(e.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
				Log.i(this.tag, "CKR_CRYPTOKI_ALREADY_INITIALIZED");
			} else if(e.getErrorCode() == PKCS11Constants.CKR_GENERAL_ERROR) {
				e.printStackTrace();
				// The general error triggers a full reset before the exception is thrown, so a
				// restart begins with an empty vSE.
				resetVSE();
				throw new PKCS11Exception(PKCS11Constants.CKR_GENERAL_ERROR,
						"vSE error! Please kill the App and restart!");
			}
		}
		// Slot selection here works as in initSlot: the first slot with a token becomes the shared
		// slotId, and an empty list sets slotId to -1 and fails with CKR_TOKEN_NOT_PRESENT.
		long[] slotList = this.pkcs11.C_GetSlotList(true);
		if(slotList.length <= 0) {
			slotId = -1;
			Log.e(this.tag, "TokenApi.init(): empty slot list!");
			throw new PKCS11Exception(PKCS11Constants.CKR_TOKEN_NOT_PRESENT,
					"TokenApi.init(): empty slot list!");
		}
		slotId = slotList[0];
		Log.i(this.tag, "TokenApi.init(), slotId = "+ slotId);
	}

	/**
	 * Returns len bytes from a new SecureRandom. A len of 0 gives an empty array, and a negative
	 * len throws NegativeArraySizeException.
	 */
	public static byte[] genRandomBytes(int len) {
    	SecureRandom rng = new SecureRandom();
    	byte[] a = new byte[len];
    	rng.nextBytes(a);
    	return a;
    }

	/**
	 * The digest helpers share one contract: null or empty input returns null, the string is
	 * hashed as its UTF-8 bytes, and any exception is printed and also yields null. The MD5 result
	 * is 16 bytes.
	 */
	public static byte[] getMD5(String datautf8) {
    	byte[] thedigest = null;
    	if(datautf8 == null || datautf8.isEmpty()) return null;
    	try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(datautf8.getBytes("UTF-8"));
			thedigest = md.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return thedigest;
    }

	/**
	 * Same contract as getMD5, with a 20-byte SHA-1 result.
	 */
	public static byte[] getSHA1(String datautf8) {
    	byte[] thedigest = null;
    	if(datautf8 == null || datautf8.isEmpty()) return null;
		try {
			thedigest = MessageDigest.getInstance("SHA-1").digest(datautf8.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return thedigest;
    }

	/**
	 * Same contract, with a 32-byte SHA-256 result. The string "abc" and the bytes {0x61, 0x62,
	 * 0x63} give the same digest here and in the byte[] overload.
	 */
	public static byte[] getSHA256(String datautf8) {
    	byte[] thedigest = null;
    	if(datautf8 == null || datautf8.isEmpty()) return null;
		try {
			thedigest = MessageDigest.getInstance("SHA-256").digest(datautf8.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return thedigest;
    }

	/**
	 * Byte-array overload; a null or zero-length array returns null rather than the digest of
	 * empty input.
	 */
	public static byte[] getSHA256(byte[] data) {
    	byte[] thedigest = null;
    	if(data == null || data.length == 0) return null;
		try {
			thedigest = MessageDigest.getInstance("SHA-256").digest(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return thedigest;
    }

	/**
	 * Affects only instances built later with the one-argument constructor; existing instances
	 * keep their own tokenType.
	 */
	public static void setTokenType(TokenType type) {
		defaultTokenType = type;
	}

	/**
	 * This function performs biometric based user login.
	 * @return A TokenApiReturn containing the number zero if the login is successful;
	 * 		   a number <code>!= 0</code> if some error occurred.
	 */
	public TokenApiReturn bioLogin() {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			checkSession();
			// Any existing login is ended first, so the helper logs in on a session that is not in
			// a user state. The helper receives the session handle that checkSession has just
			// ensured.
			if( isTokenLoggedIn() ) {
				logout();
			}

			BioLoginHelper bioLoginHelper = new BioLoginHelper(this.context, this.sessionHandle);
			// Without a stored auth key, no login is attempted and the result is
			// CKR_FUNCTION_FAILED. When the helper fails, its own return code is kept in ck_rv.
			if( bioLoginHelper.isAuthKeyExist() ) {
				long rv = bioLoginHelper.login();
				if(rv == TokenApi.OK) {
					tar1.ck_rv = TokenApi.OK;
				} else {
					tar1.ck_rv = rv;
					tar1.err_desc = "err_bio_login_failed";
				}
			} else {
				tar1.ck_rv = PKCS11Constants.CKR_FUNCTION_FAILED;
				tar1.err_desc = "err_bio_authkey_not_exist";
			}
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}
		return tar1;
	}

	/**
	 * This function checks the session between APP (caller) and the pin library.
	 * If no slot is selected yet, the first slot is used. If no session is open,
	 * the function opens a new one.
	 * @return The session handle.
	 * @throws PKCS11Exception if no slot is found or the session cannot be opened.
	 */
	public long checkSession() throws PKCS11Exception {
		Log.d(this.tag, "checkSession: mSlotId = "+ slotId +", mSessionHandle = "+ sessionHandle);
		TokenApiReturn tar = null;
		// Slot selection runs only while slotId is -1. For example, a slot list {3, 7} makes 3 the
		// shared slot for every instance.
		if(slotId == -1) {
			long[] slot_list = this.pkcs11.C_GetSlotList(true);
			if(slot_list.length <= 0) {
				Log.e(this.tag, "C_GetSlotList: empty list!");
				throw new PKCS11Exception(PKCS11Constants.CKR_TOKEN_NOT_PRESENT,
						"C_GetSlotList: empty list!");
			}
			slotId = slot_list[0];
			Log.i(this.tag, "C_GetSlotList: slotId = "+ slotId);
		}

		// A session is opened only when the handle is 0, and a nonzero handle is reused without a
		// check. A stale handle is replaced only after a call fails with
		// CKR_SESSION_HANDLE_INVALID and handleSessionError zeroes it.
		if(this.sessionHandle == 0) {
			tar = openSession();
			if(tar.ck_rv != TokenApi.OK) {
				Log.e(this.tag, "openSession failed! slotId = "+ slotId);
				// openSession has already logged the failure and zeroed the handle. Rethrowing
				// turns its return code into the exception that the calling method catches.
				throw new PKCS11Exception(tar.ck_rv, tar.err_desc);
			}
		}

		return this.sessionHandle;
	}
	/**
	 * Clears the slot shared by all instances, so the next checkSession scans again and takes the
	 * first slot. It does not close a session opened on the previous slot.
	 */
	public void clearSlotId()
	{
		this.slotId = -1;
	}

	/**
	 * This function closes the current session between the App and the token.
	 * If the value of sessionHandle is not positive, no session is closed.
	 *
	 * @return A TokenApiReturn containing the number zero if it is successful to close the session.
	 */
	public TokenApiReturn closeSession() {
		TokenApiReturn tar1 = new TokenApiReturn();

		try {
			Log.w(this.tag, "Session closed: "+ this.sessionHandle);
			// The handle is reset to 0 even when nothing was closed, and the call still reports
			// success. If C_CloseSession throws, the reset below is skipped, and the handle
			// remains unless the code is CKR_SESSION_HANDLE_INVALID.
			if(this.sessionHandle > 0) {
				this.pkcs11.C_CloseSession(this.sessionHandle);
			}
			this.sessionHandle = 0;
			tar1.ck_rv = TokenApi.OK;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}

		return tar1;
	}

	/**
	 * Decodes the Base64 text and parses the bytes as one X.509 certificate. A
	 * CertificateException is printed and yields null.
	 */
	public Certificate convertBase64ToCertificate(String certBase64) {
		Certificate cert1 = null;
		try {
			byte[] rawbytes = Base64Codec.decode(certBase64);
			ByteArrayInputStream bais = new ByteArrayInputStream(rawbytes);
			CertificateFactory cf1 = CertificateFactory.getInstance("X.509");
			cert1 = cf1.generateCertificate(bais);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return cert1;
	}

	/**
	 * This function creates a simple data object into the token (SE/ vSE).
	 * @param dataLabel The label of the data object.
	 * @param dataValue The content to be stored in the data object.
	 * @param isPrivate If <code>true</code>, this data object could be found
	 * 					only after the user logged in. If <code>false</code>,
	 * 					this data object could be found anytime.
	 * @return A TokenApiReturn containing the number zero if the creation is successful;
	 * 		   a number <code>!= 0</code> if some error occurred.
	 */
	public TokenApiReturn createSimpleObject(String dataLabel, String dataValue, boolean isPrivate) {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			// The label is passed as chars and the value as UTF-8 bytes, so getSimpleObjectValue,
			// which decodes UTF-8, returns the same string. Existing labels are not checked, so
			// repeated calls with one label create several objects; recordInitTime and
			// setAuthPriority delete the old ones before creating.
			checkSession();
			char[] labelchars = dataLabel.toCharArray();
			byte[] valbytes = dataValue.getBytes("UTF-8");
			CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[] { //
					new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, Long.valueOf(PKCS11Constants.CKO_DATA)), //
					new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, Boolean.valueOf(true)), // save the attribute in token
					new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, Boolean.valueOf(isPrivate)), // need login
					new CK_ATTRIBUTE(PKCS11Constants.CKA_EXTRACTABLE, Boolean.valueOf(true)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, labelchars),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE, valbytes),
            };

			// The new object's handle is placed in extra as a boxed Long.
			long handle = this.pkcs11.C_CreateObject(this.sessionHandle, template, true);
			Log.d(this.tag, "SimpleObject created: "+ dataLabel +", id = "+ handle);
			tar1.ck_rv = TokenApi.OK;
			tar1.extra = handle;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			tar1.ck_rv = PKCS11Constants.CKR_GENERAL_ERROR;
			tar1.err_desc = e.getMessage();
		}
		return tar1;
	}


	/**
	 * Each of the pair's two labels is searched, and the first match is destroyed. A missing
	 * public key is only logged and the method continues. The result is OK only when a private key
	 * was found and destroyed, otherwise CKR_GENERAL_ERROR. Each search is closed with
	 * C_FindObjectsFinal before the next one starts, because a PKCS#11 session allows one active
	 * search at a time.
	 */
	public TokenApiReturn deleteECKeyPair_usingKeyTag(ECKeyPair keypair) {
		TokenApiReturn tar1 = new TokenApiReturn();

		try {
			checkSession();
			// search pub key
			CK_ATTRIBUTE[] template_pub = new CK_ATTRIBUTE[] {
					new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, keypair.getPubKeyTag().toCharArray()),
			};
			this.pkcs11.C_FindObjectsInit(this.sessionHandle, template_pub, true);
			long[] objHandles = this.pkcs11.C_FindObjects(this.sessionHandle, 1);
			this.pkcs11.C_FindObjectsFinal(this.sessionHandle);

			if(objHandles != null && objHandles.length > 0) {
				this.pkcs11.C_DestroyObject(this.sessionHandle, objHandles[0]);
				Log.d(this.tag, "public  key deleted = "+ keypair.getPubKeyTag());
			} else {
				Log.e(this.tag, "public  key not found: "+ keypair.getPubKeyTag());
			}

			// search pri key
			CK_ATTRIBUTE[] template_pri = new CK_ATTRIBUTE[] {
					new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, keypair.getPriKeyTag().toCharArray()),
			};
			this.pkcs11.C_FindObjectsInit(this.sessionHandle, template_pri, true);
			objHandles = this.pkcs11.C_FindObjects(this.sessionHandle, 1);
			this.pkcs11.C_FindObjectsFinal(this.sessionHandle);

			if(objHandles != null && objHandles.length > 0) {
				this.pkcs11.C_DestroyObject(this.sessionHandle, objHandles[0]);
				Log.d(this.tag, "private key deleted = "+ keypair.getPriKeyTag());

				tar1.ck_rv = TokenApi.OK;
				tar1.extra = null;
			} else {
				tar1.ck_rv = PKCS11Constants.CKR_GENERAL_ERROR;
				tar1.err_desc = "private key not found: "+ keypair.getPriKeyTag();
				Log.e(this.tag, tar1.err_desc);
			}
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}

		return tar1;
	}

	/**
	 * Destroys one object by handle after checkSession. recordInitTime and setAuthPriority use it
	 * with the handles that findSimpleObject returns.
	 */
	public TokenApiReturn deleteObject(long handle) {
        TokenApiReturn tar1 = new TokenApiReturn();
        try {
            checkSession();
            this.pkcs11.C_DestroyObject(this.sessionHandle, handle);
            tar1.ck_rv = TokenApi.OK;
        } catch (PKCS11Exception e) {
            e.printStackTrace();
            tar1.ck_rv = e.getErrorCode();
            tar1.err_desc = e.getMessage();
            handleSessionError(e.getErrorCode());
        }
        return tar1;
	}

	/**
	 * Finalizes the whole library and leaves sessionHandle and slotId unchanged. initVse and
	 * resetVSE call it.
	 */
	public TokenApiReturn doFinalize() {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			this.pkcs11.C_Finalize(null);
			tar1.ck_rv = TokenApi.OK;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}
		return tar1;
	}

	public TokenApiReturn doSign_ECDSA(ECKeyPair keypair, byte[] data) {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
            checkSession();
			CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[] {
					new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, keypair.getPriKeyTag().toCharArray()),
			};
			this.pkcs11.C_FindObjectsInit(this.sessionHandle, template, true);
			long[] objHandles = this.pkcs11.C_FindObjects(this.sessionHandle, 1);
			this.pkcs11.C_FindObjectsFinal(this.sessionHandle);
			// Only the first object with the private key label is used. If none matches, the
			// method fails with CKR_FUNCTION_FAILED before any digest starts.
			if(objHandles == null || objHandles.length == 0) { throw new PKCS11Exception(PKCS11Constants.CKR_FUNCTION_FAILED, "Private key not found: "+ keypair.getPriKeyTag()); }

			// 1st step, is make a hash of data
			CK_MECHANISM mech_hash = new CK_MECHANISM();
			mech_hash.mechanism = PKCS11Constants.CKM_SHA256;
			mech_hash.pParameter = PKCS11Constants.NULL_PTR;
			// The token computes the SHA-256 digest, and the 32-byte result is then signed with
			// CKM_ECDSA, which signs the bytes it is given without hashing them. The signature
			// placed in extra has the raw form that ec_signature_raw_to_der converts; for a P-256
			// key it is 64 bytes.
			this.pkcs11.C_DigestInit(this.sessionHandle, mech_hash, true);
			byte[] hash = this.pkcs11.C_Digest(this.sessionHandle, data);

			// 2nd step, is sign the hash
			CK_MECHANISM mech_signature = new CK_MECHANISM();
			mech_signature.mechanism = PKCS11Constants.CKM_ECDSA;
			mech_signature.pParameter = PKCS11Constants.NULL_PTR;
			this.pkcs11.C_SignInit(this.sessionHandle, mech_signature, objHandles[0], true);
			byte[] signature = this.pkcs11.C_Sign(this.sessionHandle, hash);

			tar1.ck_rv = TokenApi.OK;
			tar1.extra = signature;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}

		return tar1;
	}

	/**
	 * Works like doSign_ECDSA but with the public key label. The data is hashed on the token with
	 * SHA-256 and the signature is checked against that hash, so signatureData must have the raw
	 * form the token produces, not DER. Success is reported only when C_Verify returns without
	 * throwing, and extra stays unset.
	 */
	public TokenApiReturn doVerify_ECDSA(ECKeyPair keypair, byte[] sourceData, byte[] signatureData) {
		TokenApiReturn tar1 = new TokenApiReturn();

		try {
            checkSession();

			CK_ATTRIBUTE[] template2 = new CK_ATTRIBUTE[] {
					new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, keypair.getPubKeyTag().toCharArray()),
			};
			this.pkcs11.C_FindObjectsInit(this.sessionHandle, template2, true);
			long[] objHandles = this.pkcs11.C_FindObjects(this.sessionHandle, 1);
			this.pkcs11.C_FindObjectsFinal(this.sessionHandle);
			if(objHandles == null || objHandles.length == 0) { throw new PKCS11Exception(PKCS11Constants.CKR_FUNCTION_FAILED, "Public key not found: "+ keypair.getPubKeyTag()); }

			// 1st step, is make a hash of data
			CK_MECHANISM mech_hash = new CK_MECHANISM();
			mech_hash.mechanism = PKCS11Constants.CKM_SHA256;
			mech_hash.pParameter = PKCS11Constants.NULL_PTR;
			this.pkcs11.C_DigestInit(this.sessionHandle, mech_hash, true);
			byte[] hash = this.pkcs11.C_Digest(this.sessionHandle, sourceData);

			// 2nd step, is verify the signature over the hash
			CK_MECHANISM mech_signature = new CK_MECHANISM();
			mech_signature.mechanism = PKCS11Constants.CKM_ECDSA;
			mech_signature.pParameter = PKCS11Constants.NULL_PTR;
			this.pkcs11.C_VerifyInit(this.sessionHandle, mech_signature, objHandles[0], true);

			this.pkcs11.C_Verify(this.sessionHandle, hash, signatureData);

			tar1.ck_rv = TokenApi.OK;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}

		return tar1;
	}

	/**
	 * Decrypts with the AES key at otdhandle in CBC mode with padding. It uses the same IV as
	 * do_AES_encrypt, so the two methods round-trip. The input bytes are passed as they are, with
	 * no Base64 decoding here, and the plaintext goes to extra.
	 */
	public TokenApiReturn do_AES_decrypt(long otdhandle, byte[] messagetodecrypt_base64bytes) {
		TokenApiReturn tar1 = new TokenApiReturn();

		try {
			checkSession();
			// AES/CBC with padding, fixed 16-byte IV
			byte[] init_vec = new byte[] { (byte)0x01, (byte)0x02, (byte)0x03, (byte)0x04, (byte)0x05, (byte)0x06, (byte)0x07, (byte)0x08,
					(byte)0x09, (byte)0x0A, (byte)0x0B, (byte)0x0C, (byte)0x0D, (byte)0x0E, (byte)0x0F, (byte)0x10 };

			CK_MECHANISM mech = new CK_MECHANISM();
			mech.mechanism = PKCS11Constants.CKM_AES_CBC_PAD;
			mech.pParameter = init_vec;
			this.pkcs11.C_DecryptInit(this.sessionHandle, mech, otdhandle, true);
			byte[] decrypteddata = this.pkcs11.C_Decrypt(this.sessionHandle, messagetodecrypt_base64bytes);

			tar1.ck_rv = TokenApi.OK;
			tar1.extra = decrypteddata;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}

		return tar1;
	}

	public TokenApiReturn do_AES_encrypt(long otdhandle, byte[] datatoencrypt_base64bytes) {
		TokenApiReturn tar1 = new TokenApiReturn();

		try {
			checkSession();
			// AES/CBC with padding, fixed 16-byte IV
			byte[] init_vec = new byte[] { (byte)0x01, (byte)0x02, (byte)0x03, (byte)0x04, (byte)0x05, (byte)0x06, (byte)0x07, (byte)0x08,
					(byte)0x09, (byte)0x0A, (byte)0x0B, (byte)0x0C, (byte)0x0D, (byte)0x0E, (byte)0x0F, (byte)0x10 };

			CK_MECHANISM mech = new CK_MECHANISM();
			mech.mechanism = PKCS11Constants.CKM_AES_CBC_PAD;
			mech.pParameter = init_vec;
			// Padding rounds the output up to the next 16-byte block. For example, 20 input bytes
			// give 32, and 32 give 48, because a full input block gets a whole extra block.
			this.pkcs11.C_EncryptInit(this.sessionHandle, mech, otdhandle, true);
			byte[] encrypteddata = this.pkcs11.C_Encrypt(this.sessionHandle, datatoencrypt_base64bytes);

			tar1.ck_rv = TokenApi.OK;
			tar1.extra = encrypteddata;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}

		return tar1;
	}

	/**
	 * Dummy function for checking the token status.
	 * @param label is just a leftover parameter. You can give it a label or not.
	 * @return A TokenApiReturn which tells if the session is alive.
	 */
	public TokenApiReturn dummy(String label) {
		// The label is unused, and the method only runs checkSession. OK therefore means a slot is
		// selected and a nonzero session handle is held; an existing handle is not checked with
		// the token.
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			checkSession();
			tar1.ck_rv = TokenApi.OK;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}
		return tar1;
	}

	/**
	 * Splits a 64-byte raw signature into its first 32 bytes (r) and next 32 bytes (s). Each half
	 * is wrapped as an ASN.1 INTEGER object, both are appended to a new Asn1Object, and its toDER
	 * result is returned. Input shorter than 64 bytes makes arraycopy throw, and bytes past 64 are
	 * ignored.
	 */
	public byte[] ec_signature_raw_to_der(byte[] sign_raw_byte)
	{
		byte[] R = new byte[32];
		byte[] S = new byte[32];

		//EC256 signatures in raw are defined as concatenation of 2 x BigInteger.
		System.arraycopy(sign_raw_byte, 0, R, 0, 32);
		System.arraycopy(sign_raw_byte, 32, S, 0, 32);

		// tag 2 = ASN.1 INTEGER
		Asn1Object R_tuple = new Asn1Object(2, R);
		Asn1Object S_tuple = new Asn1Object(2, S);
		Asn1Object Sign_tuple = new Asn1Object();

		return Sign_tuple.addSubObject(R_tuple).addSubObject(S_tuple).toDER();
	}

	/**
	 * Logs out and then closes the session. If C_Logout throws, for example because no user is
	 * logged in, the session stays open and that error code is returned. The result of
	 * closeSession is ignored.
	 */
	public TokenApiReturn exit() {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			checkSession();
			this.pkcs11.C_Logout(this.sessionHandle);
			closeSession();
			tar1.ck_rv = TokenApi.OK;
			Log.i(this.tag, "TokenApi.exit() success");
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}
		return tar1;
	}

	/**
	 * Fills the ECKeyPair handles from label searches. When the public key exists, its
	 * CKA_EC_POINT is read into the raw public key. Only a missing private key makes the result
	 * fail; a missing public key leaves its handle and raw key unchanged.
	 */
	public TokenApiReturn findECKeyPair_usingKeyTag(ECKeyPair keypair) {
		TokenApiReturn tar1 = new TokenApiReturn();

		try {
			checkSession();
			// search pub key
			CK_ATTRIBUTE[] template_pub = new CK_ATTRIBUTE[] {
					new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, keypair.getPubKeyTag().toCharArray()),
			};
			this.pkcs11.C_FindObjectsInit(this.sessionHandle, template_pub, true);
			long[] objHandles = this.pkcs11.C_FindObjects(this.sessionHandle, 1);
			this.pkcs11.C_FindObjectsFinal(this.sessionHandle);

			if(objHandles != null && objHandles.length > 0) {
				keypair.publickey_handle = objHandles[0];
				Log.d(this.tag, "public  key found = "+ keypair.getPubKeyTag());

				// Begin: find the pub_raw key
				CK_ATTRIBUTE[] template2 = new CK_ATTRIBUTE[] {
						new CK_ATTRIBUTE(PKCS11Constants.CKA_EC_POINT, PKCS11Constants.NULL_PTR),
				};
				//get the rawkey
				this.pkcs11.C_GetAttributeValue(this.sessionHandle, objHandles[0], template2, true);
				CK_ATTRIBUTE value = template2[0];
				keypair.setPubkey_RAW((byte[])value.pValue);
				//   End: find the pub_raw key
			} else {
				Log.e(this.tag, "public  key not found: "+ keypair.getPubKeyTag());
			}

			// search pri key
			CK_ATTRIBUTE[] template_pri = new CK_ATTRIBUTE[] {
					new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, keypair.getPriKeyTag().toCharArray()),
			};
			this.pkcs11.C_FindObjectsInit(this.sessionHandle, template_pri, true);
			objHandles = this.pkcs11.C_FindObjects(this.sessionHandle, 1);
			this.pkcs11.C_FindObjectsFinal(this.sessionHandle);

			if(objHandles != null && objHandles.length > 0) {
				keypair.privatekey_handle = objHandles[0];
				Log.d(this.tag, "private key found = "+ keypair.getPriKeyTag());

				tar1.ck_rv = TokenApi.OK;
				tar1.extra = null;
			} else {
				tar1.ck_rv = PKCS11Constants.CKR_GENERAL_ERROR;
				tar1.err_desc = "private key not found: "+ keypair.getPriKeyTag();
				Log.e(this.tag, tar1.err_desc);
			}
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}

		return tar1;
	}

	/**
	 * This function finds a simple data object.
	 * @param dataLabel The label of the data object to be found.
	 * @return A TokenApiReturn containing the number zero as well as the handle vector if the
	 *         search is successful; a number <code>!= 0</code> if some error occurred.
	 */
	public TokenApiReturn findSimpleObject(String dataLabel) {
		// Returns at most 128 handles for a label, so with 130 matching objects only 128 come
		// back. No match gives CKR_GENERAL_ERROR with "object not found!". Private objects match
		// only while a user is logged in.
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			checkSession();

			char[] labelchars = dataLabel.toCharArray();
			CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[] {
					new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, labelchars),
			};
			this.pkcs11.C_FindObjectsInit(this.sessionHandle, template, true);
			long[] objHandles = this.pkcs11.C_FindObjects(this.sessionHandle, 128);
			this.pkcs11.C_FindObjectsFinal(this.sessionHandle);
			if(objHandles != null && objHandles.length > 0) {
				tar1.extra = objHandles;
				tar1.ck_rv = TokenApi.OK;
				Log.d(this.tag, "Object found. count = "+ objHandles.length);
			} else {
				tar1.ck_rv = PKCS11Constants.CKR_GENERAL_ERROR;
				tar1.err_desc = "object not found!";
			}
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}
		return tar1;
	}

	/**
	 * Unlike findSimpleObject, this returns OK even when nothing matches, so callers must check
	 * the array in extra. At most 10 handles are returned.
	 */
	public TokenApiReturn find_AESKey(String keyTag) {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
            checkSession();

			CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[] {
					new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, keyTag.toCharArray()),
			};
			this.pkcs11.C_FindObjectsInit(this.sessionHandle, template, true);
			long[] objHandles = this.pkcs11.C_FindObjects(this.sessionHandle, 10);
			this.pkcs11.C_FindObjectsFinal(this.sessionHandle);

			Log.d(this.tag, "AES key found: "+ objHandles.length);

			tar1.ck_rv = TokenApi.OK;
			tar1.extra = objHandles;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}

		return tar1;
	}

	/**
	 * This function performs FINGERPRINT based user login.
	 * @return A TokenApiReturn containing the number zero if the login is successful;
	 * 		   a number <code>!= 0</code> if some error occurred.
	 */
	public TokenApiReturn fingerLogin() {
		// Same flow as bioLogin, but calls the helper's finger_login and reports its own error
		// texts.
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			checkSession();
			if( isTokenLoggedIn() ) {
				logout();
			}

			BioLoginHelper bioLoginHelper = new BioLoginHelper(this.context, this.sessionHandle);
			if( bioLoginHelper.isAuthKeyExist() ) {
				long rv = bioLoginHelper.finger_login();
				if(rv == TokenApi.OK) {
					tar1.ck_rv = TokenApi.OK;
				} else {
					tar1.ck_rv = rv;
					tar1.err_desc = "err_finger_login_failed";
				}
			} else {
				tar1.ck_rv = PKCS11Constants.CKR_FUNCTION_FAILED;
				tar1.err_desc = "err_finger_authkey_not_exist";
			}
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}
		return tar1;
	}

	/**
	 * Generates a 32-byte AES key stored on the token under keyTag, with both encrypt and decrypt
	 * allowed. Its handle goes to extra as a Long for do_AES_encrypt and do_AES_decrypt. Keys that
	 * already have the same label are not removed, and find_AESKey can return several of them.
	 */
	public TokenApiReturn generate_AESKey(String keyTag) {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
            checkSession();

			CK_MECHANISM mechanism = new CK_MECHANISM();
			mechanism.mechanism = PKCS11Constants.CKM_AES_KEY_GEN;
			mechanism.pParameter = PKCS11Constants.NULL_PTR;
			CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[] { //
					new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, Boolean.valueOf(true)), // save the attribute in token
					new CK_ATTRIBUTE(PKCS11Constants.CKA_ENCRYPT, Boolean.valueOf(true)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_DECRYPT, Boolean.valueOf(true)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, keyTag.toCharArray()),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE_LEN, Integer.valueOf(32)),// 32 bytes = 256 bits (AES)
			};
			long key_handle = this.pkcs11.C_GenerateKey(this.sessionHandle, mechanism, template, true);
			tar1.ck_rv = TokenApi.OK;
			tar1.extra = key_handle;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}
		return tar1;
	}

	public TokenApiReturn generate_KeyPair_EC(ECKeyPair keypair) {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
            checkSession();

			CK_MECHANISM ckkeypairgen_mechanism = new CK_MECHANISM();
			ckkeypairgen_mechanism.mechanism = PKCS11Constants.CKM_EC_KEY_PAIR_GEN;
			ckkeypairgen_mechanism.pParameter = PKCS11Constants.NULL_PTR;
			// public
			CK_ATTRIBUTE[] PubKaT = new CK_ATTRIBUTE[] {
					new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, Boolean.valueOf(true)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_KEY_TYPE, Long.valueOf(PKCS11Constants.CKK_EC)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_ENCRYPT, Boolean.valueOf(false)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_VERIFY, Boolean.valueOf(true)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_VERIFY_RECOVER, Boolean.valueOf(false)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_DERIVE, Boolean.valueOf(true)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_WRAP, Boolean.valueOf(false)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, keypair.getPubKeyTag().toCharArray()),

					// DER-encoded OID of prime256v1 (secp256r1)
					new CK_ATTRIBUTE(PKCS11Constants.CKA_EC_PARAMS, new byte[] {(byte)0x06, (byte)0x08, (byte)0x2A, (byte)0x86, (byte)0x48, (byte)0xCE, (byte)0x3D, (byte)0x3, (byte)0x1, (byte)0x7}),
			};

			// private
			CK_ATTRIBUTE[] PriKaT = new CK_ATTRIBUTE[] {
					new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, Boolean.valueOf(true)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_KEY_TYPE, Long.valueOf(PKCS11Constants.CKK_EC)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_DERIVE, Boolean.valueOf(true)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, Boolean.valueOf(true)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, keypair.getPriKeyTag().toCharArray()),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_SENSITIVE, Boolean.valueOf(true)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_DECRYPT, Boolean.valueOf(false)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_SIGN, Boolean.valueOf(true)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_UNWRAP, Boolean.valueOf(false)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_EC_PARAMS, new byte[] {(byte)0x06, (byte)0x08, (byte)0x2A, (byte)0x86, (byte)0x48, (byte)0xCE, (byte)0x3D, (byte)0x3, (byte)0x1, (byte)0x7}),
			};
			// The public handle comes back at index 0 and the private handle at index 1, and the
			// pair is filled in that order. Both keys are token objects. The private key is marked
			// sensitive and private, so it can be found only after a login.
			long[] keyPairHandles = this.pkcs11.C_GenerateKeyPair(this.sessionHandle, ckkeypairgen_mechanism, PubKaT, PriKaT, true);

			// set pub key handle
			keypair.publickey_handle = keyPairHandles[0];
			// set pri key handle
			keypair.privatekey_handle=keyPairHandles[1];

			CK_ATTRIBUTE[] template2 = new CK_ATTRIBUTE[] {
					new CK_ATTRIBUTE(PKCS11Constants.CKA_EC_POINT, PKCS11Constants.NULL_PTR),
			};
			//get the rawkey
			this.pkcs11.C_GetAttributeValue(this.sessionHandle, keyPairHandles[0], template2, true);
			CK_ATTRIBUTE value = template2[0];
			keypair.setPubkey_RAW((byte[])value.pValue);

			tar1.ck_rv = TokenApi.OK;
			tar1.extra = null;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}

		return tar1;
	}

	/**
	 * Reads the first object labelled com.gt.fiod.AUTHPRIORITY and parses it as a JSON array;
	 * setAuthPriority writes that object. A missing object, a failed read or invalid JSON all
	 * return null, so callers must handle null.
	 */
	public JSONArray getAuthPriority() {
		TokenApiReturn tar1 = findSimpleObject( "com.gt.fiod.AUTHPRIORITY" );
		if(tar1.ck_rv == TokenApi.OK) {
			long[] objects = (long[]) tar1.extra;
			tar1 = getSimpleObjectValue(objects[0]);
		}

		JSONArray jArray1 = null;
		if(tar1.ck_rv == TokenApi.OK) {
			try {
				String jsonString = (String)tar1.extra;
				jArray1 = new JSONArray(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jArray1;
	}

	/**
	 * This function reads the recorded token initialization time.
	 * @return The current time if the PIN is not initialized; otherwise the recorded
	 * 		   initialization time in milliseconds, or 0 if it cannot be read.
	 */
	public long getInitTime() {
		// Returns the current time when the PIN check fails, and 0 when the time object is missing
		// or cannot be read. Otherwise the stored text is parsed as a long, so "12345" gives
		// 12345. Text that is not a decimal number makes Long.parseLong throw
		// NumberFormatException, which is not caught here.
		TokenApiReturn tar1 = isPinInitialized();
		if(tar1.ck_rv != TokenApi.OK) {
			return System.currentTimeMillis();
		}

		long time = 0;
		tar1 = findSimpleObject("TOKEN_INIT_TIME_LABLE");
		if(tar1.ck_rv != TokenApi.OK) return time;

		long[] objects = (long[]) tar1.extra;

		tar1 = getSimpleObjectValue(objects[0]);
		if(tar1.ck_rv != TokenApi.OK) return time;

		String strTime = (String) tar1.extra;
		time = Long.parseLong(strTime);

		return time;
	}

	public PKCS11 getPkcs11Impl() {
		return this.pkcs11;
	}

	/**
	 * The cast succeeds because both constructors set pkcs11 to a PKCS11Implementation.
	 */
	public com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11 getPkcs11Impl_encrypter() {
		return ((PKCS11Implementation)this.pkcs11).getPKCS11Impl_encrypter();
	}

	public com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11 getPkcs11Impl_vse() {
		return ((PKCS11Implementation)this.pkcs11).getPKCS11Impl_vse();
	}

	/**
	 * This function returns the current session handle.
	 * @return The session handle.
	 */
	public long getSessionHandle() {
		return this.sessionHandle;
	}

	/**
	 * This function gets the value of a simple object.
	 * @param dobject The handle of the object whose value is wanted.
	 * @return A TokenApiReturn containing the number zero as well as a string presenting
	 * 		   the value of the object, if the query is successful; a number <code>!= 0</code>
	 * 		   if some error occurred.
	 */
	public TokenApiReturn getSimpleObjectValue(long dobject) {
		// Reads CKA_VALUE and decodes it as UTF-8, the same encoding createSimpleObject uses to
		// write it, and returns the resulting String in extra.
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			checkSession();

			CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[] {
					new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE, null)
			};
			this.pkcs11.C_GetAttributeValue(this.sessionHandle, dobject, template, true);

			byte[] valbytes = (byte[]) template[0].pValue;
			String valStr = new String(valbytes, "UTF-8");

			tar1.ck_rv = TokenApi.OK;
			tar1.extra = valStr;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			tar1.ck_rv = PKCS11Constants.CKR_GENERAL_ERROR;
			tar1.err_desc = e.getMessage();
		}
		return tar1;
	}

	/**
	 * This function returns the current Slot ID.
	 * @return The Slot ID as Long.
	 */
	public long getSlotId() {
		return this.slotId;
	}

	/**
	 * This function initializes the PKCS#11 library and selects the first slot.
	 * @return This TokenApi instance.
	 */
	public TokenApi init() throws PKCS11Exception {
		// Chooses the initialization by tokenType. It must run before initToken, which uses slotId
		// directly without checkSession.
		if(tokenType == TokenType.VSE)
			initVse();
		else
			initSlot();
		return this;
	}

	/**
	 * Binds with finger_bindToken on the current session handle. Unlike initFingerAuthKey, it
	 * neither calls checkSession nor checks whether fingerprint authentication is available. ck_rv
	 * is the helper's return code, and err_desc stays unset.
	 */
	public TokenApiReturn initBioAuthKey()
	{
		TokenApiReturn tar1 = new TokenApiReturn();
		BioLoginHelper bioLoginHelper = new BioLoginHelper(this.context, this.sessionHandle);
		long rv = bioLoginHelper.finger_bindToken();
		if(rv == TokenApi.OK) {
			tar1.ck_rv = TokenApi.OK;
		} else {
			tar1.ck_rv = rv;
		}
		return tar1;
	}

	/**
	 * Binds the fingerprint auth key to the token, if fingerprint authentication is available.
	 * Unlike bioLogin, it does not log out first.
	 */
	public TokenApiReturn initFingerAuthKey() {
		TokenApiReturn tar1 = new TokenApiReturn();
		long finger_bindToken;

		// When BioLoginHelper reports that fingerprint authentication is unavailable, no binding
		// is attempted and CKR_FUNCTION_FAILED is returned. A failed binding returns the helper's
		// code.
		if(BioLoginHelper.isFingerprintAuthAvailable(this.context)) {
			BioLoginHelper bioLoginHelper = new BioLoginHelper(this.context, this.sessionHandle);
			finger_bindToken = bioLoginHelper.finger_bindToken();
			if(finger_bindToken == TokenApi.OK) {
				tar1.ck_rv = TokenApi.OK;
				return tar1;
			}
		} else {
			finger_bindToken = PKCS11Constants.CKR_FUNCTION_FAILED;
		}

		tar1.ck_rv = finger_bindToken;
		return tar1;
	}

	/**
	 * This function initializes the token (SE/ vSE).
	 * @param so_pin The initial SO PIN to be saved in the token.
	 * @return A TokenApiReturn which containing the number zero
	 * 		   if the token initialization is successful; a number
	 *         <code>!= 0</code> if some error occurred.
	 */
	public TokenApiReturn initToken(String so_pin) {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			// Uses the shared slotId directly, so init must have selected a slot first. The
			// session handle is cleared so that the next checkSession opens a new session on the
			// newly initialized token. recordInitTime then does that, and its result is ignored,
			// so ck_rv stays OK even if the time is not stored.
			this.pkcs11.C_InitToken(slotId, so_pin.toCharArray(), "GO-Trust Bio.SE".toCharArray(), true);
			this.sessionHandle = 0;
			tar1.ck_rv = TokenApi.OK;

			recordInitTime();
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
		}
		return tar1;
	}

	public boolean isBioAuthKeyExist() {
		BioLoginHelper bioLoginHelper = new BioLoginHelper(this.context, this.sessionHandle);
		return bioLoginHelper.isAuthKeyExist();
	}

	/**
	 * Tests login by creating and immediately destroying a private data object. Success means a
	 * user is logged in. CKR_USER_NOT_LOGGED_IN only logs a warning, and every failure returns
	 * false. isTokenLoggedIn reads the session state instead.
	 */
	@Deprecated
	public boolean isLoggedIn() {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			checkSession();
			String dataLabel = "TOKEN_LOGIN_FLAG";
			byte[] labelbytes = dataLabel.getBytes("UTF-8");
			byte[] valbytes = new byte[] {0x01};
			CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[] {
					new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, Long.valueOf(PKCS11Constants.CKO_DATA)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, Boolean.valueOf(true)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, Boolean.valueOf(true)),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, labelbytes),
					new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE, valbytes),
			};
			long dobject = this.pkcs11.C_CreateObject(sessionHandle, template, true);
			this.pkcs11.C_DestroyObject(this.sessionHandle, dobject);
			tar1.ck_rv = TokenApi.OK;
			return true;
		} catch (PKCS11Exception e) {
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			if(tar1.ck_rv == PKCS11Constants.CKR_USER_NOT_LOGGED_IN) {
				Log.w(this.tag, "isLoggedIn() = CKR_USER_NOT_LOGGED_IN");
			} else {
				e.printStackTrace();
			}
			handleSessionError(e.getErrorCode());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			tar1.ck_rv = PKCS11Constants.CKR_GENERAL_ERROR;
			tar1.err_desc = e.getMessage();
		}
		return false;
	}

	public TokenApiReturn isPinInitialized() {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			checkSession();
			// The PIN check depends on the token type: the vSE reports it in the token info flags,
			// and other tokens through the marker object that setPin creates. A PIN that is not
			// initialized maps to CKR_GENERAL_ERROR.
			boolean pin_init = (this.tokenType == TokenType.VSE)? isPinFlagSet() : hasPinObject();

			tar1.ck_rv = pin_init ? TokenApi.OK : PKCS11Constants.CKR_GENERAL_ERROR;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}
		return tar1;
	}

	public boolean isTokenLoggedIn() {
		TokenApiReturn tar = new TokenApiReturn();
		try {
            checkSession();
            CK_SESSION_INFO ckSession = this.pkcs11.C_GetSessionInfo(this.sessionHandle);
            tar.ck_rv = TokenApi.OK;
			// Any state other than the two public-session states counts as logged in, so RO user,
			// RW user and RW SO sessions all return true. Any exception returns false.
			return ! (ckSession.state == PKCS11Constants.CKS_RO_PUBLIC_SESSION || ckSession.state == PKCS11Constants.CKS_RW_PUBLIC_SESSION);
		} catch (PKCS11Exception e) {
			tar.ck_rv = e.getErrorCode();
			tar.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}
		return false;
	}

	public TokenApiReturn logout() {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			checkSession();
			this.pkcs11.C_Logout(this.sessionHandle);
			tar1.ck_rv = TokenApi.OK;
			Log.i(this.tag, "TokenApi.logout() success");
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}
		return tar1;
	}

	public TokenApiReturn openSession() {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			// Opens a serial read/write session on the shared slot. The new handle overwrites the
			// field's previous value, and on failure the field is set to 0.
			this.sessionHandle = this.pkcs11.C_OpenSession(this.slotId, PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
			tar1.ck_rv = TokenApi.OK;
			tar1.extra = this.sessionHandle;
			Log.i(this.tag, "Session new open: "+ this.sessionHandle);
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			this.sessionHandle = 0;
			handleSessionError(e.getErrorCode());
		}
		return tar1;
	}

	/**
	 * This function logs the user in to the token with the PIN.
	 * @param pin The pin entered.
	 * @return A TokenApiReturn containing the number zero if it is successful to
	 * 		   establish a login session; a number <code>!= 0</code> if some error
	 * 		   occurred.
	 */
	public TokenApiReturn pinLogin(String pin) {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			// make sure there is a session before token login
            checkSession();
			boolean isLogin = isTokenLoggedIn();
			Log.d(this.tag, "Before pinLogin, isLoggedIn = "+ isLogin);
			// Any existing login is ended first, so a login with a wrong PIN also leaves the
			// previous user logged out. The PIN is passed for CKU_USER.
			if (isLogin) {
				logout();
			}

			this.pkcs11.C_Login(this.sessionHandle, PKCS11Constants.CKU_USER, pin.toCharArray(), true);
			tar1.ck_rv = TokenApi.OK;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
			handleSessionError(e.getErrorCode());
		}
		return tar1;
	}

	/**
	 * Returns at once for other token types. Otherwise it finalizes the library, deletes the
	 * Aes256Crypto keys at indexes 0 and 1, and unbinds through BioLoginHelper. It then deletes
	 * the named files in the app's files directory and the DbOpenHelper database, and removes the
	 * registered-info preference. Delete results are not checked.
	 */
	public void resetVSE() {
		// Only applies to the vSE.
		if(tokenType != TokenType.VSE) {
			return;
		}
		Log.w(this.tag, "resetVSE . . .");
		doFinalize();
		Aes256Crypto.deleteKey(0);
		Aes256Crypto.deleteKey(1);
		BioLoginHelper bioLoginHelper = new BioLoginHelper(this.context, -1);
		bioLoginHelper.unbindToken();

		File file = context.getFilesDir();
		File db_key = new File(file, "db_key.sec");
		if (db_key.exists()) { db_key.delete(); }
		File db_data_key = new File(file, "db_data_key.sec");
		if (db_data_key.exists()) { db_data_key.delete(); }

		File key4 = new File(file, "key4.db");
		if (key4.exists()) { key4.delete(); }
		File cert9 = new File(file, "cert9.db");
		if (cert9.exists()) { cert9.delete(); }

		File vse = new File(file, "Kauth");
		if (vse.exists()) { vse.delete();   }

		DbOpenHelper openHelper = new DbOpenHelper(context);
		String filename = openHelper.getDatabaseName();
		File dbfile = context.getDatabasePath(filename);
		if (dbfile.exists()) { dbfile.delete(); }

		SharedPreferences sp = context.getSharedPreferences("lorvalia_pref", Context.MODE_PRIVATE);
		sp.edit().remove("gt.fido.FIDO_REGISTERED_INFO").apply();
	}

	/**
	 * Deletes every object with the priority label. If priority is non-null, it is then stored as
	 * a public JSON array; for example, {"finger", "pin"} becomes ["finger","pin"]. A null array
	 * only deletes and returns the search result, which is CKR_GENERAL_ERROR when no object
	 * existed.
	 */
	public TokenApiReturn setAuthPriority(String[] priority) {
		String dataLabel = "com.gt.fiod.AUTHPRIORITY";
		TokenApiReturn tar1 = findSimpleObject(dataLabel);
		if(tar1.ck_rv == TokenApi.OK) {
			long[] objects = (long[]) tar1.extra;
			for(long obj : objects) {
				deleteObject(obj);
			}
		}

		if(priority != null) {
			JSONArray jArray1 = new JSONArray();
			for(String p : priority) {
				jArray1.put(p);
			}
			String dataValue = jArray1.toString();
			tar1 = createSimpleObject(dataLabel, dataValue, false);
		}
		return tar1;
	}

	/**
	 * This function sets a new PIN with a pin token login.
	 * @param oldPin The original PIN.
	 * @param newPin The new PIN to be set.
	 * @return A TokenApiReturn containing the number zero if the PIN can be set successfully;
	 * 		   a number <code>!= 0</code> if some error occurred.
	 */
	public TokenApiReturn setPin(String oldPin, String newPin) {
		TokenApiReturn tar1 = new TokenApiReturn();
		try {
			checkSession();

			// pinLogin ends any current login and logs in with oldPin; CKR_USER_ALREADY_LOGGED_IN
			// is accepted as well. Any other code is returned without changing the PIN.
			tar1 = pinLogin(oldPin);
			if(tar1.ck_rv == TokenApi.OK || tar1.ck_rv == PKCS11Constants.CKR_USER_ALREADY_LOGGED_IN) {
				this.pkcs11.C_SetPIN(this.sessionHandle, oldPin.toCharArray(), newPin.toCharArray(), true);
				tar1.ck_rv = TokenApi.OK;
				// The marker object is created only when none exists, so repeated PIN changes keep
				// a single marker. A failure to store it is only logged, and ck_rv stays OK.
				if(findSimpleObject("TOKEN_PIN_INITIALIZED").ck_rv != TokenApi.OK
						&& createSimpleObject("TOKEN_PIN_INITIALIZED", "TOKEN_PIN_INITIALIZED", false).ck_rv != TokenApi.OK) {
					Log.e(this.tag, "Saving TOKEN_PIN_INIT_LABLE object failed");
				}
			}
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			tar1.ck_rv = e.getErrorCode();
			tar1.err_desc = e.getMessage();
		}
		return tar1;
	}

	/**
	 * This function sets the session handle used by this instance.
	 * @param handle The session handle to use.
	 * @return This TokenApi instance.
	 */
	public TokenApi setSessionHandle(long handle) {
		// A handle of 0 makes the next checkSession open a new session; a nonzero handle is used
		// as given. Returns this so calls can be chained.
		this.sessionHandle = handle;
		return this;
	}
}
