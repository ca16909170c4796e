/*
 * Finishes the owning fragment's activity with result 0, the success code used here.
 */
package com.gt.fido.uafv1.authenticator;

class SuccessRunnable implements Runnable {
    final	FingerLoginFragment owner;

    SuccessRunnable(FingerLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.finishWithResult((short) 0);
    }
}
