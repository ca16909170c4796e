/*
 * Runs the fingerprint step of a token login inside a TokenLoginActivity. onCreate reads the
 * session handle and operation from the arguments and opens a TokenApi on that session.
 * onCreateView then starts FingerprintManager authentication and shows a non-cancelable dialog,
 * whose status line the inner callback updates. When a finger is recognized, runFingerLogin does
 * one of two things: it logs in with the existing finger auth key, or it first initializes the
 * token with a random PIN and creates that key. Either way it posts a runnable to report the
 * outcome. The static cancellation signal is shared by all instances, so cancelFingerprint and
 * onDetach can stop a scan that is running.
 */
package com.gt.fido.uafv1.authenticator;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvalia.biose.biologinhelper.BioLoginHelper;
import com.lorvalia.uafv1.client.R;
import com.gt.fido.uafv1.asm.AsmHelper;
import com.gt.fido.uafv1.core.Operation;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApiReturn;

import java.security.SecureRandom;

public class FingerLoginFragment extends Fragment {
	
    private static final String TAG;
    
    private TokenApi tokenApi;
    int hintColor;
	private int successColor;
	private int warningColor;
	private Operation operation;
	/**
	 * Taken from the arguments and passed to the TokenApi in onCreate; it stays 0 when the
	 * fragment has no arguments.
	 */
	private long sessionHandle;
	private Handler handler;
	private FingerprintManager fingerprintManager;
	private TextView descriptionView;
	ImageView iconView;
	TextView statusView;
	AlertDialog dialog;
	/**
	 * Static so that cancelFingerprint can reach the signal of whichever instance started a scan;
	 * each new scan in showFingerprintDialog overwrites it.
	 */
	static CancellationSignal sCancelSignal;
	TokenLoginActivity activity;
	/**
	 * Posted 1800 ms after each error message and removed on success, so it never replaces the
	 * success text.
	 */
	private Runnable resetStatusRunnable;

   static {
        TAG = "m";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
		sessionHandle = 0;
        if (getArguments() != null) {
            // Reads the keys written by newInstance; a fragment built without them keeps handle 0
            // and a null operation.
            sessionHandle = getArguments().getLong("ARG_SESSION_HANDLE");
            operation = (Operation)getArguments().getSerializable("ARG_OPERATION_TYPE");
        }
        
        // The host is cast, so this fragment can only be attached to a TokenLoginActivity; any
        // other host throws ClassCastException here.
        activity = (TokenLoginActivity)getActivity();
        hintColor = getColorCompat(R.color.hint_color);
        successColor = getColorCompat(R.color.success_color);
        warningColor = getColorCompat(R.color.warning_color);
        
        try {
			// If construction or init throws, tokenApi stays null. onCreateView then skips the
			// fingerprint dialog while the activity finishes with result 1.
			tokenApi = new TokenApi(activity).init();
			tokenApi.setSessionHandle(sessionHandle);
		} catch (Exception e) {
			AsmHelper.showNotification(992, e.toString());
			e.printStackTrace();
			activity.finishWithResult((short) 1);
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d(TAG, "onCreateView");
    	// Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_finger_login, container, false);
        // No scan is started when the token could not be opened in onCreate.
        if (tokenApi != null) {
            showFingerprintDialog();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the running scan so no callback reaches a detached fragment, and clears the
        // shared signal so cancelFingerprint finds nothing to cancel.
        if (sCancelSignal != null) {
            sCancelSignal.cancel();
            sCancelSignal = null;
        }

        // Dismissed here so the dialog does not outlive the fragment's attachment to its host.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    static String getLogTag() {
    	return TAG;
    }
    
    /**
     * Receives the events of the scan started in showFingerprintDialog. Errors, failed matches and
     * help hints go to the status line through showError, while success runs the token login
     * directly on the callback.
     */
    @TargetApi(Build.VERSION_CODES.M)
	class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback    {
	    final FingerLoginFragment fragment = FingerLoginFragment.this;
	    @Override
	    public void onAuthenticationError(int errorCode, CharSequence errString) {
	        Log.d(FingerLoginFragment.getLogTag(), "onAuthenticationError: " + errString + ", (" + errorCode + ")");
	        
	        // The scan can report before the dialog is built, or after the activity starts
	        // finishing; both cases are ignored.
	        if (activity == null || activity.isFinishing() || dialog == null) {
	        	return;
	        }
	        
	        showError(errString);
	        // Delays handling by 1800 ms, the same time showError keeps a message, so the error
	        // can be read before ResultRunnable acts on the code.
	        statusView.postDelayed(new ResultRunnable(this, errorCode), 1800);
	    }

	    @Override
	    public void onAuthenticationFailed() {
	        Log.d(FingerLoginFragment.getLogTag(), "onAuthenticationFailed");
	        // A finger was read but not matched; the scan keeps running, so the user can try
	        // again.
	        showError(activity.getString(R.string.gtasm_fingerprint_not_recognized));
	    }

	    @Override
	    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
	    	Log.d(FingerLoginFragment.getLogTag(), "onAuthenticationHelp: helpCode=" + helpMsgId + ", helpString=" + helpString);
	        showError(helpString);
	    }

	    @Override
	    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
	    	Log.d(FingerLoginFragment.getLogTag(), "onAuthenticationSucceeded");
	        // Stops a pending hint reset so it cannot replace the success text set next.
	        statusView.removeCallbacks(resetStatusRunnable);
	        iconView.setImageResource(R.drawable.ic_fingerprint_success);
	        statusView.setTextColor(successColor);
	        statusView.setText(R.string.gtasm_fingerprint_success);
	        
	        // Runs the token login synchronously on the callback; its outcome is reported by
	        // runnables posted to handler.
	        runFingerLogin();
	        
	        Log.d(FingerLoginFragment.getLogTag(), "onAuthenticationSucceeded() End.");
	    }
	}
    
