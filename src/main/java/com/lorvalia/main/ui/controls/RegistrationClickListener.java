/*
 * Registration positive button: it stops fingerprint listening, then dismisses the dialog. The
 * activity keeps running and gets no status.
 */
package com.lorvalia.main.ui.controls;

import android.view.View;

class RegistrationClickListener implements View.OnClickListener {

	final AuthenticationDialogFragment fragment;

	RegistrationClickListener(AuthenticationDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.stopFingerprintListening();
		fragment.dismiss();
	}
}
