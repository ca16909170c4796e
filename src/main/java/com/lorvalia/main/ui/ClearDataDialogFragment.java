/*
 * Shows a retained, untitled dialog whose layout hands user actions to a callback built around
 * this fragment. Its handler acts on two message codes. Code 100 opens MainActivity with the
 * EXTRA_CLEAR_DATA flag set and then dismisses the dialog. Code 101 only dismisses it. While the
 * dialog is resumed, the application's pairing state for the host activity is set to false, and on
 * pause it is set back to true.
 */
package com.lorvalia.main.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.lorvalia.main.MainApplication;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.ClearDataDialogBinding;
import com.lorvalia.utility.log.Logger;

import java.lang.ref.WeakReference;

public class ClearDataDialogFragment extends DialogFragment {
    private final String logTag = ClearDataDialogFragment.class.getSimpleName();

    /**
     * Package-visible so other classes in this package can post to it. It holds the fragment only
     * weakly, so queued messages do not keep a destroyed fragment alive.
     */
    final ClearDataHandler handler = new ClearDataHandler(this);
    private final DialogCallback callback = new ClearDataDialogCallback(this);
    private ClearDataDialogBinding binding;

    private MainApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Logger.LogLevel.Info, logTag, "onCreate()...");

        // Keeps this instance, and the application reference taken below, across configuration
        // changes instead of building a new fragment.
        setRetainInstance(true);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogLightTheme);

        // The cast requires the app's Application class to be MainActivity's MainApplication.
        // getActivity is non-null here because onCreate runs while the fragment is attached.
        application = (MainApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.clear_data_dialog, container, false);
        // The layout calls the callback directly, so no click listeners are set in code.
        binding.setCallback(callback); //Allows us to wire up user actions in the markup

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(Logger.LogLevel.Info, logTag, "onDestroy()...");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(Logger.LogLevel.Info, logTag,  "onPause()...");
        // Mirrors onResume: true is restored whenever the dialog leaves the foreground.
        application.updateActivatedActivityPairingState(getActivity(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(Logger.LogLevel.Info, logTag, "onResume()...");
        // Resumed means the dialog is in front, so pairing is reported as false until onPause
        // runs.
        application.updateActivatedActivityPairingState(getActivity(), false);
    }

    static class ClearDataHandler extends Handler {
        private final String logTag = "ClearDataDialogFragment MainHandler";
        private final WeakReference<ClearDataDialogFragment> fragmentRef;

        ClearDataHandler(ClearDataDialogFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            Logger.log(Logger.LogLevel.Debug, logTag, "Received msg: " + inputMessage.what);
            // If the fragment has been garbage-collected, the message is logged and dropped.
            ClearDataDialogFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (inputMessage.what) {
                    // Deliberately falls through into 101, so launching MainActivity to clear data
                    // also dismisses the dialog.
                    case 100: {
                        Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
                        intent.putExtra("EXTRA_CLEAR_DATA", true);
                        fragment.startActivity(intent);
                    }   // no break
                    case 101:
                        fragment.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