	@SuppressWarnings("deprecation")
    private void showFingerprintDialog()
    {
        // FingerprintManager needs API 23, so on older systems no scan starts and no dialog
        // appears.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        	return;
        }
        
        final KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // Without a secure lock screen, the token is reset and AsmHelper's shared TokenApi is
        // cleared. The activity then finishes with result 1 after notification 801.
        if (!km.isKeyguardSecure()) {
        	tokenApi.resetVSE();
        	AsmHelper.setTokenApi(null);
            AsmHelper.showNotification(801, "");
            activity.finishWithResult((short) 1);
            return;
        }
        
        // Builds the dialog and starts the scan once; later calls while a dialog exists do
        // nothing.
        if (dialog == null) {
        	try
        	{
    			// Stored statically before authenticate so cancelFingerprint and onDetach can stop
    			// this scan.
    			sCancelSignal = new CancellationSignal();
    			fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
    			// Starts the scan with no crypto object and a null handler, so the callbacks
    			// arrive on the main looper.
    			fingerprintManager.authenticate(null, sCancelSignal, 0, new FingerprintAuthCallback(), null);
        	}
        	catch ( SecurityException e) {
				e.printStackTrace();
				Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
				activity.finishWithResult((short) 1);
				return;
			}
    		
    		
    		resetStatusRunnable = new FingerprintHintUpdater(this);
        	
	        LayoutInflater inflater = LayoutInflater.from(activity);
	        View v = inflater.inflate(R.layout.dialog_finger_login, null);
	        
	        descriptionView = (TextView)v.findViewById(R.id.fingerprint_description);
	        iconView = (ImageView)v.findViewById(R.id.fingerprint_icon);
	        statusView = (TextView)v.findViewById(R.id.fingerprint_status);
	        
	        // Get Dialog text and Clear it
	        String dialogTitle = AsmHelper.getFingerDialogTitle();
	        String dialogContent = AsmHelper.getFingerDialogContent();
	        // The custom texts are read and then cleared, so they apply only to this one dialog.
	        AsmHelper.clearDialogPrefs();
	        
	        if (dialogTitle == null) {
	        	dialogTitle = getString(R.string.gtasm_fingerprint_dialog_title);
	        }
	        // A null content falls back to the default description, an empty string hides the
	        // description view, and any other text is shown as given.
	        if (dialogContent == null) {
	        	dialogContent = getString(R.string.gtasm_fingerprint_description);
	        	descriptionView.setText(dialogContent);
	        } else if (dialogContent.isEmpty()) {
	        	descriptionView.setVisibility(View.GONE);
	        } else {
	        	descriptionView.setText(dialogContent);
	        }
	        
	        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(activity);
	        alertDlgBuilder.setTitle(dialogTitle);
	        alertDlgBuilder.setView(v);
	        // Not cancelable, so back presses and outside taps do not close it; only the buttons
	        // or code dismiss it.
	        alertDlgBuilder.setCancelable(false);
	        
	        alertDlgBuilder.setNegativeButton(R.string.gtasm_dialog_cancel, new CancelClickListener(this));
	        alertDlgBuilder.setPositiveButton(R.string.gtasm_dialog_use_device_credential, new RetryClickListener(this));
	        
	        dialog = alertDlgBuilder.create();
	        dialog.setOnDismissListener(new FingerDialogDismissListener(this));
	        dialog.show();
	        // AlertDialog.getButton returns a button only after the dialog is created, so this
	        // call has to follow show().
	        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        }
    }
    
	private void showError(CharSequence error) {

        Activity activity = this.activity;
        // Same guard as onAuthenticationError: until the dialog is built, iconView and statusView
        // are still null.
        if (activity == null || activity.isFinishing() || dialog == null) {
            return;
        }
        
        Log.d(FingerLoginFragment.getLogTag(), "showError: " + error);

        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusView.setText(error);
        statusView.setTextColor(warningColor);
        // Removing and then reposting restarts the 1800 ms timer, so each new error stays visible
        // for the full delay.
        statusView.removeCallbacks(resetStatusRunnable);
        statusView.postDelayed(resetStatusRunnable, 1800);
        
    }
    
    private int getColorCompat(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The themed getColor overload exists from API 23; older systems use the one-argument
            // form.
            return getResources().getColor(color, activity.getTheme());
        } else {
            return getResources().getColor(color);
        }
    }
    
	/**
	 * Returns the first check that fails: -1 when USE_FINGERPRINT is not granted, 12 when there is
	 * no FingerprintManager or no sensor, 11 when the lock screen is not secure or no finger is
	 * enrolled, and 0 when all checks pass. It targets API 23, so callers must check the SDK level
	 * first.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static int checkFingerprintAvailability(Context context)
    {
        if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			Log.e(TAG, "USE_FINGERPRINT: Permission not granted");
			return -1;
		}
		
		FingerprintManager fpManager = context.getSystemService(FingerprintManager.class);
		if (fpManager == null) {
			Log.e(TAG, "FingerprintManager is null");
			return 12;
		}
		
		if (!fpManager.isHardwareDetected()) {
			return 12;
		}

        final KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Check whether a secure lock screen is set and at least one fingerprint is enrolled
        if (!km.isKeyguardSecure() || !fpManager.hasEnrolledFingerprints()) {
            return 11;
        }
    
		return 0;
    }
	
	public static
	FingerLoginFragment newInstance(long sessionHandle, Operation operation)
	{
		// Below API 23 it shows notification 802 and returns null, so callers must handle a null
		// fragment.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			AsmHelper.showNotification(802, "");
			return null;
		}
		
        FingerLoginFragment fragment = new FingerLoginFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_SESSION_HANDLE", sessionHandle);
        args.putSerializable("ARG_OPERATION_TYPE", operation);
        fragment.setArguments(args);
        return fragment;
	}
	
	public static void cancelFingerprint() {
    	// Checks isCanceled so a scan is not cancelled twice; unlike onDetach, it leaves the field
    	// set.
    	if (sCancelSignal != null && !sCancelSignal.isCanceled()) {
    		sCancelSignal.cancel();
    		Log.d("FingerLoginFragment", "cancel() callled!");
    	}
    }
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void hideConfirmDeviceCredentialScreen() {
		Log.d(TAG, "showConfirmDeviceCredentialScreen");
		// Dropping the dialog reference lets a later showFingerprintDialog call build a new
		// dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		activity.showFragment();
	}
	
	/**
	 * Takes one of two paths. With an existing auth key, it renews the finger detection key if
	 * needed and logs in by finger. Otherwise it initializes the token with a random PIN, logs in
	 * with it and creates the finger auth key. Token init or PIN login failures finish with result
	 * 1; success posts SuccessRunnable.
	 */
	private void runFingerLogin() {
		BioLoginHelper bioLogin = new BioLoginHelper(activity, tokenApi.getSessionHandle());
		
		if (bioLogin.isAuthKeyExist()) {
			// The key named FingerLoginAuthAESKey is checked before each finger login and
			// recreated when the check fails.
			if (!bioLogin.isFingerKeyValid("FingerLoginAuthAESKey")) {
				Log.d(TAG, "bio authkey exist, create new finger detection key...");
				bioLogin.createFingerEnrollDetectionKey_api23();
			}
			
			TokenApiReturn ok = tokenApi.fingerLogin();
			if (ok.ck_rv != 0) {
				Log.e(TAG, "Finger bio_login failed: 0x" + Long.toHexString(ok.ck_rv));
				showError(ok.err_desc);
				// Waits 1800 ms so the error set by showError is visible before ErrorRunnable
				// runs.
				handler.postDelayed(new ErrorRunnable(this), 1800);
				return;
			} else {
				Log.i(TAG, "FingerLogin successful!");
			}
		} else {
			Log.d(TAG, "Finger Authkey not exits, do token initialize");
			SecureRandom random = new SecureRandom();
			// nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so the PIN is a decimal string of
			// one to ten digits; for example, 48213 becomes "48213".
			int r = random.nextInt(Integer.MAX_VALUE);

			String pin = "" + r;
			Log.d(TAG, "init with random pin");
			TokenApiReturn ok = tokenApi.initToken(pin);
			if (ok.ck_rv != 0) {
				AsmHelper.showNotification(990, "vSE: initToken() failed!");
				activity.finishWithResult((short) 1);
				return;
			} else {
				Log.d(TAG, "initToken successfully");
			}

			// Logs in with the PIN just set; a failure here stops before initFingerAuthKey runs.
			ok = tokenApi.pinLogin(pin);
			if (ok.ck_rv != 0) {
				AsmHelper.showNotification(990, "vSE: pinLogin() failed!");
				activity.finishWithResult((short) 1);
				return;
			} else {
				Log.d(TAG, "pinLogin successfully");
			}
            
			if (tokenApi.initFingerAuthKey().ck_rv != 0) {
				showError(activity.getString(R.string.gtasm_err_init_finger_authkey_failed));
				handler.postDelayed(new ErrorRunnableAlt(this), 1800);
				return;
			}
			Log.i(TAG, "initFingerAuthKey successful!");
		}
		
		// Posted with zero delay so it runs after the current callback returns, not inside it.
		handler.postDelayed(new SuccessRunnable(this), 0);
	}
}
