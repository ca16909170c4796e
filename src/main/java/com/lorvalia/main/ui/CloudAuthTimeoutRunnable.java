/*
 * Runnable run when a cloud verification wait expires. It shows an MFA notification built from the
 * payload's webAppName and username, hands the raw payload back with the cancel result code, and
 * finishes the activity.
 */
package com.lorvalia.main.ui;

import android.content.Intent;

import com.lorvalia.main.model.Globals;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.utility.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class CloudAuthTimeoutRunnable implements Runnable {
    final CloudAuthenticationActivity activity;

    CloudAuthTimeoutRunnable(CloudAuthenticationActivity instance) {
        this.activity = instance;
    }

    @Override
    public void run() {
        Logger.log(Logger.LogLevel.Debug, activity.logTag, "mAuthenticationTimeoutRunnable starts.");

        try {
            // Bad JSON or a missing key throws JSONException, which skips only the notification;
            // the result is still set and the activity still finishes.
            JSONObject originalPayload = new JSONObject(activity.payload);
            // The notification body has two lines: the web app name, then the user name.
            String body = originalPayload.getString("webAppName") + "\n" +
                    originalPayload.getString("username");
            Globals.showNotification(activity.activity,
                    Globals.NotificationChannels.MfaAuthentication, activity.getString(
                                    R.string.notification_txt_cloud_verification_timeout), body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("EXTRA_RECEIVED_MFA_PAYLOAD", activity.payload);
        // The result is set on activity.activity, with the payload under
        // EXTRA_RECEIVED_MFA_PAYLOAD.
        activity.activity.setResult(MainActivity.ACTIVITY_RESULT_CANCEL, intent);

        activity.finish();
    }
}
