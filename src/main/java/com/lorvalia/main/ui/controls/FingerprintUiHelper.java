/*
 * Drives one fingerprint authentication session and keeps an icon and a status text in step with
 * it. startListening begins FingerprintManager authentication with a new CancellationSignal, and
 * the framework then calls back into the onAuthentication methods. Failures and help messages show
 * an error state, which ResetHintRunnable turns back into the idle icon, color and hint 1600 ms
 * later. Success shows a success state, and after 1000 ms AuthenticatedRunnable calls
 * Callback.onAuthenticated. stopListening cancels the session and sets a flag so later error
 * callbacks are ignored.
 */
package com.lorvalia.main.ui.controls;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.lorvalia.mfa.authenticator.R;

/**
 * Small helper class to manage text/icon around fingerprint authentication UI.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

	/**
	 * Milliseconds between showing the success state and calling onAuthenticated.
	 */
	private final long successDelay = 1000;
	/**
	 * Milliseconds an error stays on screen before the hint returns; also the wait before onError
	 * after a hard error.
	 */
	private final long errorDelay = 1600;

	private final FingerprintManager fingerprintManager;
	final ImageView iconView;
	final TextView statusView;
	final Callback callback;
	private CancellationSignal cancellationSignal;

	/**
	 * Set by stopListening and cleared by startListening; onAuthenticationError checks it.
	 */
	private boolean cancelled;

	/**
	 * These three fields hold the idle state that ResetHintRunnable restores; the constructor sets
	 * them once.
	 */
	int iconRes;
	int colorRes;
	String hintText;

	FingerprintUiHelper(Context context, ImageView icon, TextView errorTextView,
						String hintText, Callback callback) {
		this.fingerprintManager = context.getSystemService(FingerprintManager.class);
		this.iconView = icon;
		this.statusView = errorTextView;
		this.callback = callback;

		// Uses the normal hint when the screen is locked or fingerprints are enrolled; otherwise
		// it shows a failure look with a not-registered message, which also becomes what each
		// reset returns to.
		if (isKeyguardLocked(context) || (this.fingerprintManager != null && this.fingerprintManager.hasEnrolledFingerprints())) {
			this.iconRes = R.drawable.fingerprint_ic;
			this.colorRes = R.color.colorHint;
			this.hintText = hintText;
		} else {
			this.iconRes = R.drawable.fingerprint_ic_failure;
			this.colorRes = R.color.colorAuthenticateFailure;
			this.hintText = context.getString(R.string.fingerprint_dialog_not_registered);
		}

		this.iconView.setImageResource(this.iconRes);
		this.statusView.setText(this.hintText);
	}

	/**
	 * Checks if the Keyguard is currently locked.
	 */
	private boolean isKeyguardLocked(Context context) {
		KeyguardManager kgm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return kgm != null && kgm.isKeyguardLocked();
	}

	/**
	 * Checks if fingerprint detecting hardware is available.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean isFingerprintHardwareDetected() {
		return fingerprintManager != null && fingerprintManager.isHardwareDetected();
	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
		if (!cancelled) {
			showError(errString);
			// An error callback ends the session, so after the message shows, the callback hears
			// of it errorDelay later.
			iconView.postDelayed(new ErrorRunnable(this), errorDelay);
		}
	}

	@Override
	public void onAuthenticationFailed() {
		// A finger that does not match leaves the session running; only the text changes, and it
		// is reset later.
		showError(iconView.getResources().getString(R.string.fingerprint_dialog_not_recognized));
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		showError(helpString);
	}

	@SuppressLint("NewApi")
	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		// Cancels any pending reset, so the hint does not overwrite the success text during the
		// one-second wait.
		statusView.removeCallbacks(resetHintRunnable);
		iconView.setImageResource(R.drawable.fingerprint_ic_success);
		statusView.setTextColor(statusView.getResources().getColor(R.color.colorAuthenticateSuccess, null));
		statusView.setText(R.string.fingerprint_dialog_success);
		iconView.postDelayed(new AuthenticatedRunnable(this), successDelay);
	}

	public void startListening() {
		if (!isFingerprintHardwareDetected()) {
			return;
		}

		cancellationSignal = new CancellationSignal();
		cancelled = false;
		// Passes no crypto object and no handler; the results arrive at this instance's overrides.
		fingerprintManager.authenticate(null, cancellationSignal, 0 /* flags */, this, null);
	}

	public void stopListening() {
		// The null check makes repeated calls harmless, and cancelled is set before cancel() so
		// the error callback that follows is ignored.
		if (cancellationSignal != null) {
			cancelled = true;
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
	}

	@SuppressLint("NewApi")
	private void showError(CharSequence error) {
		iconView.setImageResource(R.drawable.fingerprint_ic_failure);
		statusView.setText(error);
		statusView.setTextColor(statusView.getResources().getColor(R.color.colorAuthenticateFailure, null));
		statusView.removeCallbacks(resetHintRunnable); // remove the pending reset before posting it again.
		statusView.postDelayed(resetHintRunnable, errorDelay);
	}

	/**
	 * Field initializers run before the constructor body, so this is set before any callback can
	 * post it.
	 */
	private Runnable resetHintRunnable = new ResetHintRunnable(this);

	/**
	 * Callback interface that a class needs to implement to handle callbacks.
	 */
	public interface Callback {
		void onAuthenticated();

		void onError();
	}
}
