/*
 * Callbacks for the reset-password dialog. Typing stores the trimmed email in the fragment's
 * accountEmail and shows or clears the email warning. Send checks the network and, when the email
 * is not empty, shows loading and sends the reset request. Close dismisses the dialog.
 */
package com.lorvalia.main.ui;

import android.text.Editable;

import com.lorvalia.mfa.authenticator.R;

class ResetPasswordCallbackImpl
    implements ResetPasswordCallback
{

    final ResetPasswordDialogFragment fragment;

    ResetPasswordCallbackImpl(ResetPasswordDialogFragment resetpassworddialogfragment)
    {
        fragment = resetpassworddialogfragment;
    }

    public void onCloseButtonClick()
    {
        fragment.dismiss();
    }

    public void onEmailTextChanged(Editable editable)
    {
        fragment.accountEmail = editable.toString().trim();
        ResetPasswordDialogFragment resetpassworddialogfragment;
        boolean flag;
        String s;
        // The warning follows isValidEmail, while Send checks only that accountEmail is non-empty
        // and does not repeat this validation.
        if (!fragment.isValidEmail(fragment.accountEmail))
        {
            resetpassworddialogfragment = fragment;
            flag = true;
            s = resetpassworddialogfragment.getString(R.string.txt_email_error);
        } else
        {
            resetpassworddialogfragment = fragment;
            flag = false;
            s = "";
        }
        resetpassworddialogfragment.updateWarning(flag, s);
    }

    public void onSendButtonClick()
    {
        if (!fragment.isNetworkAvailable())
        {
            fragment.showNetworkUnavailableDialog();
            return;
        }
        // accountEmail is null until the first text change, so Send does nothing until something
        // has been typed.
        if (fragment.accountEmail != null && !fragment.accountEmail.isEmpty())
        {
            fragment.binding.setIsLoading(true);
            ResetPasswordDialogFragment resetpassworddialogfragment = fragment;
            resetpassworddialogfragment.sendResetPasswordRequest(resetpassworddialogfragment.accountEmail);
            return;
        } else
        {
            return;
        }
    }
}
