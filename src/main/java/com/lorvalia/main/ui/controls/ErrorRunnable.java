/*
 * Deferred task that passes an authentication error on to the helper's callback.
 */
package com.lorvalia.main.ui.controls;

class ErrorRunnable implements Runnable {

	final FingerprintUiHelper helper;

	ErrorRunnable(FingerprintUiHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		helper.callback.onError();
	}
}
