/*
 * Holds one authenticator's identity, an aaid wrapped in DelimitedPair and a keyID wrapped in
 * KeyId, and converts it to and from a JSON object with the keys "aaid" and "keyID".
 */
package com.gt.fido.uafv1.core;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticatorIdentity {
    private final String aaidKey = "aaid";
    private final String keyIdKey = "keyID";

    private DelimitedPair aaid;
    private KeyId keyId;

    public AuthenticatorIdentity(){
    }

    public AuthenticatorIdentity(String aaid, String keyId) {
        this.aaid = new DelimitedPair(aaid);
        this.keyId = new KeyId(keyId);
    }

    public DelimitedPair getAaid() {
        return aaid;
    }

    /**
     * Both keys are required, and a missing value returns null. If only keyID fails, aaid has
     * already been replaced.
     */
    public AuthenticatorIdentity fromJson(JSONObject jo) {
        try {
            aaid = new DelimitedPair(jo.getString(aaidKey));
            keyId = new KeyId(jo.getString(keyIdKey));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return this;
    }

    /**
     * Both fields must be set. Each value is written through its wrapper type's toString.
     */
    public JSONObject toJson() {
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            jo.put(aaidKey, aaid.toString());
            jo.put(keyIdKey, keyId.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jo;
    }

    public KeyId getKeyId() { return keyId; }
}
