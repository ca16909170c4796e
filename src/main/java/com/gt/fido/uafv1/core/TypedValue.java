/*
 * Pairs an ExternalAuthType with a string value read from JSON keys type and value. parse returns
 * this on success and null on a missing key or an unknown type name. A type read before a missing
 * value stays set.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONObject;

public class TypedValue {

	private final String typeKey = "type";
	private final String valueKey = "value";
	
	private ExternalAuthType type;
	private String value;
	
	public TypedValue() {
	}
	
	public TypedValue(ExternalAuthType type, String value) {
		this.type = type;
		this.value = value;
	}
	
	public TypedValue parse(JSONObject jsonObject) 
	{
		try {
			type = ExternalAuthType.valueOf(jsonObject.getString(typeKey));
			value = jsonObject.getString(valueKey);

            return this;
		} catch (Exception e){
			e.printStackTrace();
		}

		return null;
	}
	
	public ExternalAuthType getType() {
		return type;
	}
	
	public String getValue() {
		return value;
	}
}
