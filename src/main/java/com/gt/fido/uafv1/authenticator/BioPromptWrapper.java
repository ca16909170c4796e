/*
 * Runs an Android BiometricPrompt and, once the user is verified, logs into a token session
 * through TokenApi. Callers create the wrapper, optionally chain setSessionHandle, setCryptoObject
 * and setCallback, then call startAuthentication. That method builds a fresh TokenApi on the
 * stored session handle, checks for a secure keyguard, then shows the prompt. From Q on, a prompt
 * without a CryptoObject offers the device credential itself; otherwise a negative button hands
 * off to TokenLoginActivity. Outcomes go to ResultCallback.onLoginResult with 0 for success and 1
 * for failure. The static prompt and cancellationSignal belong to the most recently started
 * prompt, so cancelPrompt can reach it without an instance.
 */
package com.gt.fido.uafv1.authenticator;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorvalia.biose.BioType;
import com.lorvalia.biose.biologinhelper.BioLoginHelper;
import com.lorvalia.uafv1.client.R;
import com.gt.fido.uafv1.asm.AsmHelper;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApiReturn;

import java.security.SecureRandom;

public class BioPromptWrapper {

    final String	tag = BioPromptWrapper.class.getSimpleName();
    private Context context;
    /**
     * Stays 0 unless setSessionHandle is called. It is given to the new TokenApi and passed on to
     * TokenLoginActivity by fallbackToDeviceLock.
     */
    private long	sessionHandle;
    private TokenApi tokenApi;
    /**
     * Null means authenticate runs without crypto binding, and from Q on the prompt itself offers
     * the device credential.
     */
    BiometricPrompt.CryptoObject cryptoObject;
    /**
     * Static, so a new startAuthentication replaces the reference without cancelling the earlier
     * prompt. It is set back to null by cancelPrompt, fallbackToDeviceLock and a failed build.
     */
    static BiometricPrompt prompt;
    boolean deviceLockChosen;

    /**
     * Defaults to DefaultResultCallback, which broadcasts the result, until setCallback replaces
     * it.
     */
    ResultCallback callback;

    private static CancellationSignal cancellationSignal;

    public BioPromptWrapper(@NonNull Context context) {
        // Only the application context is kept, which is why fallbackToDeviceLock has to add
        // FLAG_ACTIVITY_NEW_TASK when starting an activity.
        this.context = context.getApplicationContext();
        this.callback = new DefaultResultCallback();
        this.sessionHandle = 0;
        this.deviceLockChosen = false;
    }

    /**
     * Cancels only when both a prompt and a signal exist, then clears both statics in every case.
     * Cancelling fires the CancelListener registered in startAuthentication.
     */
    public static void cancelPrompt() {
        if (prompt != null && cancellationSignal != null) {
            Log.d("BioPromptWrapper", "cancel() called!");
            cancellationSignal.cancel();
        }
        prompt = null;
        cancellationSignal = null;
    }

