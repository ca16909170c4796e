/*
 * Acts as an Android FIDO UAF client. handleIntent takes a FIDO_OPERATION intent, dispatches on
 * its UAFIntentType extra to discovery, policy checking, or a registration, authentication or
 * deregistration request, and writes the outcome back into the same intent's extras. Each step
 * that needs the authenticator side builds an ASM JSON request, puts it in the "message" extra of
 * a new intent, calls FidoService.handleMessage, and reads the reply back from that same extra.
 * doDiscover refills the shared discoveredAuthnrs list and saves a copy to preferences, which
 * loadAvailableAuthenticators later reads, so the request handlers run discovery before they pick
 * an authenticator. The facet ID sent to the ASM is derived from the hash of this app's signing
 * certificate.
 */
package com.gt.fido.uafv1.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.lorvalia.uafv1.client.R;
import com.gt.fido.uafv1.asm.FidoService;
import com.gt.fido.uafv1.core.AppId;
import com.gt.fido.uafv1.core.AppKeyIds;
import com.gt.fido.uafv1.core.AppRegistrationList;
import com.gt.fido.uafv1.core.AssertionData;
import com.gt.fido.uafv1.core.RegisterArgs;
import com.gt.fido.uafv1.core.AsmRequest;
import com.gt.fido.uafv1.core.AuthenticationRequest;
import com.gt.fido.uafv1.core.AuthenticationResponse;
import com.gt.fido.uafv1.core.AuthenticatorAssertion;
import com.gt.fido.uafv1.core.AuthenticatorIdentity;
import com.gt.fido.uafv1.core.AuthenticatorInfo;
import com.gt.fido.uafv1.core.AuthenticatorInfoList;
import com.gt.fido.uafv1.core.AuthenticatorSet;
import com.gt.fido.uafv1.core.Base64Utils;
import com.gt.fido.uafv1.core.ChallengeData;
import com.gt.fido.uafv1.core.ClientCommand;
import com.gt.fido.uafv1.core.ClientRequest;
import com.gt.fido.uafv1.core.DelimitedPair;
import com.gt.fido.uafv1.core.DiscoveryData;
import com.gt.fido.uafv1.core.ErrorCode;
import com.gt.fido.uafv1.core.FidoException;
import com.gt.fido.uafv1.core.IntentType;
import com.gt.fido.uafv1.core.KeyReference;
import com.gt.fido.uafv1.core.Operation;
import com.gt.fido.uafv1.core.Policy;
import com.gt.fido.uafv1.core.RegisterData;
import com.gt.fido.uafv1.core.RegistrationRequest;
import com.gt.fido.uafv1.core.SignRequest;
import com.gt.fido.uafv1.core.SignedAssertion;
import com.gt.fido.uafv1.core.SignedAssertions;
import com.gt.fido.uafv1.core.TlvNode;
import com.gt.fido.uafv1.core.UAFMessage;
import com.gt.fido.uafv1.core.UafResponse;
import com.gt.fido.uafv1.core.Version;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each handler call replaces and then reads discoveredAuthnrs, so calls on one instance depend on
 * the list left by the doDiscover call that ran just before them.
 */
public class UafClient
{
	/**
	 * This is the only protocol version advertised in discovery data and the only one
	 * processDeregRequest accepts, compared with equals against the request header's version.
	 */
	private final Version					protocolVersion		= new Version(1, 0);
	/**
	 * Names this class inside the app's own package. Its package name feeds getFacetId, and its
	 * flattened form is returned in the "componentName" extra. Because this initializer calls
	 * AppContextHelper.getAppContext(), a context must already be set there before a UafClient is
	 * created.
	 */
	private final ComponentName				selfComponent		= new ComponentName(AppContextHelper.getAppContext().getPackageName(),
																		UafClient.class.getName());
	/**
	 * Preference key under which saveAvailableAuthenticators stores the JSON array of
	 * authenticator records and loadAvailableAuthenticators reads it back. It is prefixed with the
	 * fully qualified class name.
	 */
	private final String					availAuthnrsPrefKey	= UafClient.class.getName() + "_PREF_AVAIL_AUTHNRS";

	private String							logTag				= UafClient.class.getSimpleName();
	/**
	 * Holds the authenticators found by the latest doDiscover call. doDiscover replaces it with a
	 * new list before asking the ASM, so after a failed discovery it is empty rather than stale.
	 * Registration and authentication use element 0 as their authenticator.
	 */
	private ArrayList<AuthenticatorHolder>	discoveredAuthnrs	= new ArrayList<AuthenticatorHolder>();
	/**
	 * Application context captured at construction. handleIntent writes it back into
	 * AppContextHelper before each dispatch, and getFacetId passes it to computeFacetId for the
	 * package manager lookup.
	 */
	private Context							context				= AppContextHelper.getAppContext();

	/**
	 * Scans the saved records in list order and returns the first whose AAID string equals
	 * aaid.toString(), or logs and returns null when none matches. processDeregRequest skips an
	 * authenticator identity when this returns null.
	 */
	private AuthenticatorRecord findAvailAuthnr(ArrayList<AuthenticatorRecord> availAuthnrs, DelimitedPair aaid) {
		for (AuthenticatorRecord authrec : availAuthnrs) {
			if (authrec.getAaid().equals(aaid.toString())) {
				return authrec;
			}
		}

		Log.e(logTag, "findAvailAuthnrByAaid: not found!");
		return null;
	}

