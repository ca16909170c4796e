/*
 * Record of one registration (user name, AAID, key ID, ASM component string and authenticator
 * index) converted to and from a flat JSON object. Every field is optional: getJSONObject writes
 * only the non-null ones, and parse reads whichever keys are present into this same instance.
 */
package com.gt.fido.uafv1.client;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredInfo {
    private String userName;
    private String aaid;
    private String keyID;
    private String asmComponent;
    private Integer authenticatorIndex;
    /**
     * The key names are set once in the constructor and shared by getJSONObject and parse, so
     * writing and reading use identical keys.
     */
    private final String userNameKey;
    private final String aaidKey;
    private final String keyIdKey;
    private final String asmComponentKey;
    private final String authenticatorIndexKey;

    public RegisteredInfo() {
        userNameKey = "userName";
        aaidKey = "aaid";
        keyIdKey = "keyID";
        asmComponentKey = "asmComponent";
        authenticatorIndexKey = "authenticatorIndex";
    }

    public String getAaid() {
        return aaid;
    }

    public String getAsmComponent() {
        return asmComponent;
    }

    public Integer getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    /**
     * Returns null only if a put fails with JSONException. An all-null record gives an empty
     * object.
     */
    public JSONObject getJSONObject() {
        try {
            JSONObject J = new JSONObject();
            if (userName != null)
                J.put(userNameKey, userName);

            if (aaid != null)
                J.put(aaidKey, aaid);

            if (keyID != null)
                J.put(keyIdKey, keyID);

            if (asmComponent != null)
                J.put(asmComponentKey, asmComponent);

            if (authenticatorIndex != null)
                J.put(authenticatorIndexKey, authenticatorIndex);

            return J;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getKeyID() {
        return keyID;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns null for null or malformed JSON; otherwise fills this instance and returns it.
     */
    public RegisteredInfo parse(String json) {
        if (json == null)
            return null;
        try {
            return  parse(new JSONObject(json));
        } catch (JSONException|NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every string field is overwritten, becoming null when its key is absent. authenticatorIndex
     * is left untouched when its key is missing, so a reused instance keeps its old index. A
     * present but non-numeric index becomes 0 through optInt.
     */
    public RegisteredInfo parse(JSONObject J) {
        if (J == null)
            return  null;

        userName = J.optString(userNameKey, null);
        aaid = J.optString(aaidKey, null);
        keyID = J.optString(keyIdKey, null);
        asmComponent = J.optString(asmComponentKey, null);
        if (J.has(authenticatorIndexKey))
            authenticatorIndex = J.optInt(authenticatorIndexKey);

        return this;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setAsmComponent(String asmComponent) {
        this.asmComponent = asmComponent;
    }

    public void setAuthenticatorIndex(Integer authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * If getJSONObject returned null, the NullPointerException is caught and null is returned
     * instead of text.
     */
    @Override
    public String toString() {
        try {
            return getJSONObject().toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
