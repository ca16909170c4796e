/*
 * Shows a dialog that asks the user to confirm a sign-in or registration with a fingerprint,
 * filled from extras on the hosting activity's intent. onCreateView inflates the layout, and
 * initViews then picks the icon and texts, wires the cancel and positive buttons to small listener
 * classes, vibrates, and builds a FingerprintUiHelper that reports back through the Callback
 * interface. onResume starts fingerprint listening and onPause stops it, so the sensor is held
 * only while the dialog is in the foreground. A match or the cancel button sends a status to the
 * host activity, which must be an AuthenticationActivity for those casts to hold, then dismisses
 * the dialog and finishes that activity.
 */
package com.lorvalia.main.ui.controls;

import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalia.bluetooth.CTAPCommandConstants;
import com.lorvalia.main.MainService;
import com.lorvalia.main.ui.AuthenticationActivity;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.utility.log.Logger;

import java.io.Serializable;

/**
 * A dialog which uses fingerprint APIs to authenticate the user.
 */
public class AuthenticationDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {

    /**
     * Package-visible so the click listener classes can log under this fragment's tag.
     */
    final String TAG = AuthenticationDialogFragment.class.getSimpleName();

    private Button cancelButton;
    private Button positiveButton;

    private ImageView iconView;
    private TextView primaryDescription;
    private TextView secondaryDescription;
    private TextView tertiaryDescription;

    /**
     * Set at the end of initViews and null before that, which isFingerprintSupported checks before
     * any use.
     */
    private FingerprintUiHelper fingerprintHelper;

    /**
     * Initialize UI components.
     */
    private void initViews(View v) {
        // Set up views.
        String hintText = "";

        iconView = v.findViewById(R.id.img_icon);
        primaryDescription = v.findViewById(R.id.txt_description1);
        secondaryDescription = v.findViewById(R.id.txt_description2);
        tertiaryDescription = v.findViewById(R.id.txt_description3);

        cancelButton = v.findViewById(R.id.cancel_button); // cancel button
        // The cancel button is always wired, while the positive button gets a listener only when
        // the intent carries an AuthenticationScenario hint.
        cancelButton.setOnClickListener(new CancelClickListener(this));
        positiveButton = v.findViewById(R.id.positive_button); // positive button

        // Vibrates once each time the view is built, so again after a rotation.
        vibrate();

        if (getActivity().getIntent() != null) {
            Intent intent = getActivity().getIntent();
            // With no platform extra, the request is treated as account based: the icon comes from
            // the bitmap bytes in EXTRA_ACCOUNT_ICON, or the launcher icon when those bytes are
            // missing or empty.
            Serializable platformType = intent.getSerializableExtra("EXTRA_DEVICE_PLATFORM");
            if (platformType == null) {
                byte[] data = intent.getByteArrayExtra("EXTRA_ACCOUNT_ICON");
                if (data != null && data.length > 0) {
                    // decodeByteArray returns null for bytes it cannot decode, which leaves the
                    // icon view empty.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    iconView.setImageBitmap(bitmap);
                } else {
                    iconView.setImageResource(com.talrelio.mfasdk.R.mipmap.ic_launcher);
                }
            } else {
                // A platform extra of another Serializable type leaves the icon as the layout
                // defines it.
                if(platformType instanceof CTAPCommandConstants.Platform) {
                    CTAPCommandConstants.Platform platform = (CTAPCommandConstants.Platform) platformType;
                    if(CTAPCommandConstants.Platform.Mac == platform) {
                        iconView.setImageResource(R.drawable.main_list_ic_mac);
                    } else if (CTAPCommandConstants.Platform.Fido2 == platform) {
                        // Fido2 hides the icon and the first two lines and shows the third;
                        // primaryDescription is then pointed at the third view, so
                        // EXTRA_FINGERPRINT_DESCRIPTION1 below lands there.
                        tertiaryDescription.setVisibility(View.VISIBLE);

                        iconView.setVisibility(View.INVISIBLE);
                        primaryDescription.setVisibility(View.INVISIBLE);
                        secondaryDescription.setVisibility(View.INVISIBLE);

                        primaryDescription = tertiaryDescription;
                    } else {
                        // Any Platform value other than Mac and Fido2 gets this icon.
                        iconView.setImageResource(R.drawable.main_list_ic_windows);
                    }
                }
            }

            String fingerprintDescription1 = intent.getStringExtra("EXTRA_FINGERPRINT_DESCRIPTION1");
            if (fingerprintDescription1 != null) {
                primaryDescription.setText(fingerprintDescription1);
            }

            String fingerprintDescription2 = intent.getStringExtra("EXTRA_FINGERPRINT_DESCRIPTION2");
            if (fingerprintDescription2 != null) {
                secondaryDescription.setText(fingerprintDescription2);
            }

            Serializable fingerprintHint = intent.getSerializableExtra("EXTRA_FINGERPRINT_HINT");
            // The scenario sets the hint and the positive action: Registration gets
            // RegistrationClickListener, and any other value takes the sign-in branch, where a
            // locked screen relabels the button and switches to LockScreenClickListener.
            if (fingerprintHint != null && (fingerprintHint instanceof AuthenticationActivity.AuthenticationScenario)) {
                AuthenticationActivity.AuthenticationScenario buttonTypes = (AuthenticationActivity.AuthenticationScenario) fingerprintHint;
                if (AuthenticationActivity.AuthenticationScenario.Registration == buttonTypes) { // Registration
                    hintText = getString(R.string.fingerprint_dialog_hint_computer_device_registration);
                    positiveButton.setOnClickListener(new RegistrationClickListener(this));
                } else { // Log in
                    if (isDeviceLocked()) { // Log in & Locked
                        hintText = getString(R.string.fingerprint_dialog_hint_computer_device_sign_in_lock_screen);
                        positiveButton.setText(R.string.btn_secure_lock);
                        positiveButton.setOnClickListener(new LockScreenClickListener(this));
                    } else { // Log in
                        hintText = getString(R.string.fingerprint_dialog_hint_computer_device_sign_in);
                        positiveButton.setOnClickListener(new SignInClickListener(this));
                    }
                }

                // A Fido2 scenario has already passed through the sign-in branch above for its
                // button listener; here only its hint text is replaced.
                if (AuthenticationActivity.AuthenticationScenario.Fido2 == buttonTypes) {
                    hintText = getString(com.talrelio.mfasdk.R.string.gtasm_fingerprint_hint);
                }
            }
        }

        // Initialize the fingerprint dialog.
        fingerprintHelper = new FingerprintUiHelper(getActivity(), v.findViewById(com.talrelio.mfasdk.R.id.fingerprint_icon), v.findViewById(com.talrelio.mfasdk.R.id.fingerprint_status), hintText, this);
    }

