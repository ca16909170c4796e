/*
 * Handles the cancel button: it reports Canceled to the hosting AuthenticationActivity, then
 * dismisses the dialog and finishes that activity.
 */
package com.lorvalia.main.ui.controls;

import android.view.View;

import com.lorvalia.main.MainService;
import com.lorvalia.main.ui.AuthenticationActivity;
import com.lorvalia.utility.log.Logger;

class CancelClickListener implements View.OnClickListener {

	final AuthenticationDialogFragment fragment;

	CancelClickListener(AuthenticationDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Logger.log(Logger.LogLevel.Debug, fragment.TAG, "onCancelled()...");
		AuthenticationActivity activity = (AuthenticationActivity) fragment.getActivity();
		// The status must be sent before the activity is finished.
		activity.responseAuthenticationResult(MainService.AuthenticationStatus.Canceled);

		fragment.dismissAndFinish();
	}
}
