/*
 * Wraps a server reply made of statusCode, description, lifetimeMillis and uafRequest, where
 * uafRequest is a JSON array kept as a string. parse reads these from reply text. For Reg, Auth
 * and Dereg it also decodes the array's first element into a RegistrationRequest, an
 * AuthenticationRequest or an AuthenticatorSet, stored as parsedRequest. The caller chooses which
 * by the Operation it passes in. toJSONObject always writes statusCode, writes the other fields
 * only when they are set, and never writes description.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseMessage {
	private final String statusCodeKey = "statusCode";
	private final String uafRequestKey = "uafRequest";
	private final String opKey = "op";
	private final String lifetimeMillisKey = "lifetimeMillis";
	private final String descriptionKey = "description";
	private final String statusMsgKey = "statusMsg";
	
	private int statusCode;
	private String uafRequest;
	private Operation op;
	/**
	 * Boxed so that toJSONObject can leave it out while it is unset; getLifetimeMillis unboxes it
	 * and throws NullPointerException before any value is set.
	 */
	private Long lifetimeMillis;
	private String description;
	private Object parsedRequest;
	
	public ResponseMessage() {
	}
	
	public ResponseMessage setStatusCode(int statusCode) {
		this.statusCode = statusCode;
		return this;
	}
	
	public ResponseMessage setLifetimeMillis(long lifetimeMillis) {
		this.lifetimeMillis = lifetimeMillis;
		return this;
	}
	
	public ResponseMessage setOp(Operation op) {
		this.op = op;
		return this;
	}
	
	public ResponseMessage parse(Operation operation, String responseMessage) {
		try {
			// op is assigned first, so it stays set even when this method returns null.
			this.op = operation;
			
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(responseMessage);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			
			// The opt readers fall back to 0, an empty string and 0L for missing keys. After
			// parse, lifetimeMillis is therefore 0 rather than null, and toJSONObject will emit
			// it.
			statusCode = jsonObject.optInt(statusCodeKey);
			description = jsonObject.optString(descriptionKey);
			uafRequest = jsonObject.optString(uafRequestKey);
			lifetimeMillis = jsonObject.optLong(lifetimeMillisKey);
			
			// An empty uafRequest means there is nothing to decode, and parsedRequest keeps its
			// earlier value.
			if(!uafRequest.isEmpty()) {
				switch (operation) {
				case Reg:
					JSONArray jsonRegArray = new JSONArray(uafRequest);
					// Only element 0 is read and later elements are ignored. An empty array makes
					// getJSONObject throw, which ends in a null return. A null from
					// RegistrationRequest.parse is stored as parsedRequest while this method still
					// returns this.
					parsedRequest = (new RegistrationRequest()).parse(jsonRegArray.getJSONObject(0));
					break;
				case Auth:
					JSONArray jsonAuthArray = new JSONArray(uafRequest);
					parsedRequest = (new AuthenticationRequest()).fromJson(jsonAuthArray.getJSONObject(0));
					break;
				case Dereg:
					JSONArray jsonDeregArray = new JSONArray(uafRequest);
					parsedRequest = (new AuthenticatorSet()).fromJson(jsonDeregArray.getJSONObject(0));
					break;
				// Other operations keep only the raw uafRequest string.
				default:
					return this;
				}
			}

            return this;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public ResponseMessage setUafRequest(String uafStringifiedRequest) {
		this.uafRequest = uafStringifiedRequest;
		return this;
	}
	
	/**
	 * Wraps the object as a one-element array string, the shape parse reads back at index 0.
	 */
	public ResponseMessage setUafRequest(JSONObject uafRequest) {
		try {
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(uafRequest);	
			this.uafRequest = jsonArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	
	public String getDescription() {
		return description;
	}
	
	public JSONObject toJSONObject() {
		try {
			JSONObject jsonObject = new JSONObject();	
			jsonObject.put(statusCodeKey, statusCode);
			
			if(uafRequest != null) {
				jsonObject.put(uafRequestKey, uafRequest);
			}
			
			if(op != null) {
				jsonObject.put(opKey, op.name());
			}

			if(lifetimeMillis != null) {
				jsonObject.put(lifetimeMillisKey, lifetimeMillis);
			}
			
			return jsonObject;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public long getLifetimeMillis() {
		return lifetimeMillis;
	}
	
	public Operation getOp() {
		return op;
	}
	
	public Object getParsedRequest() {
		return parsedRequest;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public String getUafRequest() {
		return uafRequest;
	}
	
	/**
	 * A null from toJSONObject raises an exception on toString, which is caught, so this returns
	 * null.
	 */
	public String toJsonString() {
		try {
			return toJSONObject().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		return toJsonString();
	}
}