    /**
     * Shared by the success, cancel and lock-screen paths; it needs an attached activity, because
     * getActivity() is dereferenced.
     */
    final void dismissAndFinish() {
        dismiss();

        // End the hosting activity.
        getActivity().finish();
    }

    /**
     * Safe to call before initViews or below API 23, since isFingerprintSupported covers both
     * cases.
     */
    final void stopFingerprintListening() {
        if (isFingerprintSupported()) {
            fingerprintHelper.stopListening();
        }
    }

    /**
     * Returns false when the KeyguardManager service is unavailable.
     */
    private boolean isDeviceLocked() {
        KeyguardManager kmgr = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        return kmgr != null && kmgr.isKeyguardLocked();
    }

    private boolean isFingerprintSupported() {
        // The SDK check comes first, so the API 23 helper is never touched on older releases, and
        // the null check covers calls made before onCreateView.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintHelper != null && fingerprintHelper.isFingerprintHardwareDetected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Logger.LogLevel.Info, TAG, "onCreate()...");
        // Keeps this fragment instance across activity recreation such as rotation; onCreateView
        // still runs again and builds a new helper and view references.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(com.gt.fido.fido2.R.string.app_name));
        // These two calls mean touching outside the dialog or pressing Back cannot close it, so
        // only the buttons, a fingerprint result or onResume close it.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        initViews(v);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(Logger.LogLevel.Info, TAG, "onDestroy()...");
        releaseResources();
    }

    @Override
    public void onError() {
        Logger.log(Logger.LogLevel.Debug, TAG, "onError()...");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(Logger.LogLevel.Info, TAG, "onPause()...");
        // Cancels the sensor session while paused; onResume starts a fresh one.
        if (isFingerprintSupported()) {
            fingerprintHelper.stopListening();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(Logger.LogLevel.Info, TAG, "onResume()...");
        if (isFingerprintSupported()) {
            fingerprintHelper.startListening();
        }

        // Dismiss the dialog when the device is unlocked and fingerprint authentication is not available.
        if (!isDeviceLocked() && !isFingerprintSupported()) {
            // When the screen is unlocked and no fingerprint sensor is usable, the dialog closes
            // at once without sending any status to the activity.
            stopFingerprintListening();

            dismiss();
        }
    }

    private void releaseResources() {

    }

    private void vibrate() {
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (v == null) {
            return;
        }

        // Vibrates for 1000 ms. Without the vibrator service, the method returns first and nothing
        // happens.
        v.vibrate(1000);
    }

    @Override
    public void onAuthenticated() {
        // Runs about one second after the match, posted by AuthenticatedRunnable, and by then the
        // fragment may be detached or the activity finishing; in that case it returns without
        // reporting.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Logger.log(Logger.LogLevel.Debug, TAG, "onAuthenticated()...");
        AuthenticationActivity activity = (AuthenticationActivity) getActivity();
        // The status goes out before dismissAndFinish ends the activity.
        activity.responseAuthenticationResult(MainService.AuthenticationStatus.Success);

        dismissAndFinish();
    }
}
