/*
 * Shows the PIN screen of a TokenLoginActivity. onCreate opens a TokenApi on the session handle
 * from the arguments. onCreateView picks verify mode when the token reports a PIN already set, or
 * register mode for a Reg operation. The OK button sends the input to submitPinLogin or
 * submitNewPin according to mode. Outcomes end through activity.finishWithResult: 0 on success, 1
 * on failure, 2 on a locked PIN and 5 on cancel. A wrong PIN is the exception: it clears the field
 * for another try instead.
 */
package com.gt.fido.uafv1.authenticator;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvalia.uafv1.client.R;
import com.gt.fido.uafv1.asm.AsmHelper;
import com.gt.fido.uafv1.core.Operation;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApiReturn;

public class PinLoginFragment extends Fragment {
	private final String tag = PinLoginFragment.class.getSimpleName();
    private Operation operation;
    private TextView authPromptView;	// unused
	private EditText pinEdit;
	private EditText pinConfirmEdit;
	private TextView statusView;
	private Button okButton;
	private Button cancelButton;
	private TokenLoginActivity activity;
	private final int MODE_REGISTER = 1;
	private final int MODE_VERIFY = 2;
	/**
	 * Holds MODE_REGISTER or MODE_VERIFY; it stays 0 when onCreateView returns before choosing.
	 */
	private int mode;
	private TokenApi tokenApi;
	

	public PinLoginFragment() {
		// Required empty public constructor
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.d(tag, "onAttach()");
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long sessionHandle = 0;
		if (getArguments() != null) {
			sessionHandle = getArguments().getLong("ARG_SESSION_HANDLE");
            operation = (Operation)getArguments().getSerializable("ARG_OPERATION_TYPE");
        }

		activity = (TokenLoginActivity)getActivity();
		try {
			tokenApi = new TokenApi(activity).init();
			tokenApi.setSessionHandle(sessionHandle);
		} catch (Exception e) {
			// Set to null explicitly so onCreateView skips all token calls when init or
			// setSessionHandle failed.
			tokenApi = null;
			AsmHelper.showNotification(992, e.toString());
			e.printStackTrace();
			activity.finishWithResult((short) 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView()");
		View rootView = inflater.inflate(R.layout.fragment_pin_login, container, false);
		
		authPromptView = (TextView) rootView.findViewById(R.id.auth_prompt);
		pinEdit = (EditText) rootView.findViewById(R.id.edit_password);
		pinConfirmEdit = (EditText) rootView.findViewById(R.id.edit_password2);
		statusView = (TextView) rootView.findViewById(R.id.text_status);
		statusView.setText(null);
		
		okButton = (Button) rootView.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new OkClickListener());
		
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new CancelButtonListener());
		
		// Without a token, the buttons are wired but no mode is chosen.
		if (tokenApi == null) {
			return rootView;
		}
		TokenApiReturn ok = tokenApi.isPinInitialized();
		
		// A ck_rv of 0 from isPinInitialized means a PIN exists, so the single field is enough to
		// verify it.
		if (ok.ck_rv == 0)
		{
			mode = MODE_VERIFY;
			pinEdit.setHint(R.string.gtasm_verify_pin_hint);
			pinConfirmEdit.setVisibility(View.GONE);
		} else {
			// With no PIN set yet, only a registration may create one; any other operation ends
			// the activity with result 1.
			if (operation == Operation.Reg) {
				mode = MODE_REGISTER;
				pinEdit.setHint(R.string.gtasm_password_1_hint);
				pinConfirmEdit.setHint(R.string.gtasm_password_2_hint);
			} else {
				Log.e(tag, "vSE not initialized!");
				activity.finishWithResult((short) 1);
			}
		}
		
        return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

    private void submitPinLogin() {
    	Vibrator v = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		String pin = this.pinEdit.getText().toString();
		
		// Empty input is rejected locally with a 100 ms vibration, and no token call is made.
		if (pin.isEmpty()) {
			this.statusView.setText(R.string.gtasm_err_pin_cannot_empty);
			this.pinEdit.requestFocus();
			v.vibrate(100);
			return;
		}
		
		TokenApiReturn ok = tokenApi.pinLogin(pin);
        if (ok.ck_rv == 0) {
			Log.i(tag, "pin login successfully");
			activity.finishWithResult((short) 0);
		} else if (ok.ck_rv == 164 || ok.ck_rv == 6) {
			v.vibrate(500);
			statusView.setText(ok.err_desc);
			Toast.makeText(activity, "Pin Locked!", Toast.LENGTH_LONG).show();
			activity.finishWithResult((short) 2);
		} else {
			v.vibrate(100);
			statusView.setText(ok.err_desc);
			// Any other error clears the field and keeps the screen open for another try.
			pinEdit.setText(null);
		}
	}
    
    private void submitNewPin() {
    	Vibrator v = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		String pin = pinEdit.getText().toString();
		String pin2 = pinConfirmEdit.getText().toString();
		
		// Checks run in order: first field empty, second field empty, then a mismatch. Each sets a
		// message, focuses the field to correct and vibrates for 100 ms.
		if (pin.isEmpty()) {
			statusView.setText(R.string.gtasm_err_pin_cannot_empty);
			pinEdit.requestFocus();
			v.vibrate(100);
			return;
		} else if (pin2.isEmpty()) {
			statusView.setText(R.string.gtasm_err_pin_cannot_empty);
			pinConfirmEdit.requestFocus();
			v.vibrate(100);
			return;
		} else if (!pin.equals(pin2)) {
			statusView.setText(R.string.gtasm_err_pin_not_equal);
			pinConfirmEdit.requestFocus();
			v.vibrate(100);
			return;
		}
		
		// The token is initialized with the new PIN and then logged in with it; a failure at
		// either step ends with result 1.
		TokenApiReturn ok = tokenApi.initToken(pin);
		
		if (ok.ck_rv != 0) {
			String message = "PIN initialized failed! " + ok.err_desc;
			Log.e(tag, message);
			statusView.setText(message);
			v.vibrate(500);
			activity.finishWithResult((short) 1);
		} else {
			ok = tokenApi.pinLogin(pin);
			if (ok.ck_rv != 0) {
				String message = "Can not login with new PIN! " + ok.err_desc;
				Log.e(tag, message);
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				v.vibrate(500);
				activity.finishWithResult((short) 1);
			} else {
				Log.i(tag, "pin login successfully");
				activity.finishWithResult((short) 0);
			}
		}
	}
    
    public static
	PinLoginFragment newInstance(long sessionHandle, Operation operation)
	{
        PinLoginFragment fragment = new PinLoginFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_SESSION_HANDLE", sessionHandle);
        args.putSerializable("ARG_OPERATION_TYPE", operation);
        fragment.setArguments(args);
        return fragment;
	}

	
	private class OkClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			statusView.setText(null);
			// Any mode other than MODE_REGISTER goes to verification.
			if (mode == MODE_REGISTER) {
				submitNewPin();
			} else {
				submitPinLogin();
			}
		}
	}
	
	private class CancelButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			activity.finishWithResult((short) 5);
		}
	}
}
