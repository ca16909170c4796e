/*
 * Parses a FIDO UAF metadata statement from JSON text into fields exposed by getters, with nested
 * types for the user verification alternatives. fromJson fills this instance in place and returns
 * it, so use new Metadata().fromJson(text). The getters return the object's own arrays, not
 * copies, so a caller that changes them changes this Metadata.
 */
package com.gt.fido.uafv1.core.display;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FIDO UAF metadata statement (the authenticator's asset "<aaid>.json"). Keys as in the FIDO
 * metadata statement: aaid, description, authenticatorVersion, assertionScheme,
 * authenticationAlgorithm, attestationTypes, userVerificationDetails ([[{"userVerification":n}]]),
 * keyProtection, matcherProtection, tcDisplayContentType, tcDisplayPNGCharacteristics, icon.
 */
public class Metadata {
    private String aaid;
    private String description;
    private short authenticatorVersion;
    private String assertionScheme;
    private int authenticationAlgorithm;
    private short[] attestationTypes;
    private VerificationMethodANDCombinations[] userVerificationDetails;
    private int keyProtection;
    private int matcherProtection;
    private String tcDisplayContentType;
    private TcDisplayPngCharacteristic[] tcDisplayPngCharacteristics;
    private String icon;

    public Metadata() {
    }

    /**
     * Returns null for bad JSON or a missing required key (aaid, authenticatorVersion,
     * assertionScheme, authenticationAlgorithm, attestationTypes, userVerificationDetails,
     * keyProtection, matcherProtection).
     */
    public Metadata fromJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            aaid = jo.getString("aaid");
            // Optional text keys fall back to a default: description and tcDisplayContentType to
            // an empty string, icon to null.
            description = jo.optString("description", "");
            authenticatorVersion = (short) jo.getInt("authenticatorVersion");
            assertionScheme = jo.getString("assertionScheme");
            authenticationAlgorithm = jo.getInt("authenticationAlgorithm");
            JSONArray types = jo.getJSONArray("attestationTypes");
            attestationTypes = new short[types.length()];
            for (int i = 0; i < types.length(); i++) {
                // Each type is narrowed to a short, so a value above 32767 wraps to a negative
                // number.
                attestationTypes[i] = (short) types.getInt(i);
            }
            // The outer array lists alternatives and each inner array lists methods that apply
            // together. Example:
            // [[{"userVerification":2}],[{"userVerification":4},{"userVerification":2}]] gives two
            // combinations, the first with one method and the second with two.
            JSONArray uvd = jo.getJSONArray("userVerificationDetails");
            userVerificationDetails = new VerificationMethodANDCombinations[uvd.length()];
            for (int i = 0; i < uvd.length(); i++) {
                JSONArray combo = uvd.getJSONArray(i);
                VerificationMethodDescriptor[] methods = new VerificationMethodDescriptor[combo.length()];
                for (int j = 0; j < combo.length(); j++) {
                    // Every inner entry must be an object with a userVerification number;
                    // otherwise the whole parse returns null.
                    methods[j] = new VerificationMethodDescriptor(combo.getJSONObject(j).getLong("userVerification"));
                }
                userVerificationDetails[i] = new VerificationMethodANDCombinations(methods);
            }
            keyProtection = jo.getInt("keyProtection");
            matcherProtection = jo.getInt("matcherProtection");
            tcDisplayContentType = jo.optString("tcDisplayContentType", "");
            JSONArray pngs = jo.optJSONArray("tcDisplayPNGCharacteristics");
            // When the key is absent or not an array, tcDisplayPngCharacteristics is not assigned,
            // so on a fresh instance its getter returns null.
            if (pngs != null) {
                tcDisplayPngCharacteristics = new TcDisplayPngCharacteristic[pngs.length()];
                for (int i = 0; i < pngs.length(); i++) {
                    // TcDisplayPngCharacteristic.fromJson catches its own errors and returns null,
                    // so a malformed entry becomes a null element here instead of failing this
                    // parse.
                    tcDisplayPngCharacteristics[i] = new TcDisplayPngCharacteristic().fromJson(pngs.getJSONObject(i));
                }
            }
            icon = jo.optString("icon", null);
            return this;
        } catch (JSONException | NullPointerException e) {
            // Fields assigned before the failing key keep their values, but the caller sees only
            // null.
            e.printStackTrace();
            return null;
        }
    }

    public String getAaid() {
        return aaid;
    }

    public String getDescription() {
        return description;
    }

    public short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public int getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public short[] getAttestationTypes() {
        return attestationTypes;
    }

    public VerificationMethodANDCombinations[] getUserVerificationDetails() {
        return userVerificationDetails;
    }

    public int getKeyProtection() {
        return keyProtection;
    }

    public int getMatcherProtection() {
        return matcherProtection;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public TcDisplayPngCharacteristic[] getTcDisplayPngCharacteristics() {
        return tcDisplayPngCharacteristics;
    }

    public String getIcon() {
        return icon;
    }

    /** One way of verifying the user: all its methods together. */
    public static class VerificationMethodANDCombinations {
        private final VerificationMethodDescriptor[] methods;

        public VerificationMethodANDCombinations(VerificationMethodDescriptor[] methods) {
            this.methods = methods;
        }

        public VerificationMethodDescriptor[] getMethods() {
            return methods;
        }
    }

    public static class VerificationMethodDescriptor {
        private final long userVerification;

        public VerificationMethodDescriptor(long userVerification) {
            this.userVerification = userVerification;
        }

        public long getUserVerification() {
            return userVerification;
        }
    }
}
