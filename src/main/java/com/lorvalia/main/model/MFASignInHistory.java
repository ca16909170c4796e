package com.lorvalia.main.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One entry of the MFA server's sign-in history (history[] of /api/fido/history):
 * {time (epoch ms), city, country, status}.
 */
public class MFASignInHistory {
    private final Date date;
    private final String location;
    private final String status;

    /** @throws JSONException when the entry has no time */
    public MFASignInHistory(Context context, JSONObject entry) throws JSONException {
        date = new Date(entry.getLong("time"));
        // Shown as the authentication screen shows a request's location.
        location = entry.optString("city", "") + ", " + entry.optString("country", "");
        status = entry.optString("status", "");
    }

    public Date getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getStatus() {
        return status;
    }
}
