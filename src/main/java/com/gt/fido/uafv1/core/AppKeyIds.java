/*
 * Holds an app identifier and its key IDs, and converts them to and from a JSON object with
 * "appID" and "keyIDs" members. Each key ID string is wrapped in a KeyId when the object is built
 * or parsed. toJson writes each one back through KeyId.toString, while getKeyIdStrings reads
 * KeyId.getValue. Parsing fills this instance in place and returns it, or returns null on failure.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyIds {
    private String appId;
    private final String appIdKey = "appID";
    private KeyId[] keyIds;
    private final String keyIdsKey = "keyIDs";

    public AppKeyIds() {
    }

    /**
     * keyIds must not be null, because its length sizes the array; an empty array gives zero key
     * IDs.
     */
    public AppKeyIds(String appId, String[] keyIds) {
        this.appId = appId;
        this.keyIds = new KeyId[keyIds.length];
        for (int i = 0; i < keyIds.length; i++) {
            this.keyIds[i] = new KeyId(keyIds[i]);
        }
    }

    /**
     * Overwrites appId and keyIds on this instance. A missing member or a non-string element
     * throws JSONException, which is caught here so the caller gets null, and appId may already
     * have been replaced by then.
     */
    public AppKeyIds fromJson(JSONObject jo) {
        try {
            appId = jo.getString(appIdKey);
            JSONArray keyIdsJson = jo.getJSONArray(keyIdsKey);
            this.keyIds = new KeyId[keyIdsJson.length()];
            for (int i = 0; i < keyIdsJson.length(); i++) {
                keyIds[i] = new KeyId(keyIdsJson.getString(i));
            }
            return this;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAppId() {
        return appId;
    }

    /**
     * If keyIds is null the loop throws, and the broad catch turns that into a null result.
     */
    public JSONObject toJson() {
        try {
            JSONObject result = new JSONObject();
            result.put(appIdKey, this.appId);
            JSONArray keyIdsJson = new JSONArray();
            for (KeyId el : this.keyIds) {
                keyIdsJson.put(el.toString());
            }
            result.put(keyIdsKey, keyIdsJson);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gives an empty array rather than null when no key IDs are set, so callers can loop without a
     * null check.
     */
    public String[] getKeyIdStrings() {
        if (keyIds == null) {
            return new String[0]; //return empty array
        }
        String[] keyIdStrings = new String[keyIds.length];
        for (int i = 0; i < keyIds.length; i++) {
            keyIdStrings[i] = keyIds[i].getValue();
        }
        return keyIdStrings;
    }

    public KeyId[] getKeyIds() {
        return keyIds;
    }
}
