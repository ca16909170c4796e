/*
 * Pairs an appID string with a KeyId and converts them to and from a JSON object with the keys
 * "appID" and "keyID". Parsing goes from text through fromJsonString to fromJson. Output goes
 * through toJson, which toString serialises.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyReference {
    private final String appIdKey = "appID";
    private final String keyIdKey = "keyID";

    private String appId;
    private KeyId keyId;

    public KeyReference(){
    }

    public KeyReference(String appId, String keyId) {
        this.appId = appId;
        this.keyId = new KeyId(keyId);
    }

    public KeyReference fromJsonString(String json){
        KeyReference aappReg = null;
        try {
            JSONObject jo = new JSONObject(json);
            aappReg = fromJson(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return aappReg;
    }

    /**
     * Both keys are required. Any exception, not only JSONException, returns null, possibly after
     * appId has already been replaced.
     */
    public KeyReference fromJson(JSONObject jo){
        try {
            appId = jo.getString(appIdKey);
            keyId = new KeyId(jo.getString(keyIdKey));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public JSONObject toJson(){
        JSONObject jo;
        try {
            jo = new JSONObject();
            jo.put(appIdKey, appId);
            // Writes keyId.getValue(). A null keyId throws NullPointerException, which escapes
            // here and makes toString return null. A null appId leaves the "appID" key out, since
            // org.json drops null values.
            jo.put(keyIdKey, keyId.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jo;
    }

    public KeyId getKeyId() {
        return keyId;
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