	/**
	 * Parses the request and optionally checks the facet ID and message conformance. It then
	 * discovers authenticators, chooses the key IDs to sign with, and sends an ASM authenticate
	 * request; on ASM status 0 it puts the encoded AuthenticationResponse into the intent's
	 * "message" extra. Early exits return PROTOCOL_ERROR, UNTRUSTED_FACET_ID,
	 * NO_SUITABLE_AUTHENTICATOR or UNKNOWN; past them, the result is the ASM response's own error
	 * code.
	 */
	private ErrorCode processAuthRequest(Intent intent, UAFMessage uafMessage) {
		ErrorCode errorCode = ErrorCode.NO_ERROR;

		int resultCode;

		DEBUG.writeln("AuthReq:", uafMessage.getUafProtocolMessage());

		// The caller's channel binding string is passed into the ClientRequest built further down.
		String chanelBinding = intent.getStringExtra("channelBindings");
		String origin = intent.getStringExtra("origin");
		// fromJson returns null when the UAF object cannot be parsed, which becomes PROTOCOL_ERROR
		// and skips every later step.
		AuthenticationRequest spAuthReq = new AuthenticationRequest().fromJson(uafMessage.getUAFObject());
		if (spAuthReq == null) { // failed to parse
			errorCode = ErrorCode.PROTOCOL_ERROR;
		} else {
			// The facet ID is computed once and used both for the facet check and as the facet
			// inside the ClientRequest. It is null if the signing certificate could not be read.
			String facetId = getFacetId();
			if (DEBUG.ENABLE_FACETID_CHECK) {
				AppId appId = spAuthReq.getHeader();
				// Any FacetChecker result other than RESULT_TRUSTED stops the request before the
				// ASM is contacted.
				resultCode = new FacetChecker(context).checkFacetId(appId, facetId);
				if (resultCode != FacetChecker.RESULT_TRUSTED) {
					Log.e(logTag, "AuthReq facetID assertion fail: " + resultCode);
					errorCode = ErrorCode.UNTRUSTED_FACET_ID;
					return errorCode;
				}
			}

			if (DEBUG.ENABLE_CONFORMITY_CHECK) {
				resultCode = new ConformanceChecker().checkAuthMessage(uafMessage);
				if (resultCode != ConformanceChecker.OK_CODE) {
					Log.e(logTag, "AuthReq conformance test fail: " + resultCode);
					errorCode = ErrorCode.PROTOCOL_ERROR;
					return errorCode;
				}
			}

			ArrayList<AuthenticatorRecord> availAuthnrs = null;
			// Discovery runs first because it both refills discoveredAuthnrs and rewrites the
			// saved records read next. Its returned error code is ignored here, and an empty list
			// stands for failure.
			doDiscover(null, false);
			if ((discoveredAuthnrs == null) || (discoveredAuthnrs.size() == 0)) {
				errorCode = ErrorCode.NO_SUITABLE_AUTHENTICATOR;
				return errorCode;
			} else {
				// Saved records come back in the order doDiscover saved them, which is discovery
				// order, so record 0 is meant to describe the same authenticator as
				// discoveredAuthnrs element 0.
				availAuthnrs = loadAvailableAuthenticators();

				// Only the first discovered authenticator supplies the ASM component and index
				// used for the registration lookup and for the authenticate request.
				ComponentName asmComponent = discoveredAuthnrs.get(0).asmComponent;
				int authnrIndex = discoveredAuthnrs.get(0).authenticatorInfo.authenticatorIndex;

				/*
				 * use the one that has tagged uafMessage[0].additional = RegisteredInfo
				 */
				RegisteredInfo registeredInfo = new RegisteredInfo().parse(uafMessage.getStringAdditional("RegisteredInfo"));
				// With no RegisteredInfo entry, the ASM's registrations for the first
				// authenticator are fetched and attached to saved record 0 before the policy
				// filter runs. With one, record 0 is rewritten to carry exactly the AAID and
				// single key ID it names.
				if (registeredInfo == null) {
					AppKeyIds facets[] = null;
					facets = getRegistrations(asmComponent, authnrIndex);
					discoveredAuthnrs.get(0).facets = facets;
					if (facets == null) {
						Log.w(logTag, "No Registered Authenticator available!");
						errorCode = ErrorCode.NO_SUITABLE_AUTHENTICATOR;
						return errorCode;
					} else {
						// Copies the fetched registration list onto record 0, so the policy filter
						// below receives it along with that record.
						availAuthnrs.get(0).setFacets(discoveredAuthnrs.get(0).facets);

						String appID = spAuthReq.getHeader().getAppId();
						if ((appID == null) || (appID.isEmpty())) appID = facetId;// registrations are stored under the facetID

						ArrayList<AuthenticatorRecord> matchedAuthnrs = null;
						Policy policy = spAuthReq.getPolicy();
						// A null or empty result from the policy filter ends the request with
						// NO_SUITABLE_AUTHENTICATOR before any ASM authenticate call.
						matchedAuthnrs = new PolicyChecker().filter(appID, policy, availAuthnrs);
						if ((matchedAuthnrs == null) || (matchedAuthnrs.size() == 0)) {
							Log.w(logTag, "No matched Authenticator during PolicyCheck");
							errorCode = ErrorCode.NO_SUITABLE_AUTHENTICATOR;
							return errorCode;
						}
					}
				} else {
					// A one-element array holds the key ID from RegisteredInfo, so the SignRequest
					// names only that key. The ASM component and index still come from discovery
					// rather than from RegisteredInfo.
					String keyID = registeredInfo.getKeyID();
					String keyIds[] = new String[1];
					keyIds[0] = keyID;
					availAuthnrs.get(0).setAsmComponent(asmComponent);
					availAuthnrs.get(0).setAuthenticatorIndex(authnrIndex);
					availAuthnrs.get(0).setAaid(registeredInfo.getAaid());
					availAuthnrs.get(0).setKeyIds(keyIds);
				}
			}

			// The app ID is resolved again for the ClientRequest. An absent or empty header app ID
			// falls back to the facet ID, the same fallback processRegRequest uses.
			String appID = spAuthReq.getHeader().getAppId();
			if ((appID == null) || (appID.isEmpty())) {
				appID = getFacetId();// {"appID": ""} for android
			}
			ChallengeData challenge = spAuthReq.getChallenge();
			// The same ClientRequest object is serialized into the SignRequest sent to the ASM and
			// again into the AuthenticationResponse returned to the caller.
			ClientRequest clientRequest = new ClientRequest(appID, challenge, facetId, chanelBinding);
			SignRequest signRequest = new SignRequest(appID, availAuthnrs.get(0).getKeyIds(), clientRequest.toString(),
					spAuthReq.getTransactions());

			// The authenticator index is cast to a byte, which keeps only its low 8 bits; for
			// example, an index of 300 would be sent as 44.
			String asmRequestJson = new AsmRequest().buildAuthenticate((byte) availAuthnrs.get(0).getAuthenticatorIndex(), signRequest).toString();
			DEBUG.writeln("AsmAuthReq:", asmRequestJson);

			Intent asmIntent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
			asmIntent.setType("application/fido.uaf_asm+json");
			asmIntent.putExtra("message", asmRequestJson);
			// Targets the ASM component of record 0. handleMessage is then called directly in this
			// process, and its reply is read from this intent's "message" extra.
			asmIntent.setComponent(availAuthnrs.get(0).getAsmComponent());

			// the ASM answers -1 on success
			resultCode = new FidoService().handleMessage(asmIntent);
			String asmResponseJson = asmIntent.getStringExtra("message");
			DEBUG.writeln("AsmAuthResp:", asmResponseJson);

			// A result other than -1, or no reply at all, is reported as UNKNOWN without parsing
			// anything.
			if (resultCode != -1 || asmResponseJson == null) {
				Log.d(logTag, "Fail of ASM_authenticate, chech point: 720");
				errorCode = ErrorCode.UNKNOWN;
			} else {
				UafResponse asmResponse = new UafResponse().parse(ClientCommand.Authenticate, asmResponseJson);
				if (asmResponse == null) {
					Log.e(logTag, "ASM returned data parse error");
					errorCode = ErrorCode.UNKNOWN;
					return errorCode;
				}
				
				// From here on, the ASM's own error code is the method's result, even when the
				// status below is nonzero and no response message gets written.
				errorCode = asmResponse.getErrorCode();
				
				int asmStatus = asmResponse.getStatusCode();
				if (asmStatus != 0) {
					Log.e(logTag, "AuthenticationTask: ASMResponse.statusCode=" + asmStatus);
				} else {
					AssertionData assertion = (AssertionData) asmResponse.getResponseData();
					SignedAssertion signedAssertion = new SignedAssertion(assertion.getAssertionScheme(), assertion.getAssertion());
					// The response reuses the header from the server's request and the same client
					// request string, and wraps the assertion scheme and assertion returned by the
					// ASM.
					AuthenticationResponse authnResponse = new AuthenticationResponse(spAuthReq.getHeader(), clientRequest.toString(), signedAssertion);
					// When DEBUG.DEBUG is set, the assertion is decoded and parsed as TLV purely
					// as a check. Its result is discarded and any exception swallowed, so the
					// outcome is unaffected.
					if (DEBUG.DEBUG) {
						try {
							byte[] tlvBytes = Base64Utils.decodeBase64UrlSafe(signedAssertion.getAssertion());
							new TlvNode().parse(tlvBytes, 0);
						} catch (Exception e) {
						}
					}
					String assertions_json = authnResponse.toEncodedJson();
					// The response replaces the intent's "message" extra, wrapped in a UAFMessage
					// with no additional data, and handleIntent hands it back to the caller.
					intent.putExtra("message", new UAFMessage(assertions_json, null).toString());
					DEBUG.writeln("AuthResp:", assertions_json);
				}
			}
		}

		return errorCode;
	}

