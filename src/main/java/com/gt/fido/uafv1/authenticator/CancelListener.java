/*
 * When its cancellation signal fires, reports ACCESS_DENIED with no message to the wrapper's
 * callback, then clears the shared static prompt.
 */
package com.gt.fido.uafv1.authenticator;

import android.os.CancellationSignal;
import android.util.Log;

class CancelListener implements CancellationSignal.OnCancelListener {

    final BioPromptWrapper owner;

    CancelListener(BioPromptWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel() {
        Log.e(owner.tag, "CancellationSignal.onCancel()");
        // ACCESS_DENIED
        owner.callback.onLoginResult((short) 2, null, owner.cryptoObject);
        BioPromptWrapper.prompt = null;
    }
}
