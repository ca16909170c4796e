/*
 * Holds one registration request, made up of header, challenge, username and policy, and converts
 * it to and from JSON. parse fills the fields in that order and stops at the first failed check,
 * returning null. Fields assigned before the failure stay set on this object. toJSONObject emits
 * all four fields or returns null when any is missing, and toString relies on that result.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationRequest {
	
	private final String headerKey = "header";
	private final String challengeKey = "challenge";
	private final String usernameKey = "username";
	private final String policyKey = "policy";
	
	private OperationHeader header;
	private ChallengeData challenge;
	private String username;
	private Policy policy;
	
	public RegistrationRequest() {
	}
	
	/**
	 * Wraps the challenge string as given; the length and null checks done in parse are not
	 * applied here.
	 */
	public RegistrationRequest(OperationHeader header, String challenge, String username, Policy policy) {
		this.header = header;
		this.challenge = new ChallengeData(challenge);
		this.username = username;
		this.policy = policy;
	}
	
	public RegistrationRequest parse(String jsonString) {
		try {	
			JSONObject jsonObject = new JSONObject(jsonString);
			return parse(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public RegistrationRequest parse(JSONObject jsonObject) {
		try {
			// parse header
			JSONObject jsonHeader = jsonObject.getJSONObject(headerKey);
			header = (new OperationHeader()).fromJson(jsonHeader);
			
			// Each FidoException thrown inside this try is caught by the catch below, so callers
			// see a rejection only as a null return, never as an exception.
			if(header == null) {
				throw new FidoException("null header");
			}
			
			// Only a Reg header is accepted, so an authentication message passed here is rejected.
			if(header.getOperation() != Operation.Reg) {
				throw new FidoException("header.op type not match: " + header.getOperation());
			}
			
			String challenge = jsonObject.getString(challengeKey);

			if (challenge == null || challenge.isEmpty()) {
				throw new FidoException("null challenge");
			}

			// Accepts 8 to 64 characters inclusive: 7 is rejected and 64 passes. String.length
			// counts UTF-16 units, not decoded bytes.
			if (challenge.length() < 8 || challenge.length() > 64) {
				throw new FidoException("invalid challenge length: " + challenge.length());
			}

			this.challenge = new ChallengeData(challenge);

			this.username = jsonObject.getString(usernameKey);

			// Rejects the literal text null as well as an empty string.
			if (this.username == null || this.username.isEmpty() || this.username.equals("null")) {
				throw new FidoException("null username");
			}

			// The limit is in bytes of the platform default charset, not characters. Under UTF-8,
			// 43 three-byte characters make 129 bytes and are rejected, even though the string is
			// only 43 characters long.
			if (this.username.getBytes().length > 128) {
				throw new FidoException("username too long");
			}

			JSONObject jsonPolicy = jsonObject.getJSONObject(policyKey);
			policy = (new Policy()).fromJson(jsonPolicy);

			if (policy == null) {
				throw new FidoException("null policy");
			}

            return this;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public ChallengeData getChallenge() {
		return challenge;
	}

	public OperationHeader getHeader() {
		return header;
	}
	
	/**
	 * All four fields are required; a partly filled request yields null instead of incomplete
	 * JSON.
	 */
	public JSONObject toJSONObject() {
		if (header == null || challenge == null || username == null || policy == null) {
			return null;
		}
		
		try {
			JSONObject regRequest = new JSONObject();
			regRequest.put(headerKey, header.toJson());
			// The challenge goes out as its original text through ChallengeData.toString, not as
			// the decoded bytes.
			regRequest.put(challengeKey, challenge.toString());
			regRequest.put(usernameKey, username);
			regRequest.put(policyKey, policy.toJson());
			
			return regRequest;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public Policy getPolicy() {
		return policy;
	}
	
	public String getUsername() {
		return username;
	}
	
	@Override
	public String toString() {
		try {
			return toJSONObject().toString();
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}
	}
}
