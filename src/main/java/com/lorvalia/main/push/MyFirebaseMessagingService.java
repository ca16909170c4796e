/*
 * Turns incoming push messages into either a hand-off to the main screen or an actionable
 * notification, using the message's "data" entry as the raw payload. Nothing happens unless the
 * message has a data map and a non-empty "UserId" preference. When the app is in the foreground,
 * or the OS is older than Android P, the payload is passed to MainActivity as an extra. Otherwise
 * the Mfa instance shared on MainApplication is created if absent, and a notification is shown
 * only when isRegisteredAuthCommand accepts the payload. That check reads the same shared Mfa, so
 * it must exist before the check runs.
 */
package com.lorvalia.main.push;

import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.model.CloudAccount;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.model.MfaPushPayload;
import com.lorvalia.main.ui.MainActivity;
import com.lorvalia.utility.log.Logger;
import com.talrelio.mfasdk.Mfa;
import com.talrelio.mfasdk.MfaCommand;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages without a data map are dropped here, so only data messages reach the routing
        // below.
        if (remoteMessage.getData().size() > 0) {
            String rawStringPayload = remoteMessage.getData().get("data");
            Logger.d(TAG, "[onMessageReceived]\n!!!!!!\n!!!!!!\n" + rawStringPayload + "\n!!!!!!\n!!!!!!\n");
            // A missing or empty stored user id means no one is signed in, and the payload is
            // discarded before any routing.
            String userId = Globals.getPreferenceString(this, "UserId");
            if (userId == null || userId.isEmpty()) {
                Logger.log(Logger.LogLevel.Warning, TAG, "onMessageReceived()... user isn't signed in, ignore it.");
                return;
            }
            // This foreground or pre-P branch always opens the UI with the payload and skips the
            // registered-account check used by the notification branch.
            if (Globals.mIsInForeground == true || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Intent intent = new Intent(this, MainActivity.class);
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXTRA_RECEIVED_MFA_PAYLOAD", rawStringPayload);
                startActivity(intent);
            }
            else {
                // The check below calls getMfa() without a null test, so the shared instance is
                // created here first if needed.
                if (((MainApplication) getApplication()).getMfa() == null){
                    ((MainApplication) getApplication()).setMfa(new Mfa(this));
                }
                if (isRegisteredAuthCommand(rawStringPayload)) {
                    Globals.showMfaNotificationWithAction(this, rawStringPayload);
                }
            }
        }
    }

    /**
     * Returns true only when the SDK classifies the payload as MfaCommand.AUTH and its userName
     * equals the userName of some registered account. An empty or null account list, no match, or
     * any exception thrown along the way all give false.
     */
    private boolean isRegisteredAuthCommand(String rawStringPayload) {
        try {
            Mfa mLorvaliaMfa = ((MainApplication) getApplication()).getMfa();
            if (mLorvaliaMfa.mfaGetCommand(rawStringPayload) != MfaCommand.AUTH) {
                return false;
            }
            MfaPushPayload receivedPayload = new MfaPushPayload(rawStringPayload);
            ArrayList<JSONObject> accounts = mLorvaliaMfa.mfaGetRegisteredAccounts();
            if (accounts == null || accounts.isEmpty()) {
                Logger.d(TAG, "checkAuthCommand()... there is no registered account");
                return false;
            }
            for (JSONObject obj: accounts) {
                try {
                    // An account entry that fails to parse into a CloudAccount is skipped, and the
                    // search continues with the next entry.
                    CloudAccount account = new CloudAccount(obj);
                    if (receivedPayload.userName.equals(account.userName)) {
                        Logger.d(TAG, "checkAuthCommand()... registered found: " + receivedPayload.userName);
                        return true;
                    }
                } catch (JSONException e) {
                }
            }
            Logger.w(TAG, "checkAuthCommand()... no registered found: " + receivedPayload.userName);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
