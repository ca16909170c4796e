/*
 * Wraps an array of AuthenticatorInfo under the JSON key "Authenticators", with a capital A.
 * fromJsonString parses text and delegates to fromJson, which builds each element through
 * AuthenticatorInfo.parse. toJson and toString go the other way, using each element's
 * getJSONObject.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticatorInfoList {
    private final String authenticatorsKey = "Authenticators";

    private AuthenticatorInfo[] authenticators;

    public AuthenticatorInfoList() {
    }

    public AuthenticatorInfoList(AuthenticatorInfo[] authenticators) {
        this.authenticators = authenticators;
    }

    /**
     * Returns null for null input, for malformed JSON, or when fromJson fails.
     */
    public AuthenticatorInfoList fromJsonString(String json){
        if (json == null) {
            return null;
        }
        AuthenticatorInfoList ail = null;
        try {
            JSONObject jo = new JSONObject(json);
            ail = fromJson(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ail;
    }

    public AuthenticatorInfoList fromJson(JSONObject jo) {
        try {
            JSONArray ja = jo.getJSONArray(authenticatorsKey);
            // An empty array leaves authenticators unchanged, which is null on a fresh instance,
            // so a later toJson has nothing to iterate.
            if (ja != null && ja.length() > 0) {
                authenticators = new AuthenticatorInfo[ja.length()];
                for (int i = 0; i < ja.length(); i++) {
                    authenticators[i] = new AuthenticatorInfo().parse(ja.getJSONObject(i));
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        return this;
    }

    public AuthenticatorInfo[] getAuthenticators() {
        return authenticators;
    }

    public JSONObject toJson() {
        JSONObject jo;
        try {
            JSONArray ja = new JSONArray();
            // A null authenticators array throws NullPointerException here. This method does not
            // catch it, but toString does.
            for (AuthenticatorInfo ai : this.authenticators) {
                ja.put(ai.getJSONObject());
            }
            jo = new JSONObject();
            jo.put(authenticatorsKey, ja);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jo;
    }

    @Override
    public String toString() {
        // Returns null when toJson yields null or throws NullPointerException.
        String s = null;
        try {
            s = toJson().toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return s;
    }
}
