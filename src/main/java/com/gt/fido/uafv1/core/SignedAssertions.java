/*
 * Holds an operation header, the fcParams string and a list of AuthenticatorAssertion, and
 * converts them to and from JSON. parse replaces all three fields from a JSON object. toJSONObject
 * needs all three and writes the assertions as an array in list order. toEncodedString wraps that
 * object in a one-element JSON array and passes the text through Base64Utils.unescapeSlashes.
 */
package com.gt.fido.uafv1.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignedAssertions {

	private final String headerKey = "header";
	private final String fcParamsKey = "fcParams";
	private final String assertionsKey = "assertions";
	
	private OperationHeader header;
	private String fcParams;
	private ArrayList<AuthenticatorAssertion> assertions;
	
	/**
	 * Leaves assertions null, so addAssertion throws NullPointerException until parse or the
	 * three-argument constructor creates the list.
	 */
	public SignedAssertions() {
	}
	
	public SignedAssertions(OperationHeader header, String fcParams, AuthenticatorAssertion assertion) {
		this.header = header;
		this.fcParams = fcParams;
		this.assertions = new ArrayList<>();
		this.assertions.add(assertion);
	}
	
	public SignedAssertions addAssertion(AuthenticatorAssertion assertion) {
		assertions.add(assertion);
		return this;
	}
	
	public SignedAssertions parse(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			return parse(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public SignedAssertions parse(JSONObject jsonObject) {
		try {
			// A missing header or fcParams key makes getJSONObject or getString throw
			// JSONException, and parse returns null.
			header = (new OperationHeader()).fromJson(jsonObject.getJSONObject(headerKey));
			fcParams = jsonObject.getString(fcParamsKey);
		
			// A fresh list on every parse, so assertions from an earlier parse or addAssertion
			// calls are dropped.
			assertions = new ArrayList<>();
			// getJSONArray throws instead of returning null when the key is absent, so a missing
			// key also ends in null. An empty array yields an empty list.
			JSONArray assertionsArray = jsonObject.getJSONArray(assertionsKey);
	
			if (assertionsArray != null && assertionsArray.length() > 0) {
				for (int i = 0; i < assertionsArray.length(); i++) {
					// Elements are added in array order, which toJSONObject later reproduces.
					AuthenticatorAssertion assertion = (new AuthenticatorAssertion()).fromJson(assertionsArray.getJSONObject(i));
					assertions.add(assertion);
				}
			}

            return this;
		}	catch(JSONException e) {
			e.printStackTrace();
		} 
		
		return null;
	}
	
	public ArrayList<AuthenticatorAssertion> getAssertions() {
		return assertions;
	}
	
	public String getFcParams() {
		return fcParams;
	}
	
	public OperationHeader getHeader() {
		return header;
	}
	
	public JSONObject toJSONObject() {		
		// Only null fields fail this check; an empty assertion list still passes and is written as
		// an empty array.
		if(header == null || fcParams == null || assertions == null) {
			return null;
		}
		
		try {
			JSONObject signedAssertions = new JSONObject();
			signedAssertions.put(headerKey, header.toJson());
			signedAssertions.put(fcParamsKey, fcParams);
			
			JSONArray jsonAssertions = new JSONArray();
			for(AuthenticatorAssertion assertion : assertions) {
				jsonAssertions.put(assertion.toJson());
			}
			
			signedAssertions.put(assertionsKey, jsonAssertions);
			return signedAssertions;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public String toEncodedString() {
		try {
			JSONObject jsonObject = toJSONObject();
			// Throwing here routes a missing field to the catch below, so the caller gets null
			// instead of the string "[null]".
			if(jsonObject == null) {
				throw new NullPointerException();
			}
			
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jsonObject);
			return Base64Utils.unescapeSlashes(jsonArray.toString());
		} catch(NullPointerException e) {
			e.printStackTrace();
			return null;
		}
	}
}
