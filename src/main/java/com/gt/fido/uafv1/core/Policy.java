/*
 * Holds the accepted and disallowed criteria that a UAF server sends and PolicyChecker evaluates.
 * fromJson builds each MatchCriteria through its own fromJson and turns a null result into
 * FidoException, so one bad criteria makes the whole policy null. toJson rebuilds the JSON from
 * the objects each criteria was parsed from, so it shows what was read, not later field changes.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UAF policy: {"accepted":[[MatchCriteria,..],..],"disallowed":[MatchCriteria,..]}. accepted is
 * required, disallowed optional.
 */
public class Policy {
    private final String acceptedKey = "accepted";
    private final String disallowedKey = "disallowed";

    private MatchCriteria[][] accepted;
    private MatchCriteria[] disallowed;

    public Policy() {
    }

    /**
     * Returns null when accepted is missing or any criteria fails to parse.
     */
    public Policy fromJson(JSONObject jo) {
        try {
            JSONArray acc = jo.getJSONArray(acceptedKey);
            // Each entry of accepted must itself be an array; a plain object there makes
            // getJSONArray throw and the policy null.
            accepted = new MatchCriteria[acc.length()][];
            for (int i = 0; i < acc.length(); i++) {
                accepted[i] = parseList(acc.getJSONArray(i));
            }
            JSONArray dis = jo.optJSONArray(disallowedKey);
            // A missing disallowed stays null while an empty array stays empty; PolicyChecker
            // treats both as nothing disallowed.
            disallowed = dis == null ? null : parseList(dis);
            return this;
        } catch (JSONException | FidoException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    private MatchCriteria[] parseList(JSONArray ja) throws JSONException, FidoException {
        MatchCriteria[] list = new MatchCriteria[ja.length()];
        for (int i = 0; i < ja.length(); i++) {
            list[i] = new MatchCriteria().fromJson(ja.getJSONObject(i));
            if (list[i] == null) {
                throw new FidoException("invalid MatchCriteria");
            }
        }
        return list;
    }

    public JSONObject toJson() {
        try {
            JSONObject jo = new JSONObject();
            JSONArray acc = new JSONArray();
            // A policy never parsed has no accepted sets, so this throws NullPointerException and
            // toJson returns null.
            for (MatchCriteria[] set : accepted) {
                acc.put(toArray(set));
            }
            jo.put(acceptedKey, acc);
            if (disallowed != null) {
                jo.put(disallowedKey, toArray(disallowed));
            }
            return jo;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JSONArray toArray(MatchCriteria[] list) {
        JSONArray ja = new JSONArray();
        for (MatchCriteria mc : list) {
            ja.put(mc.toJson());
        }
        return ja;
    }

    public MatchCriteria[][] getAccepted() {
        return accepted;
    }

    public MatchCriteria[] getDisallowed() {
        return disallowed;
    }

    /**
     * One UAF MatchCriteria. Unset members are null (lists) or 0 (bit fields) and match anything.
     */
    public static class MatchCriteria {
        private JSONObject json;

        public String[] aaid;
        public String[] vendorID;
        public String[] keyIDs;
        public long userVerification;
        public int keyProtection;
        public int matcherProtection;
        public long attachmentHint;
        public int tcDisplay;
        public int[] authenticationAlgorithms;
        public String[] assertionSchemes;
        public int[] attestationTypes;

        public MatchCriteria fromJson(JSONObject jo) {
            try {
                // Missing lists stay null and missing bit fields 0, which PolicyChecker treats as
                // matching anything; a wrongly typed entry, such as a word in
                // authenticationAlgorithms, makes getInt throw and the result null.
                aaid = strings(jo.optJSONArray("aaid"));
                vendorID = strings(jo.optJSONArray("vendorID"));
                keyIDs = strings(jo.optJSONArray("keyIDs"));
                userVerification = jo.optLong("userVerification");
                keyProtection = jo.optInt("keyProtection");
                matcherProtection = jo.optInt("matcherProtection");
                attachmentHint = jo.optLong("attachmentHint");
                tcDisplay = jo.optInt("tcDisplay");
                authenticationAlgorithms = ints(jo.optJSONArray("authenticationAlgorithms"));
                assertionSchemes = strings(jo.optJSONArray("assertionSchemes"));
                attestationTypes = ints(jo.optJSONArray("attestationTypes"));
                // json is saved only after every member parsed, and it is the same object toJson
                // later hands out.
                json = jo;
                return this;
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                return null;
            }
        }

        public JSONObject toJson() {
            // Null for a criteria never parsed through fromJson; changes to the public fields are
            // not reflected.
            return json;
        }

        private static String[] strings(JSONArray ja) throws JSONException {
            if (ja == null) {
                return null;
            }
            String[] out = new String[ja.length()];
            for (int i = 0; i < out.length; i++) {
                out[i] = ja.getString(i);
            }
            return out;
        }

        private static int[] ints(JSONArray ja) throws JSONException {
            if (ja == null) {
                return null;
            }
            int[] out = new int[ja.length()];
            for (int i = 0; i < out.length; i++) {
                out[i] = ja.getInt(i);
            }
            return out;
        }
    }
}