	/*
	 * Updates pref key: "PREF_AVAIL_AUTHNRS".
	 */
	private ErrorCode doDiscover(Intent intent, boolean needDiscover) {
		// Sends GET_INFO to the ASM, turns each returned AuthenticatorInfo into a holder, saves
		// the holders, and, when needDiscover is true, puts DiscoveryData into the intent's
		// "discoveryData" extra. The catch block only prints, so the code assigned before each
		// throw is returned. If an exception escapes before any code is set, null comes back,
		// which handleIntent maps to UNKNOWN. Callers other than DISCOVER pass a null intent with
		// needDiscover false.
		ErrorCode errorCode = null;

		// The list is replaced before the ASM call, so a failure below leaves it empty, which the
		// request handlers treat as NO_SUITABLE_AUTHENTICATOR.
		discoveredAuthnrs = new ArrayList<AuthenticatorHolder>();
		try {
			Intent asmIntent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
			asmIntent.setType("application/fido.uaf_asm+json");
			asmIntent.putExtra("message", new AsmRequest().buildGetInfo().toString());
			// No component is set on this GET_INFO intent, and any result other than -1 is turned
			// into PROTOCOL_ERROR.
			int resultCode = new com.gt.fido.uafv1.asm.FidoService().handleMessage(asmIntent);
			if (resultCode != -1) {
				errorCode = ErrorCode.PROTOCOL_ERROR;
				throw new FidoException("GTAsm failed for GET_INFO request! asmResultCode: " + resultCode);
			}

			String asmResponseJson = asmIntent.getStringExtra("message");
			UafResponse asmResponse = new UafResponse().parse(ClientCommand.GetInfo, asmResponseJson);
			if (asmResponse == null) {
				errorCode = ErrorCode.UNKNOWN;
				throw new FidoException("GTAsm return invalid ASMResponse: " + asmResponseJson);
			}
			int asmStatus = asmResponse.getStatusCode();
			if (asmStatus != 0) {
				// A nonzero ASM status carries its own error code, which survives as the return
				// value once the throw below is caught.
				errorCode = asmResponse.getErrorCode();
				Log.e(logTag, asmStatus + ", " + errorCode);
				throw new FidoException("GTAsm return error status: " + asmStatus);
			}

			AuthenticatorInfoList authnrInfoList = (AuthenticatorInfoList) asmResponse.getResponseData();
			AuthenticatorInfo[] authnrInfos = authnrInfoList.getAuthenticators();
			if (authnrInfos == null || authnrInfos.length == 0) {
				errorCode = ErrorCode.NO_SUITABLE_AUTHENTICATOR;
				throw new FidoException("GTAsm return NO_SUITABLE_AUTHENTICATOR");
			}

			for (AuthenticatorInfo authnrInfo : authnrInfos) {
				AuthenticatorHolder holder = new AuthenticatorHolder();
				// Each holder's ASM component comes from a new FidoService's getComponentName.
				// Later requests target the ASM through it, either directly or via the saved
				// records.
				holder.asmComponent = new FidoService().getComponentName();
				holder.authenticatorInfo = authnrInfo;
				discoveredAuthnrs.add(holder);

				String str = String.format("Available authnr=%s, index=%d, userEnrolled=%b", authnrInfo.getAaid(), authnrInfo.getAuthenticatorIndex(),
						authnrInfo.isUserEnrolled());
				Log.d(logTag, str);
			}

			// Saving here keeps the preference copy in step with discoveredAuthnrs. Authentication
			// and deregistration read that copy through loadAvailableAuthenticators.
			saveAvailableAuthenticators(discoveredAuthnrs);

			Version supportedVersions[] = { protocolVersion };
			// The discovery data advertises only protocolVersion, the vendor string from app
			// resources, and the authenticator infos exactly as the ASM returned them.
			DiscoveryData discoverData = new DiscoveryData(supportedVersions, context.getString(R.string.uaf_client_vendor), protocolVersion, authnrInfos);
			if (needDiscover) {
				intent.putExtra("discoveryData", discoverData.toString());
			}
			errorCode = ErrorCode.NO_ERROR;
		} catch (Exception e) {
			e.printStackTrace();;
		}

		return errorCode;
	}

