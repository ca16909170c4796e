/*
 * Runnable that finishes the owning fragment's activity with result 2, the failure code.
 */
package com.gt.fido.uafv1.authenticator;

class ErrorRunnable implements Runnable {
    final	FingerLoginFragment owner;

    ErrorRunnable(FingerLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.finishWithResult((short) 2);
    }
}
