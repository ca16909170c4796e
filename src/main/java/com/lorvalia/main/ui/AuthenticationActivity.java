/*
 * Runs a biometric prompt through the Mfa SDK and reports results with broadcasts. onCreate first
 * handles notification actions. The finish action and the two reject extras cancel the matching
 * notification, finish, and skip the prompt; the rejects also broadcast a Canceled result. The
 * accept extras only cancel their notification and carry on. readScenario then registers a
 * receiver and reads the scenario, the Mfa comes from the application or is built locally, and
 * startBioPrompt starts the prompt and arms a 15-second timeout. Screen off, user present, or the
 * finish broadcast leaves through finishAndGotoMain. onDestroy removes the timeout and unregisters
 * the receiver.
 */
package com.lorvalia.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.gt.common.NotExportedReceiver;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.MainService;
import com.lorvalia.main.model.Globals;
import com.lorvalia.utility.log.Logger;
import com.talrelio.mfasdk.Mfa;

import java.io.Serializable;

public class AuthenticationActivity extends BaseActivity {
    public static final String EXTRA_BLE_BACKGROUND_REJECT = "com.lorvalia.EXTRA_BLE_BACKGROUND_REJECT";
    public static final String EXTRA_FIDO2_BACKGROUND_REJECT = "com.lorvalia.EXTRA_FIDO2_BACKGROUND_REJECT";
    public static final String EXTRA_BLE_BACKGROUND_ACCEPT = "com.lorvalia.EXTRA_BLE_BACKGROUND_ACCEPT";
    public static final String EXTRA_FIDO2_BACKGROUND_ACCEPT = "com.lorvalia.EXTRA_FIDO2_BACKGROUND_ACCEPT";

    public static final String ACTION_FINISH_AUTH_PAGE = "com.lorvalia.intent.action.ACTION_FINISH_AUTH_PAGE";
    public static final String ACTION_AUTHENTICATION_RESULT = "com.lorvalia.intent.action.AUTHENTICATION_RESULT";
    public static final String EXTRA_AUTHENTICATION_RESULT = "EXTRA_AUTHENTICATION_RESULT";
    public static final String EXTRA_FINGERPRINT_DESCRIPTION1 = "EXTRA_FINGERPRINT_DESCRIPTION1";
    public static final String EXTRA_FINGERPRINT_DESCRIPTION2 = "EXTRA_FINGERPRINT_DESCRIPTION2";
    public static final String EXTRA_FINGERPRINT_HINT = "EXTRA_FINGERPRINT_HINT";
    public static final String EXTRA_ACCOUNT_ICON = "EXTRA_ACCOUNT_ICON";
    public static final String EXTRA_DEVICE_PLATFORM = "EXTRA_DEVICE_PLATFORM";
    final String logTag = AuthenticationActivity.class.getSimpleName();
    /**
     * Timeout in milliseconds (15 s) applied after the bio prompt is started.
     */
    private final int timeoutMillis = 15000;
    private Handler timeoutHandler = new Handler();
    /**
     * Stays Unknown unless the launching intent carries an AuthenticationScenario.
     */
    private AuthenticationScenario scenario = AuthenticationScenario.Unknown;
    private final AuthStateReceiver authStateReceiver = new AuthStateReceiver();
    private Runnable timeoutRunnable = new AuthenticationTimeoutRunnable(this);

    private Mfa mfa;

    /**
     * Also registers authStateReceiver as a side effect. The scenario is read from the
     * EXTRA_FINGERPRINT_HINT key.
     */
    private void readScenario(Intent intent) {
        authStateReceiver.register(this);
        Serializable obj = intent.getSerializableExtra(EXTRA_FINGERPRINT_HINT);
        // Any value that is not an AuthenticationScenario, including an absent extra, leaves the
        // scenario unchanged.
        if (obj != null && obj instanceof AuthenticationScenario) {
            scenario = ((AuthenticationScenario) obj);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Logger.LogLevel.Info, logTag, "onCreate()...");

        // The early-return branches finish before readScenario. The receiver is therefore never
        // registered on those paths, and onDestroy's unregister only logs "not registered".
        if (ACTION_FINISH_AUTH_PAGE.equals(getIntent().getAction())) {
            Globals.cancelNotification(this, Globals.NotificationChannels.DeviceAuthentication);
            finish();
            return;
        }
        else if (getIntent().getBooleanExtra(EXTRA_BLE_BACKGROUND_REJECT, false)) {
            Logger.d(logTag, "maxDebug: EXTRA_BLE_BACKGROUND_REJECT");
            Globals.cancelNotification(this, Globals.NotificationChannels.DeviceAuthentication);
            responseAuthenticationResult(MainService.AuthenticationStatus.Canceled);
            finish();
            return;
        }
        else if (getIntent().getBooleanExtra(EXTRA_FIDO2_BACKGROUND_REJECT, false)) {
            Logger.d(logTag, "maxDebug: EXTRA_FIDO2_BACKGROUND_REJECT");
            Globals.cancelNotification(this, Globals.NotificationChannels.MfaAuthentication);
            responseAuthenticationResult(MainService.AuthenticationStatus.Canceled);
            finish();
            return;
        }
        else if(getIntent().getBooleanExtra(EXTRA_BLE_BACKGROUND_ACCEPT, false)) {
            Logger.d(logTag, "maxDebug: EXTRA_BLE_BACKGROUND_ACCEPT");
            Globals.cancelNotification(this, Globals.NotificationChannels.DeviceAuthentication);
        }
        // A plain if, not part of the else-if chain, so a single intent carrying both accept
        // extras cancels both notification channels.
        if(getIntent().getBooleanExtra(EXTRA_FIDO2_BACKGROUND_ACCEPT, false)) {
            Logger.d(logTag, "maxDebug: EXTRA_BLE_BACKGROUND_ACCEPT");
            Globals.cancelNotification(this, Globals.NotificationChannels.MfaAuthentication);
        }

        readScenario(this.getIntent());
        // An Mfa created here is kept only in this activity and is not stored back on the
        // application.
        mfa = ((MainApplication)getApplication()).getMfa();
        if (mfa == null) {
            mfa = new Mfa(this);
        }
        startBioPrompt();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(Logger.LogLevel.Info, logTag, "onDestroy()...");
        releaseReceiverAndTimeout();
    }

