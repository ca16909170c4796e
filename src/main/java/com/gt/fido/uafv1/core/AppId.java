/*
 * Holds the header every UAF message carries and converts it to and from org.json objects.
 * fromJson fills the fields in place and returns this, or null on any failure, leaving fields set
 * before the failure on the instance, so callers must use the returned value. toJson and toString
 * return null when upv or op is unset.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UAF operation header:
 * {"upv":{"major":1,"minor":0},"op":"Reg|Auth|Dereg","appID":"...","serverData":"...","exts":[...]}
 * appID and serverData are optional; a missing appID stays null, an empty one stays "".
 */
public class AppId {
    private final String upvKey = "upv";
    private final String opKey = "op";
    private final String appIdKey = "appID";
    private final String serverDataKey = "serverData";
    private final String extsKey = "exts";

    private Version version;
    private Operation operation;
    private String appId;
    private String serverData;
    private ExtensionEntry[] exts;

    public AppId() {
    }

    /**
     * upv and op are required; an unknown op name or a bad version returns null.
     */
    public AppId fromJson(JSONObject jo) {
        try {
            // Version.parse reports a bad version as null, which is turned into an exception so
            // the one catch returns null.
            version = new Version().parse(jo.getJSONObject(upvKey));
            if (version == null) {
                throw new FidoException("invalid upv");
            }
            // valueOf throws for any name not spelled exactly as a constant, such as "reg", and
            // the catch turns that into null.
            operation = Operation.valueOf(jo.getString(opKey));
            appId = jo.optString(appIdKey, null);
            serverData = jo.optString(serverDataKey, null);
            JSONArray extsJson = jo.optJSONArray(extsKey);
            // Without an exts array the field keeps whatever it held before.
            if (extsJson != null) {
                exts = new ExtensionEntry[extsJson.length()];
                for (int i = 0; i < extsJson.length(); i++) {
                    exts[i] = new ExtensionEntry().fromJson(extsJson.getJSONObject(i));
                }
            }
            return this;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put(upvKey, version.getJSONObject());
            jo.put(opKey, operation.name());
            // Android's JSONObject.put removes the key for a null value, so a missing appID or
            // serverData is left out rather than written as null.
            jo.put(appIdKey, appId);
            jo.put(serverDataKey, serverData);
            if (exts != null) {
                JSONArray extsJson = new JSONArray();
                for (ExtensionEntry el : exts) {
                    extsJson.put(el.toJson());
                }
                jo.put(extsKey, extsJson);
            }
            return jo;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAppId() {
        return appId;
    }

    public Operation getOperation() {
        return operation;
    }

    public Version getVersion() {
        return version;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
