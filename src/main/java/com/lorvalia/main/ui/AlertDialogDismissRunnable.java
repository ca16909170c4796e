/*
 * Runnable that clears the keep-screen-on and turn-screen-on window flags of AlertDialogActivity
 * and then finishes it, so the screen no longer stays forced awake.
 */
package com.lorvalia.main.ui;

import android.view.WindowManager;

class AlertDialogDismissRunnable implements Runnable {
    final AlertDialogActivity activity;

    AlertDialogDismissRunnable(AlertDialogActivity instance) {
        this.activity = instance;
    }

    @Override
    public void run() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        activity.finish();
    }
}
