/*
 * Finishes the owning AlertDialogActivity on a dialog button click; the button index is ignored,
 * so every button it is attached to closes the screen.
 */
package com.lorvalia.main.ui;

import android.content.DialogInterface;

class AlertDialogClickListener implements DialogInterface.OnClickListener {
    final AlertDialogActivity activity;

    AlertDialogClickListener(AlertDialogActivity instance) {
        this.activity = instance;
    }
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
