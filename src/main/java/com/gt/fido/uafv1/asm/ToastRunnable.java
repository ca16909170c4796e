package com.gt.fido.uafv1.asm;

import android.widget.Toast;

/**
 * Runnable that shows a Toast; posted to the main looper.
 */
final class ToastRunnable implements Runnable {

	final String message;
	final int duration;

	ToastRunnable(String message, int duration) {
		this.message = message;
		this.duration = duration;
	}

	/**
	 * Shows a Toast, so it has to run on a looper thread; AsmHelper.showToast posts it to the main
	 * looper.
	 */
	@Override
	public void run() {
		Toast.makeText(AsmHelper.getContext(), message, duration).show();
	}
}
