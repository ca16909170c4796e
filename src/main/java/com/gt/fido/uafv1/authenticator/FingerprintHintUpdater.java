/*
 * Resets the owner's status text, colour and icon to the default fingerprint hint. It does nothing
 * once the activity is null or finishing, so a delayed run cannot touch views of a closing screen.
 */
package com.gt.fido.uafv1.authenticator;

import com.lorvalia.uafv1.client.R;

class FingerprintHintUpdater implements Runnable {
    final	FingerLoginFragment owner;

    FingerprintHintUpdater(FingerLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.activity != null && !owner.activity.isFinishing()) {
            owner.statusView.setTextColor(owner.hintColor);
            owner.statusView.setText(owner.statusView.getResources().getString(R.string.gtasm_fingerprint_hint));
            owner.iconView.setImageResource(R.drawable.ic_fp_40px);
        }
    }
}
