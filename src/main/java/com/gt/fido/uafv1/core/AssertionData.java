/*
 * Carries the assertion string and its scheme name returned for an authenticate call, and maps
 * them to and from a JSON object with "assertion" and "assertionScheme" members. parse turns raw
 * text into a JSONObject and hands it to fromJson, which fills this instance and returns it. Every
 * failure path returns null instead of throwing.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONException;
import org.json.JSONObject;

//[ASM Response] (for asm_Authenticate)
public class AssertionData {
    private String assertion;
    private final String assertionKey = "assertion";
    private String assertionScheme;
    private final String assertionSchemeKey = "assertionScheme";

    public AssertionData() {
    }

    public AssertionData(String assertion, String assertionScheme) {
        this.assertion = assertion;
        this.assertionScheme = assertionScheme;
    }

    /**
     * A null string returns null before any parsing is tried; malformed JSON is caught and also
     * gives null.
     */
    public AssertionData parse(String data) {
        if (data == null) {
            return null;
        }
        try {
            return fromJson(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both members are required: a missing one, or a null object, makes this return null.
     */
    public AssertionData fromJson(JSONObject object) {
        try {
            assertion = object.getString(assertionKey);
            assertionScheme = object.getString(assertionSchemeKey);
            return this;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAssertion() {
        return assertion;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public JSONObject toJson() {
        try {
            JSONObject result = new JSONObject();
            result.put(assertionKey, assertion);
            result.put(assertionSchemeKey, assertionScheme);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * toJson returns null only after a JSONException; in that case the dereference throws, and
     * this method returns null.
     */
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