	/**
	 * Recomputes the facet ID for this app's own package on every call, with no caching. The
	 * result is null whenever computeFacetId fails.
	 */
	private String getFacetId() {
		String packageName = selfComponent.getPackageName();

		String helperFacetId = computeFacetId(context, packageName);
		Log.d(logTag, "facetID = " + helperFacetId);
		return helperFacetId;
	}

	/**
	 * The package's first signing certificate is parsed as X.509, its DER encoding is hashed with
	 * SHA-1, and the 20-byte digest is Base64-encoded without padding or line breaks, giving 27
	 * characters after the "android:apk-key-hash:" prefix. A missing package, a null signatures
	 * array or a certificate or digest failure is printed, and null is returned.
	 */
	public static String computeFacetId(Context context, String packageName) {
		String facetId = null;
		PackageInfo packInfo;

		CertificateFactory certFactory;
		X509Certificate x509Cert;
		String algorithmName = "SHA1";
		String androidAppPrefix = "android:apk-key-hash:";
		MessageDigest digest;

		byte[] encodedCert;

		try {
			// GET_SIGNATURES is required for packInfo.signatures to be filled; without it the
			// array is null and the NullPointerException branch returns null.
			packInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

			byte[] cert = packInfo.signatures[0].toByteArray();
			InputStream input = new ByteArrayInputStream(cert);

			certFactory = CertificateFactory.getInstance("X509");
			x509Cert = (X509Certificate) certFactory.generateCertificate(input);

			digest = MessageDigest.getInstance(algorithmName);
			encodedCert = digest.digest(x509Cert.getEncoded());
			String keyHash = Base64.encodeToString(encodedCert, Base64.NO_PADDING | Base64.NO_WRAP);
			facetId = androidAppPrefix + keyHash;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return facetId;
	}

	/**
	 * Writes one JSON record per holder, holding only its ASM component, authenticator index and
	 * AAID string; key IDs and facets are not stored. A null or empty list returns early and
	 * leaves any previously saved array in place. An exception while building the array is printed
	 * and also leaves the preference unchanged.
	 */
	private void saveAvailableAuthenticators(ArrayList<AuthenticatorHolder> availAuthnrs) {
		if (availAuthnrs == null || availAuthnrs.size() == 0) {
			return;
		}

		try {
			JSONArray authnrRecArray = new JSONArray();
			for (AuthenticatorHolder authnrHolder : availAuthnrs) {
				AuthenticatorRecord authnrRec = new AuthenticatorRecord();
				authnrRec.setAsmComponent(authnrHolder.asmComponent);
				authnrRec.setAuthenticatorIndex(authnrHolder.authenticatorInfo.getAuthenticatorIndex());
				authnrRec.setAaid(authnrHolder.authenticatorInfo.getAaid().toString());
				JSONObject jsonRec = authnrRec.toJson();
				authnrRecArray.put(jsonRec);
			}

			AppContextHelper.setPrefString(availAuthnrsPrefKey, authnrRecArray.toString());
			if (DEBUG.DEBUG) {
				Log.d(logTag, "saveAvailableAuthenticators: " + authnrRecArray.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the ASM for the app registrations held by authenticator authnrIndex. It returns null on
	 * a thrown exception, a result other than -1, an unparsable reply, a nonzero status or a
	 * missing registration list. The component is set only when asmComponent is non-null.
	 */
	private AppKeyIds[] getRegistrations(ComponentName asmComponent, int authnrIndex) {
		AppKeyIds[] facets = null;

		try {
			String asmRequestJson = new AsmRequest().buildGetRegistrations((byte) authnrIndex).toString();
			Intent intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
			intent.setType("application/fido.uaf_asm+json");
			if (asmComponent != null) {
				intent.setComponent(asmComponent);
				Log.d(logTag, "GetRegistrationsTask to asmComponent: " + asmComponent);
			}

			intent.putExtra("message", asmRequestJson);

			int resultCode = new FidoService().handleMessage(intent);
			if (resultCode != -1) {
				throw new Exception("GTAsm failed for GetRegistration request!");
			}
			String asmResponseJson = intent.getStringExtra("message");
			Log.d(logTag, "ASM.GetRegistration: " + asmResponseJson);
			UafResponse asmResponse = new UafResponse().parse(ClientCommand.GetRegistrations, asmResponseJson);
			if (asmResponse == null) {
				return facets;
			}
			int asmStatus = asmResponse.getStatusCode();
			if (asmStatus != 0) {
				Log.e(logTag, "GetRegistrationsTask.onASMResult: statusCode=" + asmStatus);
				return facets;
			}
			AppRegistrationList appRegList = (AppRegistrationList) asmResponse.getResponseData();
			if (appRegList == null) {
				Log.d(logTag, "GetRegistrationsTask return null");
			} else {
				facets = appRegList.getAppRegs();
			}

		} catch (Exception e) {
			e.printStackTrace();;
		}

		return facets;
	}

	/**
	 * Handles a CHECK_POLICY intent. It parses the message and requires a Reg or Auth header
	 * operation, then discovers authenticators, loads registrations for the first one, and runs
	 * PolicyChecker over the discovered holders. Only GET_INFO and GetRegistrations reach the ASM.
	 * For Auth, the holders are filtered first by header and then by policy. A null filter result
	 * gives NO_SUITABLE_AUTHENTICATOR, and any exception gives UNKNOWN.
	 */
	@SuppressWarnings("unchecked")
	private ErrorCode checkPolicy(Intent intent) {
		ErrorCode errorCode = ErrorCode.NO_ERROR;

		try {
			String spRequestJson = intent.getStringExtra("message");
			if (spRequestJson == null || spRequestJson.isEmpty()) {
				errorCode = ErrorCode.PROTOCOL_ERROR;
				return errorCode;
			}

			// A failed parse and a message without a JSON object both count as PROTOCOL_ERROR.
			UAFMessage uafMessage = new UAFMessage().parse(spRequestJson);
			if (uafMessage == null || uafMessage.getJSONObject() == null) {
				errorCode = ErrorCode.PROTOCOL_ERROR;
				return errorCode;
			}

			RegistrationRequest regReq = null;
			AuthenticationRequest authReq = null;
			AppId appId = uafMessage.getHeader();
			if (appId == null) {
				if (DEBUG.DEBUG) {
					Log.e(logTag, "bad uafMessage: " + uafMessage.toString());
				}
				errorCode = ErrorCode.PROTOCOL_ERROR;
				return errorCode;
			}
			// The operation comes from the header, so Dereg or any other value falls to the last
			// branch and is rejected.
			Operation operataion = appId.getOperation();
			if (operataion == Operation.Reg) {
				regReq = new RegistrationRequest().parse(uafMessage.getUAFObject());
				if (regReq == null) {
					if (DEBUG.DEBUG) {
						Log.e(logTag, "bad RegistrationRequest: " + uafMessage.getJSONObject().toString());
					}
					errorCode = ErrorCode.PROTOCOL_ERROR;
					return errorCode;
				}
			} else if (operataion == Operation.Auth) {
				authReq = new AuthenticationRequest().fromJson(uafMessage.getUAFObject());
				if (authReq == null) {
					if (DEBUG.DEBUG) {
						Log.e(logTag, "bad AuthenticationRequest: " + uafMessage.getJSONObject().toString());
					}
					errorCode = ErrorCode.PROTOCOL_ERROR;
					return errorCode;
				}
			} else {
				Log.e(logTag, "bad Operation type for checkPolicy");
				errorCode = ErrorCode.PROTOCOL_ERROR;
				return errorCode;
			}

			doDiscover(null, false);
			if ((discoveredAuthnrs == null) || (discoveredAuthnrs.size() == 0)) {
				errorCode = ErrorCode.NO_SUITABLE_AUTHENTICATOR;
				return errorCode;
			} else {
				ComponentName asmComponent = discoveredAuthnrs.get(0).asmComponent;
				int authnrIndex = discoveredAuthnrs.get(0).authenticatorInfo.authenticatorIndex;

				// Registrations are attached to the first holder only, before either filter runs.
				discoveredAuthnrs.get(0).facets = getRegistrations(asmComponent, authnrIndex);

				// list of accepted authenticator combinations
				ArrayList availAuthenticators = null;
				PolicyChecker policyChecker = new PolicyChecker();
				if (operataion == Operation.Reg) {
					// Each element of the filter result is an array of holders forming one
					// accepted combination, which is why the result is later cast to
					// ArrayList<AuthenticatorHolder[]>.
					availAuthenticators = policyChecker.filter(regReq.getPolicy(), discoveredAuthnrs);
				} else {
					availAuthenticators = policyChecker.filter(authReq.getHeader(), discoveredAuthnrs);
					availAuthenticators = policyChecker.filter(authReq.getPolicy(), availAuthenticators);
				}

				if (availAuthenticators == null) {
					errorCode = ErrorCode.NO_SUITABLE_AUTHENTICATOR;

				} else {
					errorCode = ErrorCode.NO_ERROR; // this means good

					StringBuilder policyCheckLog = new StringBuilder();
					policyCheckLog.append("Accepted: \n");
					// Logs each accepted combination on its own line, as its AAIDs each followed
					// by a space.
					for (AuthenticatorHolder[] combo : (ArrayList<AuthenticatorHolder[]>) availAuthenticators) {
						for (AuthenticatorHolder holder : combo) {
							policyCheckLog.append(holder.authenticatorInfo.getAaid().toString());
							policyCheckLog.append(" ");
						}
						policyCheckLog.append("\n");
					}
					Log.d(logTag, policyCheckLog.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();;
			errorCode = ErrorCode.UNKNOWN;
		}

		return errorCode;
	}

	/**
	 * Parses the authenticator set, requires header version 1.0 and the Dereg operation, and
	 * optionally runs conformance checks. It then sends one ASM deregister request for each listed
	 * authenticator whose AAID matches a saved record. Unmatched authenticators are skipped with a
	 * log entry, so a request that matches nothing still returns NO_ERROR.
	 */
	private ErrorCode processDeregRequest(Intent intent, UAFMessage uafMessage) {
		ErrorCode errorCode = ErrorCode.NO_ERROR;

		DEBUG.writeln("DeregReq:", uafMessage.getUafProtocolMessage());

		String chanelBinding = intent.getStringExtra("channelBindings");
		String origin = intent.getStringExtra("origin");
		AuthenticatorSet deregRequest = null;
		deregRequest = new AuthenticatorSet().fromJson(uafMessage.getUAFObject());
		if (deregRequest == null) { // failed to parse
			errorCode = ErrorCode.PROTOCOL_ERROR;
			return errorCode;
		}

		// check version and operation
		AppId header = deregRequest.getHeader();
		Version version = header.getVersion();
		Operation operation = header.getOperation();
		// A wrong version and an operation other than Dereg both report UNSUPPORTED_VERSION.
		if (!version.equals(protocolVersion) || !operation.equals(Operation.Dereg)) {
			errorCode = ErrorCode.UNSUPPORTED_VERSION;
			return errorCode;
		}

		// do conformance test on AppId and KeyID
		if (DEBUG.ENABLE_CONFORMITY_CHECK) {
			int resultCode = new ConformanceChecker().checkAppIdAndKeys(deregRequest);
			if (resultCode != ConformanceChecker.OK_CODE) {
				Log.e(logTag, "DeregReq conformance test fail: " + resultCode);
				errorCode = ErrorCode.PROTOCOL_ERROR;
				return errorCode;
			}
		}

		// do deregister
		String appId = deregRequest.getHeader().getAppId();
		if ((appId == null) || (appId.isEmpty())) appId = getFacetId();// {"appID": ""} for android
		AuthenticatorIdentity[] authnrIds = deregRequest.getAuthenticators();
		// The records saved by the last discovery are used without a fresh discovery. A null
		// return (no saved array, or unreadable JSON) ends with NO_SUITABLE_AUTHENTICATOR.
		ArrayList<AuthenticatorRecord> availAuthnrs = loadAvailableAuthenticators();
		if (availAuthnrs == null) {
			errorCode = ErrorCode.NO_SUITABLE_AUTHENTICATOR;
			return errorCode;
		}
		for (AuthenticatorIdentity authnrId : authnrIds) {
			DelimitedPair aaidPair = authnrId.getAaid();
			String keyID = authnrId.getKeyId().toString();

			AuthenticatorRecord authnrMatched = findAvailAuthnr(availAuthnrs, aaidPair);
			if (authnrMatched == null) {
				String msg = "No matched authenticator to deregister!";
				Log.e(logTag, msg);
				continue;
			}

			int authnrIdx = authnrMatched.getAuthenticatorIndex();
			ComponentName asmComponent = authnrMatched.getAsmComponent();
			// The key reference pairs the resolved app ID with the request's key ID string, and
			// each authenticator identity gets its own ASM request.
			KeyReference keyRef = new KeyReference(appId, keyID);

			String deregRequestJson = new AsmRequest().buildDeregister((byte) authnrIdx, keyRef).toString();
			DEBUG.writeln("AsmDeregReq:", deregRequestJson);
			Intent asmIntent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
			asmIntent.setType("application/fido.uaf_asm+json");
			asmIntent.putExtra("message", deregRequestJson);
			asmIntent.setComponent(asmComponent);
			int resultCode = new FidoService().handleMessage(asmIntent);
			if (resultCode == -1) {
				Log.i(logTag, "Authenticator deregistered: " + aaidPair.toString());
			} else {// a failed ASM deregistration only counts when DEREGISTER_ASM_CHECK is set
				if (DEBUG.DEREGISTER_ASM_CHECK) {
					errorCode = ErrorCode.UNKNOWN;
					return errorCode;
				}
			}
		}

		return errorCode;
	}

	/*
	 * Load the locally saved available authenticators info, so that later we can match certain authenticators based on the AAID and KeyID
	 */
	private ArrayList<AuthenticatorRecord> loadAvailableAuthenticators() {
		// Returns null when nothing is saved or the stored text is not a JSON array of objects.
		// Otherwise the records come back in saved order, dropping any entry whose fromJson
		// returns null, so an array whose entries all fail gives an empty list rather than null.
		try {
			String availAuthnrsStr = AppContextHelper.getPrefString(availAuthnrsPrefKey);
			if (availAuthnrsStr == null) {
				return null;
			}

			JSONArray availArray = new JSONArray(availAuthnrsStr);
			ArrayList<AuthenticatorRecord> availAuthnrs = new ArrayList<AuthenticatorRecord>();
			for (int idx = 0; idx < availArray.length(); idx++) {
				AuthenticatorRecord authnrRec = new AuthenticatorRecord().fromJson(availArray.getJSONObject(idx));
				if (authnrRec == null) {
					Log.e(logTag, "bad format of AvailAuthnr(" + idx + "): " + availArray.getJSONObject(idx));
					continue;
				}
				availAuthnrs.add(authnrRec);
			}
			return availAuthnrs;
		} catch (JSONException e) {
			e.printStackTrace();;
		}

		return null;
	}

	/**
	 * After parsing and the optional facet and conformance checks, discovers authenticators and
	 * registers with the first one using its first attestation type. On ASM status 0 it returns
	 * the signed assertions together with a RegisteredInfo naming the ASM component and
	 * authenticator index used. A request without a challenge counts as unparsable.
	 */
	private ErrorCode processRegRequest(Intent intent, UAFMessage uafMessage) {
		ErrorCode errorCode = ErrorCode.NO_ERROR;
		int resultCode;

		DEBUG.writeln("RegReq:", uafMessage.getUafProtocolMessage());

		String chanelBinding = intent.getStringExtra("channelBindings");
		String origin = intent.getStringExtra("origin");
		RegistrationRequest spRegReq = null;
		spRegReq = new RegistrationRequest().parse(uafMessage.getUAFObject());
		if (spRegReq == null || spRegReq.getChallenge() == null) { // failed to parse
			errorCode = ErrorCode.PROTOCOL_ERROR;
			return errorCode;
		}

		String facetId = getFacetId();
		if (DEBUG.ENABLE_FACETID_CHECK) {
			AppId appId = spRegReq.getHeader();
			resultCode = new FacetChecker(context).checkFacetId(appId, facetId);
			if (resultCode != FacetChecker.RESULT_TRUSTED) {
				Log.e(logTag, "RegReq facetID assertion fail: " + resultCode);
				errorCode = ErrorCode.UNTRUSTED_FACET_ID;
				return errorCode;
			}
		}

		if (DEBUG.ENABLE_CONFORMITY_CHECK) {
			resultCode = new ConformanceChecker().checkRegMessage(uafMessage);
			if (resultCode != ConformanceChecker.OK_CODE) {
				Log.e(logTag, "RegReq conformance test fail: " + resultCode);
				errorCode = ErrorCode.PROTOCOL_ERROR;
				return errorCode;
			}
		}

		doDiscover(null, false);
		if ((discoveredAuthnrs == null) || (discoveredAuthnrs.size() == 0)) {
			errorCode = ErrorCode.NO_SUITABLE_AUTHENTICATOR;
			return errorCode;
		}

		String appID = spRegReq.getHeader().getAppId();
		if ((appID == null) || (appID.isEmpty())) {
			appID = getFacetId();// {"appID": ""} for android
		}
		ChallengeData challenge = spRegReq.getChallenge();
		ClientRequest clientRequest = new ClientRequest(appID, challenge, facetId, chanelBinding);
		String username = spRegReq.getUsername();
		AuthenticatorInfo authnrInfo = discoveredAuthnrs.get(0).authenticatorInfo;
		RegisterArgs asmRegReq = null;
		int authnrIndex = authnrInfo.getAuthenticatorIndex();
		// Only the first attestation type listed by the authenticator is requested.
		short attestationBasicType = authnrInfo.getAttestationTypes()[0];
		asmRegReq = new RegisterArgs(appID, username, clientRequest.toString(), attestationBasicType);

		String asmRequestJson = new AsmRequest().buildRegister((byte) authnrIndex, asmRegReq).toString();
		DEBUG.writeln("AsmRegReq:", asmRequestJson);

		Intent asmIntent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
		asmIntent.setType("application/fido.uaf_asm+json");
		asmIntent.putExtra("message", asmRequestJson);
		asmIntent.setComponent(discoveredAuthnrs.get(0).asmComponent);

		resultCode = new FidoService().handleMessage(asmIntent);
		String asmResponseJson = asmIntent.getStringExtra("message");
		DEBUG.writeln("AsmRegResp:", asmResponseJson);

		if (resultCode != -1 || asmResponseJson == null) {
			Log.e(logTag, "ASM module return failed. (should not happen!)");
			errorCode = ErrorCode.UNKNOWN;
			return errorCode;
		}
		UafResponse asmResponse = new UafResponse().parse(ClientCommand.Register, asmResponseJson);
		if (asmResponse == null) {
			Log.e(logTag, "ASM returned data parse error");
			errorCode = ErrorCode.UNKNOWN;
			return errorCode;
		}
		// When the status is nonzero, the ASM response's error code is returned unchanged and the
		// intent's message extra is not replaced.
		errorCode = asmResponse.getErrorCode();
		int asmStatus = asmResponse.getStatusCode();
		if (asmStatus != 0) {
			Log.e(logTag, "RegistrationTask: ASMResponse.statusCode=" + asmStatus);
			return errorCode;
		} else {
			RegisterData register = (RegisterData) asmResponse.getResponseData();
			AuthenticatorAssertion assertion = new AuthenticatorAssertion(register.getAssertionScheme(), register.getAssertion());

			SignedAssertions signedAssertions = new SignedAssertions(spRegReq.getHeader(), clientRequest.toString(), assertion);
			if (DEBUG.DEBUG) {
				try {
					byte[] tlvBytes = Base64Utils.decodeBase64UrlSafe(assertion.getAssertion());
					new TlvNode().parse(tlvBytes, 0);
				} catch (Exception e) {
					;
				}
			}

			// RegisteredInfo records the flattened ASM component and the authenticator index, and
			// travels as the second argument of the response UAFMessage. processAuthRequest looks
			// for a RegisteredInfo entry in its incoming message to choose the key directly.
			RegisteredInfo registeredInfo = new RegisteredInfo();
			registeredInfo.setAsmComponent(discoveredAuthnrs.get(0).asmComponent.flattenToString());

			registeredInfo.setAuthenticatorIndex(authnrIndex);
			String signedAssertionJson = signedAssertions.toEncodedString();
			intent.putExtra("message", new UAFMessage(signedAssertionJson, registeredInfo.toString()).toString());
			DEBUG.writeln("RegResp:", signedAssertionJson);
			// Success is reported as NO_ERROR regardless of the error code parsed from the ASM
			// response.
			errorCode = ErrorCode.NO_ERROR;
		}

		return errorCode;
	}

	/**
	 * Validates the action, dispatches on UAFIntentType, and in the finally block labels the reply
	 * with the matching result type. It also converts errorCode into the returned code and stores
	 * the numeric error code and this component's name in the intent. Because the return sits in
	 * finally, the caller always receives a result code even when a step throws.
	 */
	public int handleIntent(Intent intent) {
		// result codes: -1 success, 0 user cancelled, 1 failure
		int resultCode = 1;
		ErrorCode errorCode = ErrorCode.UNKNOWN;
		IntentType intentType = null;

		try {
			// Puts the context captured at construction back into AppContextHelper before any
			// handler runs.
			AppContextHelper.setAppContext(context);

			String action = intent.getAction();
			if ("org.fidoalliance.intent.FIDO_OPERATION".equals(action)) {
				String intentTypeStr = intent.getStringExtra("UAFIntentType");
				// A missing extra makes valueOf throw NullPointerException and an unknown name
				// throws IllegalArgumentException. Either is caught below with intentType still
				// null, so the reply is labelled UAF_OPERATION_RESULT with UNKNOWN and result 1.
				intentType = IntentType.valueOf(intentTypeStr);
			} else {
				throw new FidoException("UAFClient received invalid action: " + action);
			}

			if (IntentType.DISCOVER == intentType) {
				Log.i(logTag, "do DISCOVER");
				// Only discovery passes the caller's intent with true, so only this path writes
				// the discoveryData extra.
				errorCode = doDiscover(intent, true);
			} else if (IntentType.CHECK_POLICY == intentType) {
				Log.i(logTag, "do CHECK_POLICY");
				errorCode = checkPolicy(intent);
			} else if (IntentType.UAF_OPERATION == intentType) {
				String uafMsg = intent.getStringExtra("message");
				String channelBinding = intent.getStringExtra("channelBindings");
				String origin = intent.getStringExtra("origin");

				if (DEBUG.DEBUG) {
					Log.d(logTag, "message= " + uafMsg);
					Log.d(logTag, "channelBinding= " + channelBinding);
					Log.d(logTag, "origin= " + origin);
				}

				// A missing or unparsable message, a header without op, or an unknown op is thrown
				// and ends as UNKNOWN with result 1 through the finally block.
				if (uafMsg == null)
					throw new FidoException("UAF message null");
				UAFMessage uafMessage = new UAFMessage().parse(uafMsg);
				if (uafMessage == null) {
					throw new FidoException("UAFMessage parse error!");
				}

				Operation op = uafMessage.getOp();
				if (op == null) {
					throw new FidoException("UAFMessage header.op error!");
				}

				if (op.equals(Operation.Reg)) {
					Log.i(logTag, "do Operation.Reg");
					errorCode = processRegRequest(intent, uafMessage);
				} else if (op.equals(Operation.Auth)) {
					Log.i(logTag, "do Operation.Auth");
					errorCode = processAuthRequest(intent, uafMessage);
				} else if (op.equals(Operation.Dereg)) {
					Log.i(logTag, "do Operation.Dereg");
					errorCode = processDeregRequest(intent, uafMessage);
				} else {
					Log.w(logTag, "Unknown UAF operation request!");
					throw new FidoException("Unknown uaf operation type!");
				}
			} else if (IntentType.UAF_OPERATION_COMPLETION_STATUS == intentType) {
				Log.i(logTag, "do UAF_OPERATION_COMPLETION_STATUS");
				String message = intent.getStringExtra("message");
				Short statusCode = intent.getShortExtra("responseCode", (short) 0);
			} else {
				Log.e(logTag, "unhandled intent type: " + intentType);
				errorCode = ErrorCode.PROTOCOL_ERROR;
			}

			resultCode = 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reply type follows intentType, which is still null after an early failure, so
			// such replies use UAF_OPERATION_RESULT.
			if (IntentType.DISCOVER == intentType) {
				intent.putExtra("UAFIntentType", IntentType.DISCOVER_RESULT.name());
			} else if (IntentType.CHECK_POLICY == intentType) {
				intent.putExtra("UAFIntentType", IntentType.CHECK_POLICY_RESULT.name());
			} else {
				intent.putExtra("UAFIntentType", IntentType.UAF_OPERATION_RESULT.name());
			}

			// Only errorCode decides the returned code: NO_ERROR gives -1, USER_CANCELLED gives 0,
			// and anything else gives 1. That includes null, for example from a failed doDiscover,
			// which is first replaced by UNKNOWN.
			if (errorCode == null) {
				resultCode = 1;
				errorCode = ErrorCode.UNKNOWN;
			} else if (errorCode == ErrorCode.NO_ERROR) {
				resultCode = -1;
			} else if (errorCode == ErrorCode.USER_CANCELLED) {
				resultCode = 0;
			} else {
				resultCode = 1;
			}

			// The error code is stored as its numeric value, and the flattened component name
			// tells the caller which client answered.
			intent.putExtra("errorCode", errorCode.getValue());
			intent.putExtra("componentName", selfComponent.flattenToString());

			if (DEBUG.DEBUG) {
				Log.d(logTag, "Returned from UAFClient to RPClient:");
				Log.d(logTag, "message=" + intent.getStringExtra("message"));
				Log.d(logTag, "responseCode=" + errorCode);
				Log.d(logTag, "resultCode=" + resultCode);
			}

			return resultCode;
		}
	}
}
