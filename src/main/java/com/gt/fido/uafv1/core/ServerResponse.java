/*
 * Models a server reply as an integer statusCode plus an optional description object, and converts
 * it to and from JSON. The description may carry a result array of per-authenticator entries.
 * getExtraInfo parses each entry into an AuthnrInfo, and setExtraInfo replaces the whole
 * description with a new object holding just that array. parse needs statusCode as an integer and
 * takes description only when it is an object.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//response from Server
public class ServerResponse {
    /**
     * Public key names for the result array and its entry fields, matching the keys AuthnrInfo
     * uses.
     */
    public static final String JK_result = "result",
            JK_aaid = "aaid", JK_keyID = "keyID", JK_userName = "userName";

    private final String statusCodeKey = "statusCode";
    private final String descriptionKey = "description";
    private final String additionalTokensKey = "additionalTokens";
    private final String locationKey = "location";
    private final String postDataKey = "postData";
    private final String newUAFRequestKey = "newUAFRequest";

    private int statusCode;
    private JSONObject description;

    public JSONObject getDescription() {
        return description;
    }

    /**
     * Returns null when description or its result array is absent. An entry that is not an object
     * throws and ends the loop, leaving later slots null: with three results whose second is a
     * string, slots 1 and 2 stay null. An object that AuthnrInfo cannot parse also yields a null
     * slot.
     */
    public AuthnrInfo[] getExtraInfo() {
        AuthnrInfo[] extras = null;
        try {
            if (description != null && description.has(JK_result)) {
                JSONArray results = description.getJSONArray(JK_result);
                extras = new AuthnrInfo[results.length()];

                for (int i = 0; i < extras.length; i++) {
                    extras[i] = new AuthnrInfo()
                            .parse(results.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extras;
    }

    /**
     * statusCode is always written and description only when set, so a default instance renders as
     * {"statusCode":0}.
     */
    public JSONObject getJSONObject() {
        try {
            JSONObject crl = new JSONObject();
            crl.put(statusCodeKey, statusCode);
            if (description != null) {
                crl.put(descriptionKey, description);
            }
            return crl;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public ServerResponse parse(String source) {
        try {
            JSONObject obj = new JSONObject(source);
            statusCode = obj.getInt(statusCodeKey);
            // optJSONObject gives null for a missing or non-object description instead of
            // throwing.
            description = obj.optJSONObject(descriptionKey);
            return this;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setDescription(JSONObject description) {
        this.description = description;
    }

    /**
     * A null infos array throws inside the loop and is caught, leaving description as it was.
     */
    public ServerResponse setExtraInfo(AuthnrInfo infos[]) {
        try {
            JSONArray array = new JSONArray();
            for (AuthnrInfo info : infos) {
                array.put(info.getJSONObject());
            }

            this.description = new JSONObject();
            this.description.put(JK_result, array);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        try {
            return getJSONObject().toString();
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * One authenticator's result, read and written under fixed keys.
     */
    public static class AuthnrInfo {
        private final String aaidKey = "aaid";
        private final String keyIDKey = "keyID";
        private final String userNameKey = "userName";
        private final String resultDescKey = "resultDesc";
        private final String resultCodeKey = "resultCode";

        public String aaid;
        public String keyID;
        public String userName;
        public String resultDesc;
        public int resultCode;

        public AuthnrInfo() {

        }

        public AuthnrInfo(String aaid, String keyID, String userName,
                          String resultDesc, int resultCode) {
            this.aaid = aaid;
            this.keyID = keyID;
            this.userName = userName;
            this.resultDesc = resultDesc;
            this.resultCode = resultCode;
        }

        public JSONObject getJSONObject() {
            JSONObject info = null;
            try {
                info = new JSONObject();
                // A null aaid throws here and the method returns null; other null fields are left
                // out, since put with a null value removes the key.
                info.put(aaidKey, aaid.toString());
                info.put(keyIDKey, keyID);
                info.put(userNameKey, userName);
                info.put(resultDescKey, resultDesc);
                info.put(resultCodeKey, resultCode);
            } catch (Exception e) {
                e.printStackTrace();
                info = null;
            }
            return info;
        }

        public AuthnrInfo parse(JSONObject obj) {
            if (obj == null)
                return null;
            try {
                aaid = obj.getString(aaidKey);
                keyID = obj.getString(keyIDKey);

                // Prefers the key userName and falls back to username when it is absent; if
                // neither exists, getString throws and parse returns null.
                String username = userNameKey;
                if (!obj.has(username)) {
                    username = username.toLowerCase();
                }
                userName = obj.getString(username);

                // All five fields are required; a missing one makes parse return null, with the
                // fields read before it already overwritten.
                resultDesc = obj.getString(resultDescKey);
                resultCode = obj.getInt(resultCodeKey);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return this;
        }
    }
}
