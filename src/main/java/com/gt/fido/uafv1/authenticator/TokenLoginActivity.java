/*
 * Runs a user-verification login for a token session and returns a UAF status code to a caller
 * that blocks for it. performLogin registers a package-local result receiver and a user-present
 * receiver, then either waits for the screen to be unlocked or starts at once, and waits up to
 * LOGIN_TIMEOUT_MS. The activity hosts a PIN, fingerprint or device-lock fragment and reports by
 * broadcasting ACTION_LOGIN_RESULT and finishing. A static reference lets dismissAll close it from
 * the waiting thread.
 */
package com.gt.fido.uafv1.authenticator;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gt.common.NotExportedReceiver;
import com.lorvalia.biose.BioType;
import com.lorvalia.biose.biologinhelper.BioLoginHelper;
import com.lorvalia.uafv1.client.R;
import com.gt.fido.uafv1.core.Operation;

import java.io.Serializable;

public class TokenLoginActivity extends FragmentActivity {
    private static final String TAG = TokenLoginActivity.class.getSimpleName();
    static String getTag() {
        return TAG;
    }

    private static TokenLoginActivity currentInstance;
    /**
     * Set by each performLogin call and read whenever fragments are created here.
     */
    private static Operation operation;

    /**
     * 40 seconds, the longest performLogin waits for a result.
     */
    public final static long LOGIN_TIMEOUT_MS = 1000 * 40;

    public static final String ACTION_LOGIN_RESULT = "gt.fido.uafv1.authenticator.BROADCAST_ACTION_LOGIN_RESULT";
    public final static String EXTRA_LOGIN_RESULT = "EXTRA_LOGIN_RESULT";
    public final static String EXTRA_FORCE_AUTH_TYPE = "EXTRA_FORCE_AUTH_TYPE";
    public final static String EXTRA_SESSION_HANDLE = "EXTRA_SESSION_HANDLE";
    public final static String EXTRA_CANCEL_DEVICE_LOCK = "EXTRA_CANCEL_DEVICE_LOCK";

    private Fragment fragment;
    private long sessionHandle;


