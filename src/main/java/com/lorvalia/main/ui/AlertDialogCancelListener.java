/*
 * Finishes the owning AlertDialogActivity when its dialog is cancelled, so closing the dialog
 * without a button also closes the screen.
 */
package com.lorvalia.main.ui;

import android.content.DialogInterface;

class AlertDialogCancelListener implements DialogInterface.OnCancelListener {
    final AlertDialogActivity activity;

    AlertDialogCancelListener(AlertDialogActivity instance) {
        this.activity = instance;
    }

    @Override
    public void onCancel(DialogInterface arg0)
    {
        activity.finish();
    }
}
