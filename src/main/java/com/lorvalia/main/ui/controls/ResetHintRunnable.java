/*
 * Restores the helper's idle icon, text color and hint after an error message; showError posts it
 * errorDelay after each error.
 */
package com.lorvalia.main.ui.controls;

import android.annotation.SuppressLint;

class ResetHintRunnable implements Runnable {

	final FingerprintUiHelper helper;

	ResetHintRunnable(FingerprintUiHelper helper) {
		this.helper = helper;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		helper.iconView.setImageResource(helper.iconRes);
		helper.statusView.setTextColor(helper.statusView.getResources().getColor(helper.colorRes, null));
		helper.statusView.setText(helper.hintText);
	}
}
