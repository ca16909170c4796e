/*
 * Handles an ASM Register request. After the index and ASM 1.0 checks, it builds a RegisterRequest
 * from the arguments with a khAccessToken from KeyHandleHasher and calls the Authenticator. On
 * status 0 it returns the base64 assertion and saves the app id, keyId and key handle in the ASM
 * store. The keyId is the base64 of the SHA-256 of the key handle, the text AuthenticateHandler
 * and DeregisterHandler later look up.
 */
package com.gt.fido.uafv1.asm;

import android.util.Log;

import com.gt.common.Base64Codec;
import com.gt.fido.uafv1.authenticator.Authenticator;
import com.gt.fido.uafv1.core.AsmRequest;
import com.gt.fido.uafv1.core.RegisterArgs;
import com.gt.fido.uafv1.core.FidoException;
import com.gt.fido.uafv1.core.RegisterData;
import com.gt.fido.uafv1.core.UafResponse;
import com.gt.fido.uafv1.core.Version;
import com.gt.fido.uafv1.core.command.RegisterRequest;
import com.gt.fido.uafv1.core.command.RegisterResponse;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;

class RegisterHandler {
	final String TAG = RegisterHandler.class.getSimpleName();

	public RegisterHandler() {
	}

	/**
	 * Status is 1 until the authenticator's status replaces it. Exceptions are caught and set it
	 * back to 1, so a registration that was not stored is not answered as a success.
	 */
	public UafResponse register(AsmRequest req) {
		UafResponse rv = new UafResponse();
		rv.setStatus((short) 1);
		
		try {
		Authenticator authenticator = new Authenticator(); 
		byte index = authenticator.getAuthIndex();
		if(req.getAuthenticatorIndex()!=index)
		{
			throw new FidoException("Authenticator Index not matched!");
		}
		
		Version asmVersion = req.getAsmVersion();
		if (asmVersion == null || !asmVersion.equals(new Version(1, 0))) {
			throw new FidoException("AsmVersion is not supported: " + asmVersion);
		}
		
		RegisterArgs args = (RegisterArgs) req.getArgs();	
		
		RegisterRequest reg_req = new RegisterRequest();
		reg_req.authenticatorIndex =req.getAuthenticatorIndex();
		// getBytes() uses the platform default charset for the app id, challenge and username.
		reg_req.appId = args.getAppId().getBytes();
		reg_req.finalChallenge = args.getFinalChallenge().getBytes();
		reg_req.username = args.getUsername().getBytes();
		reg_req.attestationType = args.getAttestationType();
		reg_req.khAccessToken = new KeyHandleHasher().hashKeyId(args.getAppId());
		// Registration sends no transaction content.
		reg_req.transactions = null;
		
		RegisterResponse response =authenticator.register(reg_req);
		rv.setStatus(response.statusCode);
		
		if(response.statusCode==0){
			String assertion =Base64Codec.encode(response.assertion);
			rv.setResponseData(new RegisterData(assertion,"UAFV1TLV"));
			
			//save in asmStore
			if (response.keyHandle == null)
			{
				throw new FidoException("Authenticator return OK, but keyhandle is null.");
			}
			// The 32-byte SHA-256 digest of the handle is base64-encoded, so the same handle
			// always gives the same keyId.
			String kid =Base64Codec.encode(TokenApi.getSHA256(response.keyHandle));
			AsmHelper.getAsmStore().insert(args.getAppId(), kid, response.keyHandle);
			Log.d(TAG,"saved Registration: appID="+ args.getAppId() + ", keyID="+ kid);
		}
		} catch (Exception e) {
			e.printStackTrace();
			rv.setStatus((short) 1);
		}
		return rv;
		
	}

}
