/*
 * Builds the GetInfo reply for the single authenticator. fillAuthenticatorInfo combines the first
 * entry of the authenticator's registration info with values read directly from Authenticator, and
 * getAuthenticatorInfo wraps the result in an AuthenticatorInfoList.
 */
package com.gt.fido.uafv1.asm;

import com.gt.fido.uafv1.authenticator.Authenticator;
import com.gt.fido.uafv1.core.AuthenticatorInfo;
import com.gt.fido.uafv1.core.AuthenticatorInfoList;
import com.gt.fido.uafv1.core.DelimitedPair;
import com.gt.fido.uafv1.core.UafResponse;
import com.gt.fido.uafv1.core.Version;
import com.gt.fido.uafv1.core.command.RegistrationInfoResponse;

class GetInfoHandler {

	public GetInfoHandler() {
	}

	/**
	 * Fills info[0] in place and returns a status, which is 0 on every path shown. Only
	 * authenticatorInfos[0] is read: an empty array throws, and extra entries are ignored.
	 * Exceptions from the authenticator go to the caller.
	 */
	private int fillAuthenticatorInfo(AuthenticatorInfo[] info) {
		Authenticator authenticator = new Authenticator();
		RegistrationInfoResponse registrationInfo = authenticator.getRegistrationInfo();
		AuthenticatorInfo retInfo =new AuthenticatorInfo();
		
		retInfo.authenticatorIndex=registrationInfo.authenticatorInfos[0].authenticatorIndex;
		// Advertises ASM 1.0 only, the single version the other handlers accept.
		retInfo.asmVersions = new Version[1];
		retInfo.asmVersions[0] = new Version(1, 0);	
		retInfo.isUserEnrolled =authenticator.isUserVerifiable();
		retInfo.hasSettings = authenticator.hasSettings();
		retInfo.aaid = new DelimitedPair(authenticator.getAuthId());
		// The byte arrays are turned into strings with the platform default charset.
		retInfo.assertionScheme = new String (registrationInfo.authenticatorInfos[0].assertionScheme);
		retInfo.authenticationAlgorithm=registrationInfo.authenticatorInfos[0].metadata.authenticationAlgorithm;
		retInfo.attestationTypes = registrationInfo.authenticatorInfos[0].attestationTypes;
		retInfo.userVerification = registrationInfo.authenticatorInfos[0].metadata.userVerification;
		retInfo.keyProtection = registrationInfo.authenticatorInfos[0].metadata.keyProtection;
		retInfo.matcherProtection = registrationInfo.authenticatorInfos[0].metadata.matcherProtection;
		retInfo.attachmentHint = authenticator.getAttachmentHint();
		retInfo.isSecondFactorOnly = authenticator.isSecondFactor();
		// Bit 0x2 of the authenticator type marks a roaming authenticator. For example, 0x3 gives
		// true and 0x1 gives false.
		retInfo.isRoamingAuthenticator = ((registrationInfo.authenticatorInfos[0].metadata.authenticatorType & 0x2) != 0);
		// An empty array, not null, so no extensions are listed.
		retInfo.supportedExtensionIDs = new String[0];
		retInfo.tcDisplay = registrationInfo.authenticatorInfos[0].metadata.transactionConfirmationDisplay;
		retInfo.tcDisplayContentType = new String(registrationInfo.authenticatorInfos[0].tcDisplayContentType);
		retInfo.tcDisplayPNGCharacteristics = registrationInfo.authenticatorInfos[0].tcDisplayPngCharacteristics;
		
		retInfo.title = authenticator.getDisplayName(); 
		retInfo.description = authenticator.getDescription();
		retInfo.icon = authenticator.getIcon();
		info[0] = retInfo;
		
		return 0;
	}

	public UafResponse getAuthenticatorInfo() {
		AuthenticatorInfo[] resultAuthenticatorInfo = new AuthenticatorInfo[1];
		// name holds the status code returned by fillAuthenticatorInfo; a non-zero code or an
		// empty slot gives a reply without data.
		int name = fillAuthenticatorInfo(resultAuthenticatorInfo);
		if (name != 0 || resultAuthenticatorInfo[0] == null) {
			return new UafResponse(name, null, null);
		}
		AuthenticatorInfoList responseData = new AuthenticatorInfoList(resultAuthenticatorInfo);
		return new UafResponse(name, responseData, null);
	}

}
