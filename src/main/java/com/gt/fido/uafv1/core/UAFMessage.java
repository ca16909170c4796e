/*
 * Carries a UAF protocol message, which is the text of a JSON array, and optional additional data,
 * which is the text of a JSON object. It keeps both the raw strings and their parsed forms. It is
 * filled either by the two-string constructor or by parse, which reads uafProtocolMessage and
 * additionalData from a wrapper object. The header and operation come from the first array
 * element, and the typed additional-data getters fall back to defaults when no usable object
 * exists. getJSONObject builds or reuses the wrapper, and toString renders it.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Message that generated from Stack
public class UAFMessage {

    private final String protocolMessageKey = "uafProtocolMessage";
    private final String additionalDataKey = "additionalData";
    private final String headerKey = "header";

    private String uafProtocolMessage;
    private String additionalData;

    /**
     * Parsed form of uafProtocolMessage; stays null if that text was not a JSON array when the
     * constructor ran.
     */
    private JSONArray uafObjArray;
    private JSONObject additionalObject;

    /**
     * Cached wrapper object: parse stores its input here, and getJSONObject fills it on its first
     * build.
     */
    private JSONObject jsonObject;

    public UAFMessage() {

    }

    public UAFMessage(String msg, String addData) {
        uafProtocolMessage = msg;
        additionalData = addData;
        jsonObject = null;

        try {
            uafObjArray = new JSONArray(uafProtocolMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses additionalData on first use. If the text is not a valid object, the result stays null
     * and parsing is tried again on each later call.
     */
    public JSONObject getAddObject() {
        // parse additionalData
        if (additionalObject == null && additionalData != null) {
            try {
                additionalObject = new JSONObject(additionalData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return additionalObject;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public boolean getBooleanAdditional(String key, boolean defaultVal) {
        return getAddObject() == null ? defaultVal : getAddObject()
                .optBoolean(key, defaultVal);
    }

    /**
     * Reads header from element 0; a missing array, an empty array or an absent header gives null.
     */
    public AppId getHeader() {
        try {
            JSONObject obj = uafObjArray.getJSONObject(0).getJSONObject(headerKey);
            return new AppId().fromJson(obj);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getIntAdditional(String key, int defaultVal) {
        return getAddObject() == null ? defaultVal : getAddObject().optInt(
                key, defaultVal);
    }

    /**
     * Returns the cached wrapper when present; otherwise builds one from the strings and caches
     * it. With no protocol message, or an empty one, it returns null and caches nothing.
     */
    public JSONObject getJSONObject() {
        try {
            JSONObject obj = null;

            if (jsonObject != null) {
                obj = jsonObject;
            } else if (uafProtocolMessage != null
                    && !uafProtocolMessage.isEmpty()) {
                obj = new JSONObject();
                obj.put(protocolMessageKey, uafProtocolMessage);
                if (additionalData != null) {
                    obj.put(additionalDataKey, additionalData);
                }

                jsonObject = obj;
            }

            return obj;
        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }
    }

    public Operation getOp() {
        try {
            return getHeader().getOperation();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getStringAdditional(String key) {
        if (getAddObject() == null) {
            return null;
        }

        // optString gives an empty string for a missing key, so both missing and empty values are
        // returned as null.
        String value = getAddObject().optString(key);
        return value.isEmpty() ? null : value;
    }

    public JSONArray getUAFObjArray() {
        return uafObjArray;
    }

    public JSONObject getUAFObject() {
        return getUAFObject(0);
    }

    /**
     * An index out of range, a non-object element or an unset array gives null.
     */
    public JSONObject getUAFObject(int index) {
        JSONObject job = null;

        try {
            job = uafObjArray.getJSONObject(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return job;
    }

    public String getUafProtocolMessage() {
        return uafProtocolMessage;
    }

    public UAFMessage parse(String source) {
        try {
            return parse(new JSONObject(source));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public UAFMessage parse(JSONObject obj) {
        try {
            uafProtocolMessage = obj.getString(protocolMessageKey);
            // The protocol message must be array text; otherwise this throws and parse returns
            // null.
            uafObjArray = new JSONArray(uafProtocolMessage);

            // A missing additionalData stays null. Text that is not a JSON object only leaves
            // additionalObject null and does not fail the parse.
            additionalData = obj.optString(additionalDataKey, null);
            // parse additionalData object
            if (additionalData != null) {
                try {
                    additionalObject = new JSONObject(additionalData);
                } catch (JSONException e) {
                    e.printStackTrace();

                    additionalObject = null;
                }
            }

            jsonObject = obj;

            return this;
        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }
    }

    @Override
    public String toString() {
        try {
            return Base64Utils.unescapeSlashes(getJSONObject().toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }
}
