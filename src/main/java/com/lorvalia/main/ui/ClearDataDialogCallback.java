/*
 * Turns the two buttons of ClearDataDialogFragment into messages on the fragment's handler: what
 * 100 for the negative button, 101 for the positive. The handler then acts on them on its looper's
 * thread.
 */
package com.lorvalia.main.ui;

import android.os.Message;

class ClearDataDialogCallback implements DialogCallback {
    final ClearDataDialogFragment fragment;

    ClearDataDialogCallback(ClearDataDialogFragment instance) {
        this.fragment = instance;
    }

    @Override
    public void onNegativeButtonClick() {
        // Message.obtain reuses a pooled message bound to the handler, and sendToTarget queues it
        // there.
        Message msg = Message.obtain(fragment.handler, 100);
        msg.sendToTarget();
    }

    @Override
    public void onPositiveButtonClick() {
        Message msg = Message.obtain(fragment.handler, 101);
        msg.sendToTarget();
    }
}
