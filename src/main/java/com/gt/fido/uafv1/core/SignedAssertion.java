/*
 * A signed assertion as carried in an authentication response: scheme, assertion string and an
 * optional list of extension entries. It follows the same parse, fromJson and toJson pattern as
 * AuthenticatorAssertion, without the display characteristics. The extension list stays null until
 * an entry is added or read from a non-empty "exts" array. toJson refuses to serialize until both
 * required strings are set.
 */
package com.gt.fido.uafv1.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignedAssertion {
    private String assertionScheme;
    private final String assertionSchemeKey = "assertionScheme";
    private String assertion;
    private final String assertionKey = "assertion";
    private ArrayList<ExtensionEntry> exts;
    private final String extsKey = "exts";

    public SignedAssertion() {
    }

    public SignedAssertion(String assertionScheme, String assertion) {
        this.assertionScheme = assertionScheme;
        this.assertion = assertion;
    }

    /**
     * Null entries are skipped, so the list is created only for a real entry and is not empty once
     * it exists.
     */
    public SignedAssertion addExt(ExtensionEntry ext) {
        if (ext == null) {
            return this;
        }
        if (exts == null) {
            exts = new ArrayList<>();
        }
        exts.add(ext);
        return this;
    }

    public SignedAssertion parse(String info) {
        try {
            return fromJson(new JSONObject(info));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The required members come through getString, which throws when one is missing, caught below.
     * "exts" is optional, and a missing or empty array leaves exts as it was.
     */
    public SignedAssertion fromJson(JSONObject jo) {
        try {
            assertionScheme = jo.getString(assertionSchemeKey);
            assertion = jo.getString(assertionKey);
            JSONArray extsJson = jo.optJSONArray(extsKey);
            if (extsJson != null && extsJson.length() > 0) {
                exts = new ArrayList<>();
                for (int i = 0; i < extsJson.length(); i++) {
                    ExtensionEntry el = new ExtensionEntry().fromJson(extsJson.getJSONObject(i));
                    exts.add(el);
                }
            }
            return this;
        } catch (JSONException e) {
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

    /**
     * Returns the internal list itself, or null when no entry was added or parsed.
     */
    public ArrayList<ExtensionEntry> getExts() {
        return exts;
    }

    public JSONObject toJson() {
        try {
            // For example, an instance from the no-argument constructor returns null here until
            // fromJson succeeds.
            if (assertionScheme == null || assertion == null) {
                return null;
            }
            JSONObject result = new JSONObject();
            result.put(assertionSchemeKey, assertionScheme);
            result.put(assertionKey, assertion);
            if (exts != null) {
                JSONArray extsJson = new JSONArray();
                for (ExtensionEntry el : exts) {
                    extsJson.put(el.toJson());
                }
                result.put(extsKey, extsJson);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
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
