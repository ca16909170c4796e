package com.gt.fido.uafv1.core;

//[ASM Response] (for asm_Register): the same fields and keys as AssertionData
public class RegisterData extends AssertionData {
    public RegisterData() {
    }

    public RegisterData(String assertion, String assertionScheme) {
        super(assertion, assertionScheme);
    }

    @Override
    public RegisterData fromJson(org.json.JSONObject object) {
        return (RegisterData) super.fromJson(object);
    }
}