    private void releaseReceiverAndTimeout() {
        if (timeoutHandler != null) timeoutHandler.removeCallbacks(timeoutRunnable);
        if (authStateReceiver != null) authStateReceiver.unregister();
    }

    private void startBioPrompt() {
        String desc1 = getIntent().getStringExtra(EXTRA_FINGERPRINT_DESCRIPTION1);
        String desc2 = getIntent().getStringExtra(EXTRA_FINGERPRINT_DESCRIPTION2);
        Log.d(logTag, "desc1 = " + desc1 + ", desc2 = " + desc2);

        Globals.vibrate(this);
        // Results arrive through SdkResultListener. The timeout is posted only after the prompt
        // has been started.
        mfa.mfaStartBioPrompt(desc1, desc2, new SdkResultListener(this));
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
    }

    /**
     * In the Registration scenario it only finishes. In every other scenario it first cancels the
     * bio prompt and opens MainActivity.
     */
    public void finishAndGotoMain() {
        if (scenario != AuthenticationScenario.Registration) {
            if (mfa != null) {
                mfa.mfaCancelBioPrompt();
            }
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * Sends the status as a Serializable extra on an ACTION_AUTHENTICATION_RESULT broadcast, which
     * other components can use to learn the outcome.
     */
    public void responseAuthenticationResult(MainService.AuthenticationStatus resultCode) {
        Logger.log(Logger.LogLevel.Debug, logTag, "responseAuthenticationResult()... " + resultCode);
        Intent responseIntent = new Intent(ACTION_AUTHENTICATION_RESULT);
        responseIntent.putExtra(EXTRA_AUTHENTICATION_RESULT, resultCode);
        sendBroadcast(responseIntent);
    }

    public enum AuthenticationScenario {
        Registration
        , SignIn
        , Fido2
        , Unknown
    }

    /**
     * An inner class, so onReceive can call the enclosing activity's finishAndGotoMain directly.
     */
    private class AuthStateReceiver extends BroadcastReceiver {
        private Context mContext;
        private IntentFilter mFilter;

        public AuthStateReceiver() {
            mFilter = new IntentFilter();
            mFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mFilter.addAction(Intent.ACTION_USER_PRESENT);
            mFilter.addAction(ACTION_FINISH_AUTH_PAGE);
        }

        /**
         * Depends on mContext having been set by register(). When register() was never called, it
         * only logs.
         */
        public void unregister() {
            if (mContext != null) {
                Logger.d(logTag, "AuthStateReceiver unregisterReceiver()... ");
                mContext.unregisterReceiver(this);
            } else {
                Logger.d(logTag, "AuthStateReceiver unregisterReceiver()... not registered");
            }
        }

        public void register(Context context) {
            mContext = context;
            // The receiver listens for screen off, user present, and ACTION_FINISH_AUTH_PAGE, as
            // set up in the constructor's filter.
            NotExportedReceiver.register(mContext, this, mFilter);
            Logger.d(logTag, "AuthStateReceiver registerReceiver()!!");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.d(logTag, "AuthStateReceiver onReceive()... " + action);
            // An intent without an action is ignored.
            if(action == null) return;

            // All three actions take the same exit. Any other action is ignored.
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                case Intent.ACTION_USER_PRESENT:
                case ACTION_FINISH_AUTH_PAGE:
                    finishAndGotoMain();
                    break;
            }
        }
    }
}
