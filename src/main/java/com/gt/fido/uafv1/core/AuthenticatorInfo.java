/*
 * Carries one authenticator's description, as DiscoveryData lists it, converting between org.json
 * and public fields. parse fills this instance and returns it, or null when a required key is
 * missing or malformed; optional keys fall back to 0, false or null. getJSONObject writes it back,
 * leaving out arrays that are null, and PolicyChecker reads the public fields directly to test
 * each MatchCriteria.
 */
package com.gt.fido.uafv1.core;

import com.gt.fido.uafv1.core.display.TcDisplayPngCharacteristic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ASM AuthenticatorInfo (GetInfo response entry). Keys are the field names.
 */
public class AuthenticatorInfo {
    public int authenticatorIndex;
    public Version[] asmVersions;
    public boolean isUserEnrolled;
    public boolean hasSettings;
    public DelimitedPair aaid;
    public String assertionScheme;
    public int authenticationAlgorithm;
    /**
     * Values are narrowed to short by parse and masked back to 0..65535 by getJSONObject, so 40000
     * is held as -25536 and written again as 40000.
     */
    public short[] attestationTypes;
    /**
     * userVerification, keyProtection, matcherProtection, attachmentHint and tcDisplay are bit
     * fields; PolicyChecker accepts one when it shares any set bit with the criteria's value.
     */
    public long userVerification;
    public int keyProtection;
    public int matcherProtection;
    public long attachmentHint;
    public boolean isSecondFactorOnly;
    public boolean isRoamingAuthenticator;
    public String[] supportedExtensionIDs;
    public int tcDisplay;
    public String tcDisplayContentType;
    public TcDisplayPngCharacteristic[] tcDisplayPNGCharacteristics;
    public String title;
    public String description;
    public String icon;

    public AuthenticatorInfo() {
    }

    /**
     * authenticatorIndex and aaid are required; a missing one returns null.
     */
    public AuthenticatorInfo parse(JSONObject jo) {
        try {
            authenticatorIndex = jo.getInt("authenticatorIndex");
            // A missing authenticatorIndex or aaid makes getInt or getString throw JSONException,
            // which the catch turns into null; fields read before that stay set.
            aaid = new DelimitedPair(jo.getString("aaid"));
            JSONArray versions = jo.optJSONArray("asmVersions");
            if (versions != null) {
                asmVersions = new Version[versions.length()];
                for (int i = 0; i < asmVersions.length; i++) {
                    // An entry that Version.parse rejects is stored as null and does not fail the
                    // whole parse.
                    asmVersions[i] = new Version().parse(versions.getJSONObject(i));
                }
            }
            isUserEnrolled = jo.optBoolean("isUserEnrolled");
            hasSettings = jo.optBoolean("hasSettings");
            // The null fallback keeps a missing key as null instead of an empty string.
            assertionScheme = jo.optString("assertionScheme", null);
            authenticationAlgorithm = jo.optInt("authenticationAlgorithm");
            JSONArray types = jo.optJSONArray("attestationTypes");
            if (types != null) {
                attestationTypes = new short[types.length()];
                for (int i = 0; i < attestationTypes.length; i++) {
                    attestationTypes[i] = (short) types.getInt(i);
                }
            }
            // A missing bit field reads as 0 and so fails any criteria that sets that field.
            userVerification = jo.optLong("userVerification");
            keyProtection = jo.optInt("keyProtection");
            matcherProtection = jo.optInt("matcherProtection");
            attachmentHint = jo.optLong("attachmentHint");
            isSecondFactorOnly = jo.optBoolean("isSecondFactorOnly");
            isRoamingAuthenticator = jo.optBoolean("isRoamingAuthenticator");
            JSONArray exts = jo.optJSONArray("supportedExtensionIDs");
            if (exts != null) {
                supportedExtensionIDs = new String[exts.length()];
                for (int i = 0; i < supportedExtensionIDs.length; i++) {
                    supportedExtensionIDs[i] = exts.getString(i);
                }
            }
            tcDisplay = jo.optInt("tcDisplay");
            tcDisplayContentType = jo.optString("tcDisplayContentType", null);
            JSONArray pngs = jo.optJSONArray("tcDisplayPNGCharacteristics");
            if (pngs != null) {
                tcDisplayPNGCharacteristics = new TcDisplayPngCharacteristic[pngs.length()];
                for (int i = 0; i < pngs.length(); i++) {
                    tcDisplayPNGCharacteristics[i] = new TcDisplayPngCharacteristic().fromJson(pngs.getJSONObject(i));
                }
            }
            title = jo.optString("title", null);
            description = jo.optString("description", null);
            icon = jo.optString("icon", null);
            return this;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject getJSONObject() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("authenticatorIndex", authenticatorIndex);
            if (asmVersions != null) {
                JSONArray versions = new JSONArray();
                for (Version v : asmVersions) {
                    versions.put(v.getJSONObject());
                }
                jo.put("asmVersions", versions);
            }
            jo.put("isUserEnrolled", isUserEnrolled);
            jo.put("hasSettings", hasSettings);
            // Android's JSONObject.put drops the key for a null value, so a null aaid,
            // assertionScheme, tcDisplayContentType, title, description or icon is left out of the
            // output.
            jo.put("aaid", aaid == null ? null : aaid.toString());
            jo.put("assertionScheme", assertionScheme);
            jo.put("authenticationAlgorithm", authenticationAlgorithm);
            if (attestationTypes != null) {
                JSONArray types = new JSONArray();
                for (short t : attestationTypes) {
                    // Masking restores the unsigned value that parse narrowed into a short.
                    types.put(t & 0xFFFF);
                }
                jo.put("attestationTypes", types);
            }
            jo.put("userVerification", userVerification);
            jo.put("keyProtection", keyProtection);
            jo.put("matcherProtection", matcherProtection);
            jo.put("attachmentHint", attachmentHint);
            jo.put("isSecondFactorOnly", isSecondFactorOnly);
            jo.put("isRoamingAuthenticator", isRoamingAuthenticator);
            if (supportedExtensionIDs != null) {
                jo.put("supportedExtensionIDs", new JSONArray(supportedExtensionIDs));
            }
            jo.put("tcDisplay", tcDisplay);
            jo.put("tcDisplayContentType", tcDisplayContentType);
            if (tcDisplayPNGCharacteristics != null) {
                JSONArray pngs = new JSONArray();
                for (TcDisplayPngCharacteristic png : tcDisplayPNGCharacteristics) {
                    pngs.put(png.toJson());
                }
                jo.put("tcDisplayPNGCharacteristics", pngs);
            }
            jo.put("title", title);
            jo.put("description", description);
            jo.put("icon", icon);
            return jo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public DelimitedPair getAaid() {
        return aaid;
    }

    public int getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public short[] getAttestationTypes() {
        return attestationTypes;
    }

    public boolean isUserEnrolled() {
        return isUserEnrolled;
    }
}