    /**
     * Blocks the calling thread, so it belongs off the main thread; returns 5 when no result is
     * written before the wait ends, including on timeout.
     */
    public static short performLogin(Context context, byte[] appid, long sessionHandle, Operation operation) {
        Log.d(TAG, "FidoSDK: v3.6.13");

        //create a receiver, wait for result, return the result
        TokenLoginActivity.operation = operation;
        final LoginResultHolder result = new LoginResultHolder();
        // USER_CANCEL until a result arrives
        result.result = 5;
        final Object lock = new Object();
        final LoginResultReceiver receiver = new LoginResultReceiver(result, lock);
        NotExportedReceiver.register(context, receiver, new IntentFilter(ACTION_LOGIN_RESULT));

        BioPromptWrapper bioPromptWrapper = new BioPromptWrapper(context);

        final PresentReceiver presentReceiver = new PresentReceiver(bioPromptWrapper, sessionHandle);
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        // Registered so that unlocking the device delivers ACTION_USER_PRESENT to PresentReceiver,
        // which holds the prompt wrapper and session handle.
        context.registerReceiver(presentReceiver, filter);

        // Held from here until the wait, so a result broadcast early still wakes the caller.
        synchronized (lock) {
            KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
            // On a locked screen the phone vibrates for 300 ms and the login waits for the unlock
            // broadcast; otherwise PresentReceiver is invoked directly with a null intent.
            if (mKeyguardManager.isKeyguardLocked()) {
                Vibrator mVibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
                if (mVibrator != null) {
                    mVibrator.vibrate(300);
                }
            } else {
                Log.d(TAG, "Screen is not locked");
                presentReceiver.onReceive(context, null);
            }


            try {
                // Ends early on a notify of lock, otherwise after LOGIN_TIMEOUT_MS; an interrupt
                // is only printed and also ends the wait.
                lock.wait(LOGIN_TIMEOUT_MS);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Unregistering before dismissAll means a result broadcast by dismissAll's
        // finishWithResult no longer reaches this call.
        context.unregisterReceiver(receiver);
        context.unregisterReceiver(presentReceiver);

        dismissAll();

        Log.v(TAG, "max::return result.uaf_cmd_status_code = " + result.result);
        Log.v(TAG, "OK=0, ERR_UNKNOWN=1, ACCESS_DENIED=2, USER_CANCEL=5");
        return result.result;
    }


    static class LoginResultHolder {
        short result;

        private LoginResultHolder() {}
    }


    public static void cancel() {
        Log.d(TAG, "TokenLoginActivity.cancel()");
        dismissAll();
    }

    /**
     * A device-lock fragment is cancelled through its own fragment call; any other fragment ends
     * with ACCESS_DENIED and stops fingerprint scanning. The biometric prompt is cancelled in
     * every case, even when no activity is showing.
     */
    private static void dismissAll() {
        TokenLoginActivity current = currentInstance;
        if (current != null) {
            if (current.fragment instanceof DeviceLockLoginFragment) {
                DeviceLockLoginFragment.cancelFragment();


            } else {
                // ACCESS_DENIED
                current.finishWithResult((short) 2);

                FingerLoginFragment.cancelFingerprint();
            }
            currentInstance = null;
        }

        BioPromptWrapper.cancelPrompt();
    }

    /**
     * setResult covers callers that started this activity for a result, while the package-local
     * broadcast reaches performLogin; clearing the static reference keeps dismissAll from
     * finishing it again.
     */
    public void finishWithResult(short result) {
        setResult(result);
        Intent intent = new Intent(ACTION_LOGIN_RESULT);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_LOGIN_RESULT, result);
        sendBroadcast(intent);

        currentInstance = null;
        fragment = null;
        finish();
    }

    /**
     * Adds a device-lock fragment to the container for the same session and operation.
     */
    public void showFragment() {
        fragment = DeviceLockLoginFragment.newInstance(sessionHandle, operation);

        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // USER_CANCEL
        finishWithResult((short) 5);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_login);
        //get the auth type from the Intent, if not set, use finger (device lock when no fingerprint)
        String cancelDeviceLock = getIntent().getStringExtra(EXTRA_CANCEL_DEVICE_LOCK);
        if (cancelDeviceLock != null) {
            Log.e(TAG, "CANCEL DEVICE LOCK");
            finish();
            return;
        }
        // Set after the cancel-extra check and cleared again in onDestroy.
        currentInstance = this;
        // Becomes -1 when the extra is absent.
        sessionHandle = getIntent().getLongExtra(EXTRA_SESSION_HANDLE, -1);

        BioType bioType;
        Serializable tmp = getIntent().getSerializableExtra(EXTRA_FORCE_AUTH_TYPE);
        if (tmp == null) {
            bioType = BioType.FINGER;
        } else {
            bioType = (BioType) tmp;
        }

        if (bioType == BioType.FINGER && !BioLoginHelper.isFingerprintAuthAvailable(this)) {
            bioType = BioType.DEVICELOCK;
        }
        // After recreation the fragment manager restores the earlier fragment; reusing it avoids
        // adding a second one on top.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        switch (bioType) {
            case PIN:
                fragment = PinLoginFragment.newInstance(sessionHandle, operation);
                break;
            case FINGER:
                fragment = FingerLoginFragment.newInstance(sessionHandle, operation);
                break;
            case DEVICELOCK:
                Log.d(TAG, "bioType == DEVICELOCK");
                fragment = DeviceLockLoginFragment.newInstance(sessionHandle, operation);
                break;
        }

        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        currentInstance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.w(TAG, "onNewIntent");
        // A new intent with the cancel extra closes an activity that is already showing.
        if (intent.getStringExtra(EXTRA_CANCEL_DEVICE_LOCK) != null) finish();
    }
}
