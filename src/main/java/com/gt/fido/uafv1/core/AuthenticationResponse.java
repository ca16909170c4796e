/*
 * Builds and reads an authentication response made of a header, an fcParams string and a list of
 * signed assertions. Assertions are added through the constructor and addAssertion, or read in by
 * fromJson. toEncodedJson wraps the toJson object in a one-element JSON array and passes the text
 * through Base64Utils.unescapeSlashes. A null from toJson, including one caused by a null
 * assertion in the list, comes out of toEncodedJson as null.
 */
package com.gt.fido.uafv1.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationResponse {
    private AppId header;
    private final String headerKey = "header";
    private String fcParams;
    private final String fcParamsKey = "fcParams";
    private ArrayList<SignedAssertion> assertions;
    private final String assertionsKey = "assertions";

    public AuthenticationResponse() {
    }

    /**
     * Starts the list with one entry. addAssertion depends on this list existing, so call it only
     * after this constructor or after a successful fromJson.
     */
    public AuthenticationResponse(AppId header, String fcParams, SignedAssertion assertion) {
        this.header = header;
        this.fcParams = fcParams;
        assertions = new ArrayList<>();
        assertions.add(assertion);
    }

    public AuthenticationResponse addAssertion(SignedAssertion assertion) {
        assertions.add(assertion);
        return this;
    }

    public AuthenticationResponse parse(String info) {
        try {
            return fromJson(new JSONObject(info));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The header's operation is not checked here; only a header that fails to parse gives null.
     */
    public AuthenticationResponse fromJson(JSONObject jo) {
        try {
            header = new AppId().fromJson(jo.getJSONObject(headerKey));
            if (header == null) {
                return null;
            }
            fcParams = jo.getString(fcParamsKey);
            assertions = new ArrayList<>();
            // getJSONArray throws when "assertions" is absent, so the array is required; an empty
            // array yields an empty list.
            JSONArray assertionsJson = jo.getJSONArray(assertionsKey);
            if (assertionsJson != null && assertionsJson.length() > 0) {
                for (int i = 0; i < assertionsJson.length(); i++) {
                    // An assertion that fails to parse comes back as null and is still added, and
                    // toJson then returns null for the whole response.
                    SignedAssertion el = new SignedAssertion().fromJson(assertionsJson.getJSONObject(i));
                    assertions.add(el);
                }
            }
            return this;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList<SignedAssertion> getAssertions() {
        return assertions;
    }

    public String getFcParams() {
        return fcParams;
    }

    public AppId getHeader() {
        return header;
    }

    public JSONObject toJson() {
        try {
            if (header == null || fcParams == null || assertions == null) {
                return null;
            }
            JSONObject result = new JSONObject();
            result.put(headerKey, header.toJson());
            result.put(fcParamsKey, fcParams);
            JSONArray assertionJson = new JSONArray();
            for (SignedAssertion el : assertions) {
                if (el == null) {
                    return null;
                }
                assertionJson.put(el.toJson());
            }
            result.put(assertionsKey, assertionJson);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The hand-thrown NullPointerException sends a null toJson result into the same catch that
     * prints the trace and returns null.
     */
    public String toEncodedJson() {
        try {
            JSONObject json = toJson();
            if (json == null) {
                throw new NullPointerException();
            }
            JSONArray response = new JSONArray();
            response.put(json);
            // For example, an object {"fcParams":"x"} becomes the text [{"fcParams":"x"}] before
            // slashes are unescaped.
            String string = response.toString();
            return Base64Utils.unescapeSlashes(string);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
