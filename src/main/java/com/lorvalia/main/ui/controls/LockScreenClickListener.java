/*
 * Positive button on a locked screen: it dismisses the dialog and finishes the activity without
 * reporting a status.
 */
package com.lorvalia.main.ui.controls;

import android.view.View;

class LockScreenClickListener implements View.OnClickListener {

	final AuthenticationDialogFragment fragment;

	LockScreenClickListener(AuthenticationDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.dismissAndFinish();
	}
}
