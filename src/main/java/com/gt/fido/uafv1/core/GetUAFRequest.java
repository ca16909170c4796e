/*
 * Models a client's request for a UAF message: an Operation, an optional previousRequest object
 * and a context object. getJSONObject writes only the non-null members among op, previousRequest
 * and context. parse goes the other way: it reads op, then reads userName and an optional
 * transaction out of context. Writing never emits userName or transaction by themselves, and
 * parsing never fills previousRequest or context, so the two directions are not mirror images.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONObject;

public class GetUAFRequest {

	private final String opKey = "op";
	private final String previousRequestKey = "previousRequest";
	private final String contextKey = "context";
	private final String userNameKey = "userName";
	private final String transactionKey = "transaction";
	
	private Operation op;
	private JSONObject previousRequest;
	private JSONObject context;
	private String userName;
	private String transaction;
	
	public GetUAFRequest() {
	}
	
	public GetUAFRequest(Operation operation, JSONObject context) {
		op = operation;
		this.context = context;
	}
	
	/**
	 * The catch returns null, and toString turns that null into a caught NullPointerException.
	 */
	public JSONObject getJSONObject() {
		try {
			JSONObject jsonObject = new JSONObject();
			if(op != null) {
				jsonObject.put(opKey, op.toString());
			}
			
			if(previousRequest != null) {
				jsonObject.put(previousRequestKey, previousRequest);
			}
			
			if(context != null) {
				jsonObject.put(contextKey,  context);
			}
			
			return jsonObject;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public Operation getOp() {
		return op;
	}
	
	public String getTransaction() {
		return transaction;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public GetUAFRequest parse(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			return parse(jsonObject);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * op is required and must match an Operation name exactly; otherwise the exception is caught
	 * and null is returned.
	 */
	public GetUAFRequest parse(JSONObject jsonObject) {
		try {
			String jsonOp = jsonObject.getString(opKey);
			op = Operation.valueOf(jsonOp);
			
			if(jsonObject.has(contextKey)) {
				JSONObject jsonContext = jsonObject.getJSONObject(contextKey);
				// Once context is present, userName is required: a context without it makes the
				// whole parse return null.
				userName = jsonContext.getString(userNameKey);
				
				if(jsonContext.has(transactionKey)) {
					transaction = jsonContext.getString(transactionKey);
					// The early return keeps the transaction that was just read; every other
					// successful path falls through and clears it.
					return this;
				}
			} else {
				userName = null;
			}

			// Resets transaction so a reused instance drops an earlier value: parsing a context
			// with transaction "t" and then one without leaves null.
			transaction = null;

            return this;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		try {
			return getJSONObject().toString();
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}
	}
}
