/*
 * Describes what the UAF client offers, namely its supported protocol versions, vendor, own
 * version and usable authenticators, as one JSON string. parse fills this instance from text and
 * returns it or null, and toString builds the text from the fields. Each authenticator goes
 * through AuthenticatorInfo's parse and getJSONObject.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UAF DiscoveryData: {"supportedUAFVersions":[..],"clientVendor":"..","clientVersion":{..},
 * "availableAuthenticators":[AuthenticatorInfo,..]}. toString and parse round-trip.
 */
public class DiscoveryData {
    private Version[] supportedUAFVersions;
    private String clientVendor;
    private Version clientVersion;
    private AuthenticatorInfo[] availableAuthenticators;

    public DiscoveryData() {
    }

    public DiscoveryData(Version[] supportedUAFVersions, String clientVendor, Version clientVersion,
                         AuthenticatorInfo[] availableAuthenticators) {
        this.supportedUAFVersions = supportedUAFVersions;
        this.clientVendor = clientVendor;
        this.clientVersion = clientVersion;
        this.availableAuthenticators = availableAuthenticators;
    }

    /**
     * Returns null for bad JSON or a missing key.
     */
    public DiscoveryData parse(String source) {
        try {
            JSONObject jo = new JSONObject(source);
            // All four keys are required: a missing one makes a get call throw JSONException, and
            // the catch returns null with earlier fields left set.
            JSONArray versions = jo.getJSONArray("supportedUAFVersions");
            supportedUAFVersions = new Version[versions.length()];
            for (int i = 0; i < versions.length(); i++) {
                // A version entry that fails to parse stays in the array as null; unlike an
                // authenticator it does not fail the whole parse.
                supportedUAFVersions[i] = new Version().parse(versions.getJSONObject(i));
            }
            clientVendor = jo.getString("clientVendor");
            clientVersion = new Version().parse(jo.getJSONObject("clientVersion"));
            JSONArray authnrs = jo.getJSONArray("availableAuthenticators");
            availableAuthenticators = new AuthenticatorInfo[authnrs.length()];
            for (int i = 0; i < authnrs.length(); i++) {
                availableAuthenticators[i] = new AuthenticatorInfo().parse(authnrs.getJSONObject(i));
                // One unreadable authenticator rejects the whole discovery data.
                if (availableAuthenticators[i] == null) {
                    return null;
                }
            }
            return this;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public AuthenticatorInfo[] getAvailableAuthenticators() {
        return availableAuthenticators;
    }

    @Override
    public String toString() {
        try {
            JSONObject jo = new JSONObject();
            JSONArray versions = new JSONArray();
            // A null array or clientVersion, as after the no-argument constructor, throws
            // NullPointerException and toString returns null.
            for (Version v : supportedUAFVersions) {
                versions.put(v.getJSONObject());
            }
            jo.put("supportedUAFVersions", versions);
            jo.put("clientVendor", clientVendor);
            jo.put("clientVersion", clientVersion.getJSONObject());
            JSONArray authnrs = new JSONArray();
            for (AuthenticatorInfo info : availableAuthenticators) {
                authnrs.put(info.getJSONObject());
            }
            jo.put("availableAuthenticators", authnrs);
            return jo.toString();
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
