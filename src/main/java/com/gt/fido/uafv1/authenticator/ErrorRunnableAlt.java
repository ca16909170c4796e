/*
 * Same as ErrorRunnable: running it finishes the owner's activity with failure result 2.
 */
package com.gt.fido.uafv1.authenticator;

class ErrorRunnableAlt implements Runnable {
    final	FingerLoginFragment owner;

    ErrorRunnableAlt(FingerLoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.finishWithResult((short) 2);
    }
}
