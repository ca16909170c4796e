/*
 * Handles the mail sign-in and registration form. Text-change callbacks store the last email,
 * trimmed, and the last password, as typed, then set error states and the Next button. The button
 * handlers act on those stored values. Next checks the network and the email, shows loading, and
 * calls registerAccount or signInAccount according to the activity's mode.
 */
package com.lorvalia.main.ui;

import android.os.Message;
import android.text.Editable;

import com.lorvalia.main.model.Globals;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.MailLoginActivityBinding;

class MailLoginCallbackImpl
    implements MailLoginCallback
{

    /**
     * Both fields stay null until their first text-change callback, so the button handlers see
     * only what was last typed, or null.
     */
    private String email;
    private String password;
    final MailLoginActivity activity;

    MailLoginCallbackImpl(MailLoginActivity maillogingactivity)
    {
        activity = maillogingactivity;
    }

    private void updateNextButtonState()
    {
        boolean flag;
        MailLoginActivityBinding maillogingactivitybinding;
        // Next is enabled only when both stored values pass. Each text callback calls this after
        // its own field turns valid, so the other field's last value still gates the button.
        if (activity.isValidEmail(email) && activity.isValidPassword(password)){
            maillogingactivitybinding = activity.binding;
            flag=true;
        } else {
            maillogingactivitybinding = activity.binding;
            flag=false;

        }
        maillogingactivitybinding.setEnableNextBtn(flag);

    }

    /**
     * Clears the password and any server error, then flips between the register and sign-in UI;
     * any other mode leaves the UI as it is.
     */
    public void onChangeOptionButtonClick() {

        activity.passwordInput.setText("");
        activity.setPasswordError(false, "");
        activity.binding.setShowServerError(false);
        activity.binding.setServerError("");

        if (activity.mode == MailLoginActivity.AuthMode.Register) {

            activity.setSignInUi(false);

        }else if (activity.mode == MailLoginActivity.AuthMode.SignIn) {
            activity.setRegisterUi();

        }
        // A null or empty email shows no error here, unlike onEmailTextChanged, which flags
        // whatever isValidEmail rejects.
        if (email != null && !email.isEmpty() && !activity.isValidEmail(email)) {
            activity.setEmailError(true, activity.getString(R.string.txt_email_error));
        }else{
            activity.setEmailError(false, "");

        }

    }

    public void onEmailTextChanged(Editable editable)
    {
        activity.binding.setShowServerError(false);
        activity.binding.setServerError("");
        // The email is trimmed but the password is stored exactly as typed, so spaces count as
        // part of the password.
        email = editable.toString().trim();
        if (!activity.isValidEmail(email)) {
            activity.setEmailError(true, activity.getString(R.string.txt_email_error));
            activity.binding.setEnableNextBtn(false);
        } else {
            updateNextButtonState();
            activity.setEmailError(false, "");
        }
    }

    public void onForgetPasswordButtonClick() {
        if (!activity.isNetworkOn) {
            activity.showNetworkDialog();
            return;
        }
        // The dialog is shown first, then both inputs are cleared and Next is disabled directly
        // instead of through updateNextButtonState.
        new ResetPasswordDialogFragment().show(activity.getFragmentManager(), activity.logTag);
        activity.emailInput.setText("");
        activity.passwordInput.setText("");
        activity.hideSoftKeyboard();
        activity.binding.setEnableNextBtn(false);

    }

    public void onNextButtonClick()
    {
        if (!activity.isNetworkOn)
        {
            activity.showNetworkDialog();
            return;
        }
        // Only the email is rechecked here. The password is not rechecked and is passed on as last
        // stored.
        if (!activity.isValidEmail(email))
        {
            activity.setEmailError(true, activity.getString(R.string.txt_email_error));
            return;
        }
        activity.binding.setIsLoading(true);
        activity.hideSoftKeyboard();
        // The third argument is false on both the register path and the sign-in path.
        if (activity.mode == MailLoginActivity.AuthMode.Register)
        {
            activity.registerAccount(email, password, false);
            return;
        }
        if (activity.mode == MailLoginActivity.AuthMode.SignIn)
        {
            activity.signInAccount(email, password, false);
            return;
        } else
        {
            return;
        }
}

    public void onPasswordTextChanged(Editable editable)
    {
        activity.binding.setShowServerError(false);
        activity.binding.setServerError("");
        // The raw text is kept, so a password with leading or trailing spaces is judged and sent
        // with those spaces.
        password = editable.toString();
        if (!activity.isValidPassword(password)) {
            activity.setPasswordError(true, activity.getString(R.string.txt_password_error));
            activity.binding.setEnableNextBtn(false);
        } else {
            updateNextButtonState();
            activity.setPasswordError(false, "");
        }
    }

    /**
     * This only works in debug mode. The first tap of a series, while debugTapCount is 0,
     * schedules 1001 for 10 s later. Every tap sends 1000.
     */
    public void onTitleTextClick()
    {
        if (!Globals.isDebugMode())
        {
            return;
        }
        if (activity.debugTapCount == 0)
        {
            activity.mainHandler.sendEmptyMessageDelayed(1001, 10000L);
        }
        Message.obtain(activity.mainHandler, 1000).sendToTarget();
    }
}
