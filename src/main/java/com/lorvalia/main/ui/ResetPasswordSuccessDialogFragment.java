/*
 * A confirmation dialog shown after a reset mail has been sent. It reads the account address
 * passed under ResetPasswordDialogFragment.RESET_ACCOUNT, formats it into the description text and
 * hands button events to its callback object.
 */
package com.lorvalia.main.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.ResetPasswordSuccessDialogBinding;
import com.lorvalia.utility.log.Logger;

public class ResetPasswordSuccessDialogFragment extends DialogFragment {
    /*------------------------------
    Members
    -------------------------------*/
    private ResetPasswordSuccessDialogBinding binding;
    private final String logTag = ResetPasswordSuccessDialogFragment.class.getSimpleName();
    private String account;

    /*------------------------------
     Callback Interfaces
    -------------------------------*/
    private final ResetPasswordCallback callback = new ResetPasswordSuccessCallbackImpl(this);

    /*------------------------------
    Overrides
    -------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(Logger.LogLevel.Info, logTag, "onCreate()...");

        // The instance survives configuration changes, and its account and binding are rebuilt in
        // onCreateView each time the view is recreated.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.reset_password_success_dialog, container, false);

        binding.setCallback(callback);
        // Requires arguments set through setArguments, as ResetPasswordDialogFragment does.
        // Without arguments getArguments() is null and this throws; if the key is missing, account
        // is null and the text shows "null".
        account = getArguments().getString(ResetPasswordDialogFragment.RESET_ACCOUNT);
        binding.setDescription(String.format(getString(R.string.send_reset_pwd_mail_success_description), account));

        return binding.getRoot();
    }


}
