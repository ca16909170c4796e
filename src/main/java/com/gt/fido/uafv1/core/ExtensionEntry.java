/*
 * Holds one extension entry (an id, a data string and a fail_if_unknown flag) and converts it to
 * and from a JSON object with those keys. fromJsonString parses text and hands the object to
 * fromJson.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionEntry {
    private final String idKey = "id";
    private final String dataKey = "data";
    private final String failIfUnknownKey = "fail_if_unknown";


    /**
     * These fields are package-private, so other classes in this package can read and set them
     * directly.
     */
    String id;
    String data;
    boolean failIfUnknown;

    public ExtensionEntry(){
    }

    public ExtensionEntry(String id, String data, boolean failIfUnknown) {
        this.id = id;
        this.data = data;
        this.failIfUnknown = failIfUnknown;
    }

    public ExtensionEntry fromJsonString(String json){
        ExtensionEntry ee = null;
        try {
            JSONObject jo = new JSONObject(json);
            ee = fromJson(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ee;
    }

    /**
     * All three keys are required. On failure this returns null, though id or data may already be
     * overwritten.
     */
    public ExtensionEntry fromJson(JSONObject jo){
        try {
            id = jo.getString(idKey);
            data = jo.getString(dataKey);
            failIfUnknown = jo.getBoolean(failIfUnknownKey);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return this;
    }

    public JSONObject toJson(){
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            // org.json drops a key whose put value is null, so a null id or data is left out of
            // the output.
            jo.put(idKey, id);
            jo.put(dataKey, data);
            jo.put(failIfUnknownKey, failIfUnknown);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jo;
    }

    @Override
    public String toString(){
        String cb = null;
        try {
            cb = toJson().toString();
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        return cb;
    }
}
