/*
 * Reads and writes a list of AppKeyIds entries under the JSON key "appRegs", and each entry is
 * handled by AppKeyIds' own fromJson and toJson. Parsing fills this instance and returns it, or
 * returns null on any failure.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppRegistrationList {
    private final String appRegsKey = "appRegs";

    private AppKeyIds[] appRegs;

    public AppRegistrationList(){
    }

    public AppRegistrationList(AppKeyIds[] appRegs) {
        this.appRegs = appRegs;
    }

    public AppRegistrationList fromJson(JSONObject jo){
        // The list is reset first, so a missing or malformed array leaves an empty list in place
        // of any earlier contents.
        appRegs = new AppKeyIds[0];
        try {
            JSONArray ja = jo.getJSONArray(appRegsKey);
            appRegs = new AppKeyIds[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                JSONObject o = ja.getJSONObject(i);
                appRegs[i] = new AppKeyIds().fromJson(o);
                // One entry that fails to parse aborts the whole list, and appRegs is left partly
                // filled with the later slots still null.
                if (appRegs[i] == null) {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return this;
    }

    public AppKeyIds[] getAppRegs() {
        return appRegs;
    }

    public JSONObject toJson(){
        try {
            // If no list was set, as after the no-arg constructor, the loop's null dereference is
            // caught below and toJson returns null.
            JSONArray ja = new JSONArray();
            for(AppKeyIds aappReg : appRegs){
                ja.put(aappReg.toJson());
            }
            return new JSONObject().put(appRegsKey, ja);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
