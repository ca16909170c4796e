/*
 * Packs a UAF response array and an optional context object into one JSON object, and unpacks it
 * again. The array is stored under uafResponse as its serialized text, not as a nested array, and
 * parse turns that text back into an array. setUAFMessage or parse must supply the array first;
 * until then getJSONObject and toString return null.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendUAFResponse {
    private final String uafResponseKey = "uafResponse";
    private final String contextKey = "context";
    private final String userNameKey = "userName";

    private JSONArray uafResponse;
    private JSONObject context;

    public SendUAFResponse() {

    }

    public JSONObject getContext() {
        return context;
    }

    public JSONObject getJSONObject() {
        if (uafResponse == null) {
            return null;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put(uafResponseKey, uafResponse.toString());

            if (context != null) {
                obj.put(contextKey, context);
            }

            return obj;
        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }
    }

    public JSONArray getUafResponse() {
        return uafResponse;
    }

    public SendUAFResponse parse(String source) {
        try {
            return parse(new JSONObject(source));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public SendUAFResponse parse(JSONObject obj) {
        try {
            // Text that is not a valid JSON array makes the JSONArray constructor throw, so parse
            // returns null with uafResponse and context left as before.
            String v = obj.getString(uafResponseKey);
            uafResponse = new JSONArray(v);
            if (obj.has(contextKey)) {
                context = obj.getJSONObject(contextKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return this;
    }

    public SendUAFResponse setContext(JSONObject json) {
        this.context = json;

        return this;
    }

    /**
     * Returns null instead of this when msg or its array is null, so a chained call on the result
     * fails; uafResponse is then unchanged.
     */
    public SendUAFResponse setUAFMessage(UAFMessage msg) {
        try {
            if (msg == null || msg.getUAFObjArray() == null)
                throw new NullPointerException("Response UAFMessage is null!");

            uafResponse = msg.getUAFObjArray();
        } catch (NullPointerException e) {
            e.printStackTrace();

            return null;
        }

        return this;
    }

    /**
     * Replaces any existing context with a new object that holds only userName.
     */
    public SendUAFResponse setUserName(String username) {
        try {
            this.context = new JSONObject();
            this.context.put(userNameKey, username);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    @Override
    public String toString() {
        try {
            // getJSONObject returns null when no array is set; the NullPointerException that
            // follows is caught and null is returned.
            return Base64Utils.unescapeSlashes(getJSONObject().toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

}
