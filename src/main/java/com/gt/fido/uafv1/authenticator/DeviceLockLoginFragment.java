/*
 * Confirms the device credential through the keyguard's confirm screen, then logs into the token
 * session held by TokenLoginActivity. newInstance packs the session handle into the arguments.
 * onCreate builds TokenApi on that handle and registers the static instance, and onCreateView
 * launches the confirm screen when TokenApi is ready. onActivityResult logs in or ends the
 * activity with a result: 0 success, 1 setup failure, 2 login failure or other cancellation, 5
 * user cancellation. cancelFragment reaches the live fragment through the static instance, which
 * onDestroy clears.
 */
package com.gt.fido.uafv1.authenticator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvalia.biose.biologinhelper.BioLoginHelper;
import com.lorvalia.uafv1.client.R;
import com.gt.fido.uafv1.asm.AsmHelper;
import com.gt.fido.uafv1.core.Operation;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApiReturn;

import java.security.SecureRandom;

public class DeviceLockLoginFragment extends Fragment {

    /**
     * Request code for the confirm screen. onActivityResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_DEVICE_CREDENTIAL = 1500;

    private final	String	tag = DeviceLockLoginFragment.class.getSimpleName();
    private			TokenApi	tokenApi;
    private 		TokenLoginActivity activity;
    /**
     * Set by cancelFragment, so the RESULT_CANCELED that follows finishes with 2 instead of the
     * user-cancel code 5.
     */
    private			boolean	cancelledByApp = false;

    private static DeviceLockLoginFragment instance;

    public DeviceLockLoginFragment() {
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DeviceLockLoginFragment.
     */
    public static DeviceLockLoginFragment newInstance(long token, Operation opr) {
        DeviceLockLoginFragment fragment = new DeviceLockLoginFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_SESSION_HANDLE", token);
        args.putSerializable("ARG_OPERATION_TYPE", opr);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Does nothing when no fragment is live. SINGLE_TOP reuses TokenLoginActivity when it is
     * already at the top of its task, delivering the cancel extra instead of creating a second
     * copy.
     */
    public static void cancelFragment() {
        if (instance != null) {
            Log.w("DeviceLockLoginFragment", "cancel() called");
            instance.cancelledByApp = true;
            Intent intent = new Intent(instance.activity, TokenLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("EXTRA_CANCEL_DEVICE_LOCK", "CANCEL");
            instance.activity.startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showDeviceCredentialScreen() {
        Log.d(tag, "showConfirmDeviceCredentialScreen");
        KeyguardManager mKeyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // An insecure keyguard finishes with 1. If the intent comes back null, no screen is shown
        // and no result is reported.
        if (!mKeyguardManager.isKeyguardSecure()) {
            activity.finishWithResult((short) 1);
            return;
        }

        Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent("", "");
        if (intent != null)
            startActivityForResult(intent, REQUEST_DEVICE_CREDENTIAL);
    }

    /**
     * Same flow as BioPromptWrapper.loginWithBioSe, but it finishes the activity instead of
     * calling a callback. bindToken replaces initBioAuthKey. bioLogin and bindToken failures give
     * 2, while initToken and pinLogin failures give 1.
     */
    private void	loginWithDeviceCredential()	{
        BioLoginHelper helper = new BioLoginHelper(activity, tokenApi.getSessionHandle());
        if (helper.isAuthKeyExist()) {
            TokenApiReturn ret = tokenApi.bioLogin();
            if (ret.ck_rv != 0) {
                Log.e(tag, "bio_login failed: 0x" + Long.toHexString(ret.ck_rv));
                activity.finishWithResult((short) 2);
                return;
            }

            Log.i(tag, "BioLogin successful!");
        }
        else {
            Log.d(tag, "Authkey not exits, do token initialize");
            String pin = "" + (new SecureRandom().nextInt(Integer.MAX_VALUE));
            Log.d(tag, "init with random pin");
            TokenApiReturn ret = tokenApi.initToken(pin);
            if (ret.ck_rv != 0) {
                AsmHelper.showNotification(990, "vSE: initToken() failed!");
                activity.finishWithResult((short) 1);
                return;
            }
            Log.d(tag, "initToken successfully");

            ret = tokenApi.pinLogin(pin);
            if (ret.ck_rv != 0) {
                AsmHelper.showNotification(990, "vSE: pinLogin() failed!");
                activity.finishWithResult((short) 1);
                return;
            }
            Log.d(tag, "pinLogin successfully");

            // Bound on the session the PIN login used: initToken ended the one the helper was made with.
            if (new BioLoginHelper(activity, tokenApi.getSessionHandle()).bindToken() != 0) {
                activity.finishWithResult((short) 2);
                return;
            }

            Log.d(tag, "Init DeviceLockAuthKey successfully");
        }
        activity.finishWithResult((short) 0);
    }

    // 取得密碼後呼叫
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_DEVICE_CREDENTIAL) {
            Log.d(tag, "DeviceLockLoginFragment.onActivityResult: resultCode = " + resultCode);
            // RESULT_OK goes to login. A user's RESULT_CANCELED gives 5, while an app cancel and
            // any other code give 2. For example, resultCode 0 with cancelledByApp false gives 5.
            if (resultCode == Activity.RESULT_OK) {
                loginWithDeviceCredential();

            } else {
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (cancelledByApp) {
                        Log.d(tag, "DeviceLockLoginFragment.onActivityResult: canceled by App");
                    } else {
                        activity.finishWithResult((short) 5);
                        return;
                    }
                }

                activity.finishWithResult((short) 2);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w(tag, "onCreate");
        super.onCreate(savedInstanceState);
        long handle= 0;
        if (getArguments() != null) {
            handle = getArguments().getLong("ARG_SESSION_HANDLE");
        }

        // The cast throws ClassCastException if another activity hosts this fragment. instance is
        // registered before TokenApi init, so cancelFragment works even if init fails.
        activity = (TokenLoginActivity)getActivity();
        instance = this;

        try {
            // If init throws, tokenApi stays null and onCreateView skips the confirm screen,
            // leaving the finishWithResult(1) here as the only outcome.
            tokenApi = new TokenApi(activity).init();
            tokenApi.setSessionHandle(handle);
        }
        catch (Exception e) {
            AsmHelper.showNotification(992, e.toString());
            e.printStackTrace();
            activity.finishWithResult((short) 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.w(tag, "onCreateView");
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_finger_login, container, false);

        if (tokenApi != null) {
            showDeviceCredentialScreen();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // Cleared only when it is still this fragment, so destroying an older fragment does not
        // erase a newer one registered in its onCreate.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

}
