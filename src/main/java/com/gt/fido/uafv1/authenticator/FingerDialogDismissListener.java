/*
 * When the fingerprint dialog is dismissed, cancels the shared static
 * FingerLoginFragment.sCancelSignal and nulls it. A later dismissal therefore finds nothing to
 * cancel, and a null signal is skipped.
 */
package com.gt.fido.uafv1.authenticator;

import android.content.DialogInterface;
import android.util.Log;

class FingerDialogDismissListener implements DialogInterface.OnDismissListener {
    final	FingerLoginFragment owner;

    FingerDialogDismissListener(FingerLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(FingerLoginFragment.getLogTag(), "mFingerDialog.onDismiss()");
        if (FingerLoginFragment.sCancelSignal != null) {
            FingerLoginFragment.sCancelSignal.cancel();
            FingerLoginFragment.sCancelSignal = null;
        }
    }
}
