/*
 * Holds the four arguments of an ASM register call and converts them to and from a JSON object
 * with the keys appID, username, finalChallenge and attestationType. fromJson fills the existing
 * instance and returns it, so it is used as new RegisterArgs().fromJson(jo). toJson builds a fresh
 * object from the current fields.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ASM RegisterIn args: {"appID","username","finalChallenge","attestationType"}.
 */
public class RegisterArgs {
    private final String appIdKey = "appID";
    private final String usernameKey = "username";
    private final String finalChallengeKey = "finalChallenge";
    private final String attestationTypeKey = "attestationType";

    private String appId;
    private String username;
    private String finalChallenge;
    private short attestationType;

    public RegisterArgs() {
    }

    public RegisterArgs(String appId, String username, String finalChallenge, short attestationType) {
        this.appId = appId;
        this.username = username;
        this.finalChallenge = finalChallenge;
        this.attestationType = attestationType;
    }

    /**
     * All four keys are required; a missing one returns null.
     */
    public RegisterArgs fromJson(JSONObject jo) {
        try {
            appId = jo.getString(appIdKey);
            username = jo.getString(usernameKey);
            finalChallenge = jo.getString(finalChallengeKey);
            // getInt is narrowed to a short, and toJson's mask undoes that, so the full unsigned
            // 16-bit range round-trips: 65535 is stored as -1 and written back as 65535.
            attestationType = (short) jo.getInt(attestationTypeKey);
            return this;
        } catch (JSONException | NullPointerException e) {
            // On failure the fields read before the missing key keep their new values, while the
            // caller gets null.
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put(appIdKey, appId);
            jo.put(usernameKey, username);
            jo.put(finalChallengeKey, finalChallenge);
            jo.put(attestationTypeKey, attestationType & 0xFFFF);
            return jo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getUsername() {
        return username;
    }

    public String getFinalChallenge() {
        return finalChallenge;
    }

    public short getAttestationType() {
        return attestationType;
    }
}