    /**
     * Below M this returns NO_HARDWARE. P and later use checkCanAuthenticate, and M through O
     * delegate to FingerLoginFragment.checkFingerprintAvailability.
     */
    public static int checkBiometricAvailability(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BioPromptWrapper wrapper = new BioPromptWrapper(context);
            return wrapper.checkCanAuthenticate();

        } else
            return FingerLoginFragment.checkFingerprintAvailability(context);
    }


    public BioPromptWrapper setSessionHandle(long sessionHandle) {
        this.sessionHandle = sessionHandle;
        return this;
    }

    public BioPromptWrapper setCryptoObject(BiometricPrompt.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
        return this;
    }

    public BioPromptWrapper setCallback(@NonNull ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Returns BiometricManager codes, except -1 when USE_BIOMETRIC is not granted. A keyguard that
     * is not secure is reported as NONE_ENROLLED before any hardware is probed.
     */
    public int	checkCanAuthenticate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        }

        Log.d(tag, "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);

        if (context.checkSelfPermission(android.Manifest.permission.USE_BIOMETRIC)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e(tag, "USE_BIOMETRIC: Permission not granted");
            return -1;
        }

        KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguardManager.isKeyguardSecure()) {
            return BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
        }

        PackageManager	pm = context.getPackageManager();
        boolean	hasFingerprint, hasFace, hasIris;

        hasFingerprint = pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        hasFace = hasIris = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasFace = pm.hasSystemFeature(PackageManager.FEATURE_FACE);
            hasIris = pm.hasSystemFeature(PackageManager.FEATURE_IRIS);
        }

        Log.v(tag, "hasSystemFeature: FINGERPRINT="+hasFingerprint+", FACE="+hasFace+", IRIS="+hasIris);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
            if (biometricManager != null) {
                // From Q on, the system's answer is returned unchanged. The feature flags above
                // only feed the log line.
                int ret = biometricManager.canAuthenticate();
                Log.d(tag, "BioMan.canAuth = " + errorCodeName(ret));
                return ret;
            } else {
                Log.e(tag, "BiometricManager == null");
                return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
            }

        } else {
            // Before Android Q only the fingerprint manager is checked
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                return BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
            } else {
                return BiometricManager.BIOMETRIC_SUCCESS;
            }
        }
    }

    /**
     * Used only for logging. HW_UNAVAILABLE and every code not listed map to "UNKNOWN".
     */
    private String errorCodeName(int errCode) {
        switch (errCode) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return "BIOMETRIC_SUCCESS";
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return "BIOMETRIC_ERROR_NO_HARDWARE";
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return "BIOMETRIC_ERROR_HW_UNAVAILABLE";
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return "BIOMETRIC_ERROR_NONE_ENROLLED";
            default:
                return "UNKNOWN";
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    public void startAuthentication() {
        try {
            // A new TokenApi is built on every start. If init or setSessionHandle throws, the
            // caller gets result 1 with a null resp and no prompt is shown.
            tokenApi = new TokenApi(context).init();
            tokenApi.setSessionHandle(sessionHandle);
        }
        catch (Exception e) {
            AsmHelper.showNotification(992, e.toString());
            e.printStackTrace();
            callback.onLoginResult((short) 1, null, cryptoObject);
            return;
        }

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!km.isKeyguardSecure()) {
            Log.e(tag, "KeyguardManager.isKeyguardSecure!! Quit!!");
            // Without a secure keyguard, neither the prompt nor the device credential fallback can
            // work. The token state is reset and AsmHelper's TokenApi is cleared before failure is
            // reported.
            tokenApi.resetVSE();
            AsmHelper.setTokenApi(null);
            AsmHelper.showNotification(801, "");
            callback.onLoginResult((short) 1, null, cryptoObject);
            return;
        }

        // The custom title and description are read first, then cleared, so they only affect this
        // prompt. Null values fall back to the resource strings.
        String title = AsmHelper.getFingerDialogTitle();
        String description = AsmHelper.getFingerDialogContent();
        AsmHelper.clearDialogPrefs();

        if (title == null)
            title = context.getString(R.string.gtasm_bioprompt_dialog_title);
        if (description == null)
            description = context.getString(R.string.gtasm_bioprompt_dialog_description);

        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(context);
        builder.setTitle(title);
        builder.setDescription(description);

        // From Q the prompt itself offers the device credential when no CryptoObject is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cryptoObject == null) {
            builder.setDeviceCredentialAllowed(true);
        }
        else {
            // Q 版才支援裝置密碼, 所以 P 版就用按鈕
            builder.setNegativeButton(context.getString(R.string.gtasm_dialog_use_device_credential).toUpperCase(),
                    context.getMainExecutor(), new DeviceLockClickListener());
        }

        // A new signal is made for each prompt. Its CancelListener holds this wrapper, so
        // cancelPrompt can call back into this instance.
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancelListener(this));
        try {
            prompt = builder.build();
            if (cryptoObject == null)
                prompt.authenticate(cancellationSignal, context.getMainExecutor(), createAuthCallback());
            else {
                Log.d(tag, "mCryptoObject is not null.");
                prompt.authenticate(cryptoObject, cancellationSignal, context.getMainExecutor(), createAuthCallback());
            }
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback.onLoginResult((short) 1, null, cryptoObject);
            prompt = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private BiometricPrompt.AuthenticationCallback createAuthCallback() {
        return new AuthCallback(this);
    }


    /**
     * Needs tokenApi from a successful startAuthentication; before that it throws a
     * NullPointerException. If an auth key exists, bioLogin is enough. Otherwise the token is set
     * up with initToken, pinLogin and initBioAuthKey, and the first failing step reports 1 with
     * resp "". Each path that finishes ends in result 0 with resp "".
     */
    final void	loginWithBioSe() {
        BioLoginHelper helper = new BioLoginHelper(context, tokenApi.getSessionHandle());
        if (helper.isAuthKeyExist()) {
            TokenApiReturn ret = tokenApi.bioLogin();
            if (ret.ck_rv != 0) {
                Log.e(tag, "bio_login failed: 0x" + Long.toHexString(ret.ck_rv));
                callback.onLoginResult((short) 1, "", cryptoObject);
                return;
            }
            Log.i(tag, "BioSE bioLogin successful!");
        }
        else {
            Log.d(tag, "Authkey not exits, do token initialize");
            // nextInt(Integer.MAX_VALUE) gives a value from 0 to 2147483646, sent as its decimal
            // digits, for example 83412977 becomes "83412977". The PIN is used only for the
            // pinLogin just below and is not stored.
            String pin = "" + (new SecureRandom().nextInt(Integer.MAX_VALUE));
            Log.d(tag, "init with random pin");
            TokenApiReturn ret = tokenApi.initToken(pin);
            if (ret.ck_rv != 0) {
                AsmHelper.showNotification(990, "vSE: initToken() failed!");
                callback.onLoginResult((short) 1, "", cryptoObject);
                return;
            }
            Log.d(tag, "initToken successfully");

            ret = tokenApi.pinLogin(pin);
            if (ret.ck_rv != 0) {
                AsmHelper.showNotification(990, "vSE: pinLogin() failed!");
                callback.onLoginResult((short) 1, "", cryptoObject);
                return;
            }
            Log.d(tag, "pinLogin successfully");

            ret = tokenApi.initBioAuthKey();
            if (ret.ck_rv != 0) {
                AsmHelper.showNotification(990, "vSE: initBioAuthKey() failed!");
                callback.onLoginResult((short) 1, "", cryptoObject);
                return;
            }

            Log.i(tag, "initBioAuthKey successful!");
        }
        callback.onLoginResult((short) 0, "", cryptoObject);
    }

    /**
     * Starts TokenLoginActivity with the session handle and DEVICELOCK forced as the auth type. It
     * clears both statics without cancelling the signal and does not call callback itself.
     */
    final void fallbackToDeviceLock() {
        Log.d(tag, "useDeviceLock instead");
        Intent intent = new Intent(context, TokenLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_SESSION_HANDLE", sessionHandle);
        intent.putExtra("EXTRA_FORCE_AUTH_TYPE", BioType.DEVICELOCK);
        context.startActivity(intent);
        prompt = null;
        cancellationSignal = null;
    }


    /**
     * Attached as the negative button on P, or whenever a CryptoObject is used. The dialog and
     * which-button arguments are ignored.
     */
    private class DeviceLockClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Log.i(tag, "DeviceLock button clicked");
            deviceLockChosen = true;
            fallbackToDeviceLock();
        }
    }

    /**
     * result is 0 for success and 1 for failure in the calls shown. resp is null when setup, the
     * keyguard check or build fails, and "" after a token login attempt.
     */
    public interface	ResultCallback {
        void    onLoginResult(short result, String resp, BiometricPrompt.CryptoObject crypt);
    }

    /**
     * Sends the result code as a short extra in an app-wide broadcast; resp and crypt are dropped.
     */
    private class DefaultResultCallback implements ResultCallback {
        @Override
        public void onLoginResult(short resultCode, String resp, BiometricPrompt.CryptoObject crypt) {
            Log.d(tag, "in DefaultCallback, resultCode = " + resultCode);
            Intent intent = new Intent("gt.fido.uafv1.authenticator.BROADCAST_ACTION_LOGIN_RESULT");
            intent.putExtra("EXTRA_LOGIN_RESULT", resultCode);
            context.sendBroadcast(intent);
        }
    }
}
