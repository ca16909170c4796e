/*
 * Pairs an AppId header with an optional array of AuthenticatorIdentity entries and maps them to
 * and from the JSON keys "header" and "authenticators". Parsing hands each part to AppId.fromJson
 * and AuthenticatorIdentity.fromJson, and serialising calls their toJson.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticatorSet {
    private final String headerKey = "header";
    private final String authenticatorsKey = "authenticators";

    private AppId header;
    private AuthenticatorIdentity[] authenticators;

    public AuthenticatorSet(){
    }

    public AuthenticatorSet(AppId header, AuthenticatorIdentity[] authenticators) {
        this.header = header;
        this.authenticators = authenticators;
    }

    public AuthenticatorSet fromJson(JSONObject jo) {
        try {
            // The header is required. A missing or non-object value throws, and the method returns
            // null.
            header = new AppId().fromJson(jo.getJSONObject(headerKey));
            JSONArray aIdList = jo.optJSONArray(authenticatorsKey);
            // A missing or empty list leaves the field as it was, so a later toJson omits the key.
            // An entry that fails to parse is stored as null.
            if (aIdList != null && aIdList.length() > 0) {
                authenticators = new AuthenticatorIdentity[aIdList.length()];
                for (int i = 0; i < aIdList.length(); i++) {
                    authenticators[i] = new AuthenticatorIdentity().fromJson(aIdList.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return this;
    }

    public AuthenticatorIdentity[] getAuthenticators() {
        return authenticators;
    }

    public AppId getHeader() {
        return header;
    }

    public JSONObject toJson() {
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            // A null header throws NullPointerException, which escapes this method. toString
            // catches it and returns null.
            jo.put(headerKey, header.toJson());

            if (authenticators != null){
                JSONArray ja = new JSONArray();
                for(AuthenticatorIdentity aId : authenticators){
                    ja.put(aId.toJson());
                }
                jo.put (authenticatorsKey, ja);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jo;
    }

    @Override
    public String toString() {
        String cb = null;
        try {
            cb = toJson().toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return cb;
    }
}
