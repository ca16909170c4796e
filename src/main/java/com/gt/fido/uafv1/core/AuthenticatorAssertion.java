/*
 * Represents an authenticator's assertion: the assertion string and its scheme, plus optional
 * lists of PNG display characteristics and extension entries. Both lists start null and are
 * created on first use, either by the add methods or by fromJson when the JSON carries a non-empty
 * array. toJson writes a list member only when that list is non-null. So an assertion with no
 * optional data serializes to just the two required members.
 */
package com.gt.fido.uafv1.core;

import java.util.ArrayList;

import com.gt.fido.uafv1.core.display.TcDisplayPngCharacteristic;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticatorAssertion {
    private String assertionScheme;
    private final String assertionSchemeKey = "assertionScheme";
    private String assertion;
    private final String assertionKey = "assertion";
    private ArrayList<TcDisplayPngCharacteristic> tcDisplayPngCharacteristics;
    private final String tcDisplayPngKey = "tcDisplayPNGCharacteristics";
    private ArrayList<ExtensionEntry> exts;
    private final String extsKey = "exts";

    public AuthenticatorAssertion() {
    }

    public AuthenticatorAssertion(String assertionScheme, String assertion) {
        this.assertionScheme = assertionScheme;
        this.assertion = assertion;
    }

    /**
     * A null argument is ignored and leaves the list untouched, so the list stays null if nothing
     * real was added; returns this for chaining.
     */
    public AuthenticatorAssertion addTcDisplayPng(TcDisplayPngCharacteristic tcDisplayPng) {
        if (tcDisplayPng == null) {
            return this;
        }
        if (tcDisplayPngCharacteristics == null) {
            tcDisplayPngCharacteristics = new ArrayList<>();
        }
        tcDisplayPngCharacteristics.add(tcDisplayPng);
        return this;
    }

    /**
     * Same lazy creation as addTcDisplayPng; for example, addExt(null) on a fresh instance still
     * leaves getExts returning null.
     */
    public AuthenticatorAssertion addExt(ExtensionEntry ext) {
        if (ext == null) {
            return this;
        }
        if (exts == null) {
            exts = new ArrayList<>();
        }
        exts.add(ext);
        return this;
    }

    public AuthenticatorAssertion parse(String info) {
        try {
            return fromJson(new JSONObject(info));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * assertionScheme and assertion are required through getString, while both arrays are optional
     * through optJSONArray; an empty array is treated like an absent one.
     */
    public AuthenticatorAssertion fromJson(JSONObject jo) {
        try {
            assertionScheme = jo.getString(assertionSchemeKey);
            assertion = jo.getString(assertionKey);
            JSONArray tcDisplayPngCharacteristicsJson = jo.optJSONArray(tcDisplayPngKey);
            if (tcDisplayPngCharacteristicsJson != null && tcDisplayPngCharacteristicsJson.length() > 0) {
                // A fresh list replaces any list this instance already held, so earlier additions
                // are dropped rather than merged.
                tcDisplayPngCharacteristics = new ArrayList<>();
                for (int i = 0; i < tcDisplayPngCharacteristicsJson.length(); i++) {
                    TcDisplayPngCharacteristic el = new TcDisplayPngCharacteristic().fromJson(tcDisplayPngCharacteristicsJson.getJSONObject(i));
                    tcDisplayPngCharacteristics.add(el);
                }
            }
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

    public ArrayList<ExtensionEntry> getExts() {
        return exts;
    }

    public JSONObject toJson() {
        try {
            // Both required fields must be set; otherwise null is returned, and toString then also
            // yields null.
            if (assertionScheme == null || assertion == null) {
                return null;
            }
            JSONObject result = new JSONObject();
            result.put(assertionSchemeKey, assertionScheme);
            result.put(assertionKey, assertion);
            // Within this class a list is created only when an element is added, so a non-null
            // list normally carries at least one entry here.
            if (tcDisplayPngCharacteristics != null) {
                JSONArray tcDisplayPngJson = new JSONArray();
                for (TcDisplayPngCharacteristic el : tcDisplayPngCharacteristics) {
                    tcDisplayPngJson.put(el.toJson());
                }
                result.put(tcDisplayPngKey, tcDisplayPngJson);
            }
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

    /**
     * Returns the internal list itself, so changes the caller makes show up in later toJson
     * output; null when nothing was added.
     */
    public ArrayList<TcDisplayPngCharacteristic> getTcDisplayPngCharacteristics() {
        return tcDisplayPngCharacteristics;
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
