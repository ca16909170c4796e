/*
 * Sign-in positive button: it stops listening and dismisses the dialog, leaving the activity
 * running without a status.
 */
package com.lorvalia.main.ui.controls;

import android.view.View;

class SignInClickListener implements View.OnClickListener {

	final AuthenticationDialogFragment fragment;

	SignInClickListener(AuthenticationDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.stopFingerprintListening();
		fragment.dismiss();
	}
}
