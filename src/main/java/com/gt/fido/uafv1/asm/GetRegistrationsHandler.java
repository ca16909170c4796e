/*
 * Answers GetRegistrations with every appId and keyId pair in the ASM store, after the
 * authenticator index and ASM 1.0 checks. Any failure leaves status 1 and no data.
 */
package com.gt.fido.uafv1.asm;

import com.gt.fido.uafv1.authenticator.Authenticator;
import com.gt.fido.uafv1.core.AppKeyIds;
import com.gt.fido.uafv1.core.AppRegistrationList;
import com.gt.fido.uafv1.core.AsmRequest;
import com.gt.fido.uafv1.core.FidoException;
import com.gt.fido.uafv1.core.UafResponse;
import com.gt.fido.uafv1.core.Version;

class GetRegistrationsHandler {

	public GetRegistrationsHandler() {
	}

	public UafResponse getRegistrations(AsmRequest req) {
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

			// The list comes only from the local ASM store; the authenticator is not asked which
			// keys it holds.
			AppKeyIds[] ret = AsmHelper.getAsmStore().getAllRegistrations();
			AppRegistrationList assertionInfoList = new AppRegistrationList(ret);
			rv.setResponseData(assertionInfoList);
			// Status becomes 0 only after the data is attached, so a failure above never reports
			// success.
			rv.setStatus((short) 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(rv);
	}

}
