/*
 * When run, sets a fixed text on the test activity's statusView. Android views may only be changed
 * on the thread that created them, so this is posted to that thread rather than run by a worker.
 */
package com.gt.fido.uafv1.asm;

class UnitTestTextRunnable implements Runnable {

	final UnitTestActivity activity;
	final String text;

	UnitTestTextRunnable(UnitTestActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		activity.statusView.setText(text);
	}
}
