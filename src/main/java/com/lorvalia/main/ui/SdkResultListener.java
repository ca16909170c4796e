/*
 * Receives the SDK result of an authentication for AuthenticationActivity. It maps the result to
 * an AuthenticationStatus, reports it, and returns to the main screen.
 */
package com.lorvalia.main.ui;

import com.lorvalia.main.MainService;
import com.lorvalia.utility.log.Logger;
import com.talrelio.mfasdk.ISdkCallback;

class SdkResultListener implements ISdkCallback {
    final AuthenticationActivity activity;

    SdkResultListener(AuthenticationActivity instance) {
        this.activity = instance;
    }

    @Override
    public void onResult(int resultCode, int protocolCode, Object obj) {
        Logger.d(activity.logTag, "doBleAuth resultCode = " + resultCode +
                ", protocolCode = " + protocolCode);
        // resultCode 0 wins over any protocolCode. Otherwise protocolCode 10003 gives Canceled and
        // every other pair gives Error. For example, (0, 10003) gives Success, (1, 10003) gives
        // Canceled, and (1, 5) gives Error.
        if (resultCode == 0) //success
            activity.responseAuthenticationResult(MainService.AuthenticationStatus.Success);
        else if (protocolCode == 10003) { //canceled
            activity.responseAuthenticationResult(MainService.AuthenticationStatus.Canceled);
        } else {
            activity.responseAuthenticationResult(MainService.AuthenticationStatus.Error);
        }

        activity.finishAndGotoMain();
    }
}
