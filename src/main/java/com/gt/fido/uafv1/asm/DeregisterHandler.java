/*
 * Handles an ASM Deregister request. After the same index and ASM 1.0 checks, it finds the key
 * handle stored for the keyId, deletes the registration from the ASM store and then asks the
 * Authenticator to deregister that handle. The reply's status reflects only the store deletion;
 * the authenticator's result is just logged.
 */
package com.gt.fido.uafv1.asm;

import android.util.Log;

import com.gt.fido.uafv1.asm.registration.AppRegistrationStore;
import com.gt.fido.uafv1.authenticator.Authenticator;
import com.gt.fido.uafv1.core.AsmRequest;
import com.gt.fido.uafv1.core.FidoException;
import com.gt.fido.uafv1.core.KeyReference;
import com.gt.fido.uafv1.core.UafResponse;
import com.gt.fido.uafv1.core.Version;
import com.gt.fido.uafv1.core.command.DeregisterRequest;

class DeregisterHandler {

	final String TAG = DeregisterHandler.class.getSimpleName();

	public DeregisterHandler() {
	}

	public UafResponse deregister(AsmRequest req) {
		UafResponse rv = new UafResponse();
		rv.setStatus((short) 1);
		try {
			Authenticator authenticator = new Authenticator();
			byte index = authenticator.getAuthIndex();
			if (req.getAuthenticatorIndex() != index) {
				throw new FidoException("Authenticator Index not matched!");
			}

			Version asmVersion = req.getAsmVersion();
			if (asmVersion == null || !asmVersion.equals(new Version(1, 0))) {
				throw new FidoException("AsmVersion is not supported: " + asmVersion);
			}

			KeyReference keyReference = (KeyReference)req.getArgs();
			AppRegistrationStore store = AsmHelper.getAsmStore();

			DeregisterRequest d_req = new DeregisterRequest();
			d_req.authenticatorIndex = req.getAuthenticatorIndex();
			d_req.appId = keyReference.getAppId().getBytes();
			// The store is keyed by the keyId's string form, the same base64 text RegisterHandler
			// saves.
			d_req.keyHandle = store.getKeyHandle(keyReference.getKeyId().toString());
			d_req.khAccessToken = new KeyHandleHasher().hashKeyId(keyReference.getAppId());
			
			// With no stored handle, neither the store nor the authenticator is touched, and
			// status stays 1.
			if (d_req.keyHandle == null) {
				// keyId is not registered in the ASM, the status stays at error
				Log.w(TAG,"keyId not registered in ASM: " + keyReference.getKeyId().toString());
				
				return rv;

			}
			
			
			// deregister from ASM LocalStore first
			int count = store.delete(keyReference.getAppId(), keyReference.getKeyId().toString());
			if (count > 0) {
				rv.setStatus((short) 0);
			} // else the status stays at error
			
			// deregister from Authenticator
			if (authenticator.deregister(d_req).statusCode != 0) {
				Log.w(TAG,"Authenticator failed to do Deregister. keyID = " + keyReference.getKeyId().toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
		
	}

}
