/*
 * Asks the account proxy for the current user's status and delivers the parsed reply to a
 * callback. doCheck sends CHECK_STATUS with the stored UserId and the device's ANDROID_ID. The
 * reply is read twice: by Gson into Response and by org.json for companyName and expireTime.
 */
package com.lorvalia.main.billing;

import android.provider.Settings;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.proxy.AccountInfo;
import com.lorvalia.main.proxy.Command;
import com.lorvalia.main.proxy.ProxyHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's account status as the account proxy reports it (CHECK_STATUS): user type,
 * and for a company account its name and when its plan expires.
 */
public class AccountStatus {
    public interface Callback {
        void onStatus(AccountStatus status);
    }

    public static class Response {
        @Expose public boolean status;
        @Expose public int errorCode;
        @Expose public String description;
        @Expose public int userType;
    }

    public Response mResponse;
    public String companyName;
    public String expireTime;

    /**
     * The callback runs on the proxy request's thread.
     */
    public static void doCheck(MainApplication app, Callback callback) {
        AccountInfo accountInfo = new AccountInfo();
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        accountInfo.setAccountData(Globals.getPreferenceString(app, "UserId"), null, false, androidId, null);

        new ProxyHandler(app).sendCommand(Command.CHECK_STATUS, accountInfo, (code, json) -> {
            AccountStatus status = new AccountStatus();
            // Only @Expose fields are filled. The reply's code argument is not checked, so callers
            // read success from mResponse.status.
            status.mResponse = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    .fromJson(json, Response.class);
            try {
                JSONObject reply = new JSONObject(json);
                // Both default to null when the key is absent, and stay null if org.json can't
                // parse the reply; the callback still runs.
                status.companyName = reply.optString("companyName", null);
                status.expireTime = reply.optString("expireTime", null);
            } catch (JSONException ignored) {
            }
            callback.onStatus(status);
        });
    }
}
