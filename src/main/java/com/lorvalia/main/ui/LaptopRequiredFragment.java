/*
 * Shows the laptop-required screen and lets the user ask the server to mail a setup guide to the
 * stored account address. The layout binding receives a callback object plus enableSendGuide and
 * isLoading flags, and the actual work is driven by messages to MainHandler. A send-guide request
 * message checks the host's network state, shows loading and calls sendGuide, which posts the
 * server reply back as a done message carrying the result code and a GuideResult. The done message
 * clears loading, disables the send-guide button whatever the outcome, and shows a success or
 * error dialog; a third message leaves for device pairing.
 */
package com.lorvalia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvalia.main.model.GTPkcs11Token;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.proxy.AccountInfo;
import com.lorvalia.main.proxy.Command;
import com.lorvalia.main.proxy.ProxyHandler;
import com.lorvalia.main.proxy.Response;
import com.lorvalia.main.proxy.Utils;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.LaptopRequiredFragmentBinding;
import com.lorvalia.utility.log.Logger;

import java.lang.ref.WeakReference;

public class LaptopRequiredFragment extends Fragment {
    private final String logTag = LaptopRequiredFragment.class.getSimpleName();

    /**
     * Created along with the fragment, so it is bound to the looper of the thread that constructs
     * the fragment; replies from sendGuide come back through it.
     */
    final MainHandler mainHandler = new MainHandler(this);
    private LaptopRequiredFragmentBinding binding;
    /**
     * Handed to the layout binding in onCreateView; it is built with a reference to this fragment.
     */
    private final LaptopRequiredCallback callback = new LaptopRequiredCallbackImpl(this);

    /**
     * Both dialog helpers do nothing once the fragment is detached, so a late reply cannot try to
     * show a dialog without an activity.
     */
    private void showDialog(String title, String contents) {
        if (getActivity() == null) return;

        new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(contents)
                .positiveText(R.string.btn_ok)
                .build().show();
    }

    /**
     * Title-only variant, used for the success message.
     */
    private void showMessageDialog(String contents) {
        if (getActivity() == null) return;

        new MaterialDialog.Builder(getActivity())
                .title(contents)
                .positiveText(R.string.btn_ok)
                .build().show();
    }

    /**
     * Builds the account payload from the mail address and the device's ANDROID_ID, then sends
     * SEND_GUIDE through a ProxyHandler keyed with the hex form of the token's mail-sign key.
     */
    private void sendGuide(final String mailAddress) {
        AccountInfo accountInfo = new AccountInfo();
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        accountInfo.setAccountData(mailAddress, null, false, deviceId, null);
        // When parsing the reply, only fields marked @Expose in Response are read; serializeNulls
        // affects output only.
        final Gson gson = new GsonBuilder()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        byte[] keyMailSign = GTPkcs11Token.getInstance(getActivity()).getMailSignKey();
        ProxyHandler handler = new ProxyHandler(getActivity(), Utils.byte2Hex(keyMailSign));
        // The reply is parsed here and handed to mainHandler, so binding and dialog updates run on
        // the handler's thread rather than wherever this callback runs.
        handler.sendCommand(Command.SEND_GUIDE, accountInfo, (code, responseData) -> {
            Logger.log(Logger.LogLevel.Debug, logTag, "Received response: " + responseData);
            Response response = gson.fromJson(responseData, Response.class);
            GuideResult guideResult = new GuideResult(mailAddress, response);
            Message msg = new Message();
            msg.what = MainHandler.MSG_SEND_GUIDE_DONE;
            msg.arg1 = code;
            msg.obj = guideResult;
            mainHandler.sendMessage(msg);
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Logger.log(Logger.LogLevel.Info, logTag, "onCreateView()...");

        binding = DataBindingUtil.inflate(inflater, R.layout.laptop_required_fragment, container,
                false);
        // The send-guide button starts enabled; it is disabled after the first completed request.
        binding.setEnableSendGuide(true);
        binding.setCallback(callback);

        return binding.getRoot();
    }

    /**
     * Pairs the mailed address with the parsed reply so that the success dialog can name the
     * address.
     */
    private class GuideResult {
        String email;
        Response response;

        GuideResult(String email, Response response) {
            this.email = email;
            this.response = response;
        }
    }

    /**
     * Static and holding only a weak reference to the fragment, so queued messages do not keep it
     * alive; messages that arrive after it is collected are dropped.
     */
    static class MainHandler extends Handler {
        final static int MSG_SEND_GUIDE_REQUEST = 100;
        final static int MSG_SEND_GUIDE_DONE = 101;
        final static int MSG_FORCE_BACK_TO_MAIN_ACTIVITY = 102;

        private final String logTag = "LaptopRequiredFragment MainHandler";
        private final WeakReference<LaptopRequiredFragment> fragmentRef;

        MainHandler(LaptopRequiredFragment fragmentParent) {
            fragmentRef = new WeakReference<>(fragmentParent);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            Logger.log(Logger.LogLevel.Debug, logTag, "Received msg: " + msg.what + "... " + msg.arg1);
            LaptopRequiredFragment parentFragment = fragmentRef.get();
            if (parentFragment == null) return;

            switch (msg.what) {
                case MSG_SEND_GUIDE_REQUEST:
                    if (parentFragment.getActivity() == null) return;
                    // Assumes the host is a WelcomeActivity; without a network connection the
                    // shared network dialog appears and no request is sent.
                    if (!((WelcomeActivity) parentFragment.getActivity()).isNetworkOn) {
                        ((BaseActivity) parentFragment.getActivity()).showNetworkDialog();
                        return;
                    }
                    parentFragment.binding.setIsLoading(true);
                    // The target address is the UserId preference.
                    parentFragment.sendGuide(Globals.getPreferenceString(parentFragment.getActivity(), "UserId"));
                    break;
                case MSG_SEND_GUIDE_DONE: {
                    parentFragment.binding.setIsLoading(false);
                    parentFragment.binding.setEnableSendGuide(false);
                    int result = msg.arg1;
                    GuideResult guideResult = (GuideResult) msg.obj;
                    String title = parentFragment.getString(R.string.txt_error);
                    String description;
                    // Success needs both a zero result code and a true status. Example: code 0
                    // with status false puts the reply's errorCode into the failure description
                    // under the error title, and a nonzero code does the same.
                    if (result == 0) {
                        if (guideResult.response.status) {
                            String successMessage = String.format(parentFragment.getString(R.string.send_guide_success_dialog_title), guideResult.email);
                            parentFragment.showMessageDialog(successMessage);
                            // Returns here so the error dialog below is not shown as well.
                            return;
                        } else
                            description = String.format(parentFragment.getString(R.string.send_guide_failed_dialog_description), guideResult.response.errorCode);
                    } else {
                        description = String.format(parentFragment.getString(R.string.send_guide_failed_dialog_description), guideResult.response.errorCode);
                    }

                    parentFragment.showDialog(title, description);
                    break;
                }
                case MSG_FORCE_BACK_TO_MAIN_ACTIVITY:
                    // Opens device pairing with EXTRA_FORCE_BACK_TO_MAIN set to true, then closes
                    // the host activity if it is still attached.
                    parentFragment.startActivity(new Intent(parentFragment.getActivity(), DevicePairingActivity.class).putExtra("EXTRA_FORCE_BACK_TO_MAIN", true));
                    if (parentFragment.getActivity() != null)
                        parentFragment.getActivity().finish();
                    break;
            }
        }
    }
}
