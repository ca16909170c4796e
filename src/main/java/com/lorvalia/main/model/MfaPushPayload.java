package com.lorvalia.main.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push request from the MFA server (FCM data or auth/get_push):
 * {protocol, event, expired (epoch ms), url, username, providerId}.
 * A payload that is not JSON leaves userName null and expiredTime 0.
 */
public class MfaPushPayload {
    public String userName;
    public long expiredTime;

    public MfaPushPayload(String payload) {
        try {
            JSONObject json = new JSONObject(payload);
            userName = json.optString("username", null);
            expiredTime = json.optLong("expired", 0L);
        } catch (JSONException e) {
        }
    }
}
