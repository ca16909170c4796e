/*
 * Dialog button listener that calls the owning fragment's hideConfirmDeviceCredentialScreen,
 * ignoring which button was pressed.
 */
package com.gt.fido.uafv1.authenticator;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final	FingerLoginFragment owner;

    RetryClickListener(FingerLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.hideConfirmDeviceCredentialScreen();
    }
}
