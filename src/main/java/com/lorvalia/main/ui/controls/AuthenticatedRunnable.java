/*
 * Deferred task that tells the helper's callback that fingerprint authentication succeeded.
 */
package com.lorvalia.main.ui.controls;

class AuthenticatedRunnable implements Runnable {

	final FingerprintUiHelper helper;

	AuthenticatedRunnable(FingerprintUiHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		helper.callback.onAuthenticated();
	}
}
