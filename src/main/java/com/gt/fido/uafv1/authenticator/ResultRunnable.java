/*
 * Ends fingerprint authentication from its callback: dismisses the fragment's dialog if one
 * exists, then finishes the activity. For example, code 7 gives result 2.
 */
package com.gt.fido.uafv1.authenticator;

class ResultRunnable implements Runnable {
    final FingerLoginFragment.FingerprintAuthCallback owner;

    final int code;

    ResultRunnable(FingerLoginFragment.FingerprintAuthCallback owner, int code) {
        this.owner = owner;
        this.code = code;
    }

    @Override
    public void run() {
        if (owner.fragment.dialog != null)
            owner.fragment.dialog.dismiss();

        // code 10 finishes as cancelled, anything else as failed
        owner.fragment.activity.finishWithResult((short) (code == 10 ? 5 : 2));
    }
}
