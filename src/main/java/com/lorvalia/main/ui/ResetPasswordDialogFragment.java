/*
 * A dialog that asks for an account email and requests a password-reset mail for it. The
 * data-bound layout holds four pieces of state: the warning text, whether the warning is shown,
 * whether the send button is enabled, and whether the dialog is loading. sendResetPasswordRequest
 * sends a RESET_PASSWORD command through ProxyHandler and parses the JSON reply. The reply is
 * posted as message 102 to a Handler that keeps only a weak reference to the fragment. The handler
 * clears the loading state, then either opens the success dialog and dismisses this one, or shows
 * a warning chosen by the server's error code.
 */
package com.lorvalia.main.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvalia.main.proxy.AccountInfo;
import com.lorvalia.main.proxy.Command;
import com.lorvalia.main.proxy.ProxyHandler;
import com.lorvalia.main.proxy.Response;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.ResetPasswordDialogBinding;
import com.lorvalia.utility.log.Logger;

import java.lang.ref.WeakReference;

import org.apache.commons.validator.routines.EmailValidator;

public class ResetPasswordDialogFragment extends DialogFragment {
     /*------------------------------
     Constants
    -------------------------------*/
     public static final String RESET_ACCOUNT = "RESET_ACCOUNT";
    /*------------------------------
    Members
    -------------------------------*/
    ResetPasswordDialogBinding binding;
    /**
     * Read by the handler when opening the success dialog. sendResetPasswordRequest takes its
     * address as a parameter and does not assign this field, so it must be set separately for the
     * success dialog to show the address.
     */
    String accountEmail;
    private EditText mailEditText;

    /**
     * Used both as the log tag and as the fragment tag under which the success dialog is shown.
     */
    private final String tag = ResetPasswordDialogFragment.class.getSimpleName();
    /**
     * Created with the fragment, so it runs on the looper of the thread that constructs the
     * fragment. Its weak reference lets a late reply arrive without keeping a destroyed fragment
     * alive.
     */
    private final ResetPasswordHandler handler = new ResetPasswordHandler(this);
     /*------------------------------
     Callback Interfaces
    -------------------------------*/
    private final ResetPasswordCallback callback = new ResetPasswordCallbackImpl(this);

     /*------------------------------
     Methods
    -------------------------------*/
    final void updateWarning(boolean bShow, @NonNull String warning) {
        // One flag drives both states: showing a warning disables the send button, and hiding it
        // enables the button. For example, updateWarning(true, text) shows text and disables
        // sending.
        binding.setWarning(warning);
        binding.setShowWarning(bShow);
        binding.setEnableSendBtn(!bShow);
    }

    final boolean isNetworkAvailable() {
        // Needs the fragment to be attached, since getActivity() is dereferenced directly.
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        if(null == connMgr)
            return false;

        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself connected; a missing
        // service or no active network gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    final boolean isValidEmail(String emailAddr) {
        // Uses the shared Apache Commons validator instance, so a malformed address or null gives
        // false.
        EmailValidator validator = EmailValidator.getInstance();
        return validator.isValid(emailAddr);
    }

