/*
 * Dialog button listener that finishes the owning fragment's activity with result 5, the code
 * ResultRunnable uses for cancellation.
 */
package com.gt.fido.uafv1.authenticator;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final	FingerLoginFragment owner;

    CancelClickListener(FingerLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finishWithResult((short) 5);
    }
}
