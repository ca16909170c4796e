/*
 * Turns an ASM Authenticate request into an AuthenticateRequest for the Authenticator. It checks
 * the authenticator index and that the ASM version is exactly 1.0, maps each requested keyId to a
 * key handle saved in the ASM store, and adds the hashed app id and the decoded first transaction.
 * On authenticator status 0 the assertion is returned base64-encoded. Any failure before the
 * authenticator call leaves status 1 with no response data.
 */
package com.gt.fido.uafv1.asm;

import com.gt.common.Base64Codec;
import com.gt.fido.uafv1.authenticator.Authenticator;
import com.gt.fido.uafv1.core.AsmRequest;
import com.gt.fido.uafv1.core.AssertionData;
import com.gt.fido.uafv1.core.FidoException;
import com.gt.fido.uafv1.core.SignRequest;
import com.gt.fido.uafv1.core.TransactionContent;
import com.gt.fido.uafv1.core.UafResponse;
import com.gt.fido.uafv1.core.Version;
import com.gt.fido.uafv1.core.command.AuthenticateRequest;
import com.gt.fido.uafv1.core.command.AuthenticateResponse;
import com.gt.fido.uafv1.asm.registration.AppRegistrationStore;

import java.util.ArrayList;

class AuthenticateHandler {
	final String TAG = AuthenticateHandler.class.getSimpleName();

	public AuthenticateHandler() {
	}

	public UafResponse authenticate(AsmRequest req) {
		UafResponse rv = new UafResponse();
		// Status 1 is the default; only the authenticator's own status code replaces it.
		rv.setStatus((short) 1);
		try {
			Authenticator authenticator = new Authenticator();
			byte index =authenticator.getAuthIndex();
			if(req.getAuthenticatorIndex()!=index)
			{
				throw new FidoException("Authenticator Index not matched!");
			}
			
			Version asmVersion = req.getAsmVersion();

			// Only version 1.0 is accepted, the one version GetInfoHandler advertises.
			if (asmVersion == null || !asmVersion.equals(new Version(1, 0))) {
				throw new FidoException("AsmVersion is not supported: " + asmVersion);
			}

			SignRequest signRequest = (SignRequest) req.getArgs();
			TransactionContent[] transactions = signRequest.getTransactions();
			byte[] txContent = null;
			// Only the first transaction's content is used, decoded from base64; when there are
			// none, txContent stays null.
			if (transactions != null && transactions.length > 0) {
				txContent = Base64Codec.decode(transactions[0].content);
			}

			AppRegistrationStore store = AsmHelper.getAsmStore();
			ArrayList<byte[]> keyHandles = new ArrayList<byte[]>();
			//verify keyIDs
			if (signRequest.getKeyIds() != null) {
				for (String keyID : signRequest.getKeyIds()) {
					byte[] keyHandle = store.getKeyHandle(keyID);
					if (keyHandle == null) {
						throw new FidoException("in ASMAuthenticate: KeyHandle not found for keyId: " + keyID);
					}
					keyHandles.add(keyHandle);
				}
			}

			/*
			 * Authentication
			 */

			AuthenticateRequest a_req = new AuthenticateRequest();
			a_req.authenticatorIndex = req.getAuthenticatorIndex();
			a_req.appId = signRequest.getAppId().getBytes();
			a_req.finalChallenge = signRequest.getFinalChallenge().getBytes();
			a_req.transaction = txContent;
			// This is the same hash RegisterHandler sends as khAccessToken for the same app id,
			// because both come from KeyHandleHasher with the same stored token.
			a_req.appIdHash = new KeyHandleHasher().hashKeyId(signRequest.getAppId());
			a_req.keyHandles = keyHandles;

			AuthenticateResponse a_response = authenticator.authenticate(a_req);
			// A non-zero authenticator status is passed to the client unchanged, with no response
			// data.
			rv.setStatus(a_response.statusCode);

			if (a_response.statusCode == 0) {
				// If the authenticator reports 0 but gives no assertion, status is reset to 1
				// before this throws, and no response data is attached.
				if (a_response.assertion == null) {
					rv.setStatus((short) 1);
					throw new FidoException("username selection dialog not yet implement");
				} else {
					// The assertion bytes are base64-encoded into the AssertionData response.
					String username = Base64Codec.encode(a_response.assertion);
					rv.setResponseData(new AssertionData(username, "UAFV1TLV"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}
		return rv;
	}

}