    final void showNetworkUnavailableDialog() {
        MaterialDialog waitDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.network_unavailable_dialog_title)
                .content(getString(R.string.network_unavailable_dialog_content))
                .positiveText(R.string.btn_go_to_settings)
                .negativeText(R.string.btn_cancel)
                .onPositive((dialog, which) -> startActivity(new Intent(Settings.ACTION_SETTINGS)))
                .build();
        waitDialog.show();
    }


    final void sendResetPasswordRequest(String accountEmail) {
        // ANDROID_ID identifies this device to the server alongside the email.
        String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountData(accountEmail, null, false, androidId, null);

        // Only fields of Response marked with @Expose are filled from the reply JSON.
        final Gson responseParser = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();

        ProxyHandler proxyHandler = new ProxyHandler(getActivity());
        // The reply is handed to the handler as message 102 instead of touching the binding here,
        // so UI changes happen on the handler's thread; arg1 carries the transport code and obj
        // carries the parsed Response.
        proxyHandler.sendCommand(Command.RESET_PASSWORD, accountInfo, (code, responseJson) -> {
            Logger.log(Logger.LogLevel.Debug, tag, "Received response: " + responseJson);

            Response response = responseParser.fromJson(responseJson, Response.class);

            Message msg = new Message();
            msg.what = 102;
            msg.arg1 = code;
            msg.obj = response;
            handler.sendMessage(msg);
        });
    }

    private void showSuccessDialog(String account){
        ResetPasswordSuccessDialogFragment resetPasswordSuccessDialogFragment = new ResetPasswordSuccessDialogFragment();
        Bundle args = new Bundle();
        // ResetPasswordSuccessDialogFragment reads the address back under this same key.
        args.putString(RESET_ACCOUNT, account);
        resetPasswordSuccessDialogFragment.setArguments(args);
        // Shown before this dialog is dismissed, while this fragment is still attached and
        // getFragmentManager() is still available.
        resetPasswordSuccessDialogFragment.show(getFragmentManager(), tag);

        ResetPasswordDialogFragment.this.dismiss();
    }
    /*------------------------------
     Overrides
    -------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(Logger.LogLevel.Info, tag, "onCreate()...");

        // Keeps this instance, its handler and its binding reference across configuration changes,
        // so a reply that arrives after a rotation still reaches a live fragment.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.reset_password_dialog, container, false);
        // Sending starts disabled until updateWarning(false, ...) enables it.
        binding.setEnableSendBtn(false);
        binding.setCallback(callback);

        mailEditText = binding.getRoot().findViewById(R.id.edit_txt_mail);

        return binding.getRoot();
    }

    /**
     * Static, so it holds no implicit reference to the fragment; the fragment is reached only
     * through fragmentRef.
     */
    private static class ResetPasswordHandler extends Handler {
        private final String tag = "ResetPasswordDialogFragment MainHandler";
        private final WeakReference<ResetPasswordDialogFragment> fragmentRef;


        ResetPasswordHandler(ResetPasswordDialogFragment handler) {
            fragmentRef = new WeakReference<>(handler);
        }

        @Override
        public void handleMessage(final Message msg) {
            Logger.log(Logger.LogLevel.Debug, tag, "Received msg: " + msg.what);

            ResetPasswordDialogFragment f = fragmentRef.get();

            if (null == f) // If we lost the ref to the fragment, we don't need to do anything to the stale UI
                return;

            if (msg.what == 102) {
                // Loading is cleared for every reply, whatever its outcome.
                f.binding.setIsLoading(false);
                int statusCode = msg.arg1;
                Response r = (Response) msg.obj;

                // A code of 0 means the request itself completed; r.status then carries the
                // server's verdict.
                if(0 == statusCode){
                    if(r.status){
                        // Send reset mail successfully
                        f.showSuccessDialog(f.accountEmail);
                    }else{
                        // Failed to send reset mail
                        switch (r.errorCode) {
                            // Error codes 102 and 110 get dedicated messages. Any other code is
                            // formatted into the generic server-error text; for example, 7 fills
                            // that string's placeholder with 7.
                            case 102:
                                f.binding.setWarning(f.getString(R.string.txt_server_error_email_not_exist));
                                break;
                            case 110:
                                f.binding.setWarning(f.getString(R.string.txt_server_error_invalid_op_3rd_party_user));
                                break;

                            default:
                                f.binding.setWarning(String.format(f.getString(R.string.txt_server_error), r.errorCode));
                                break;
                        }
                        // Only the warning visibility changes here; the send button state is left
                        // as it was.
                        f.binding.setShowWarning(true);
                    }
                }else {
                    // A nonzero transport code still reads errorCode from the parsed Response for
                    // the message.
                    f.binding.setWarning(String.format(f.getString(R.string.txt_server_error), r.errorCode));
                    f.binding.setShowWarning(true);
                }
            }
        }
    }
}
