/*
 * Runs a registration login test on its own thread: it checks the token session, reads the session
 * handle, then calls TokenLoginActivity.performLogin with a fixed test app ID and Operation.Reg,
 * which blocks until a result arrives or the wait times out, and posts the outcome to the host.
 */
package com.gt.fido.uafv1.asm;

import android.util.Log;

import com.gt.fido.uafv1.authenticator.TokenLoginActivity;
import com.gt.fido.uafv1.core.Operation;
import com.gt.fido.uafv1.core.UafConstants;
import com.gt.generic.pkcs.pkcs11.wrapper.PKCS11Exception;

class SessionRegThread extends Thread {

    final UnitTestActivity.TestTokenLoginReg host;

    SessionRegThread(UnitTestActivity.TestTokenLoginReg host) {
        super();
        this.host = host;
    }

    @Override
    public void run() {
        try {
            host.outer.tokenApi.checkSession();
        } catch (PKCS11Exception e) {
            e.printStackTrace();
        }
        // A checkSession failure is only printed, so the handle is still read and the login still
        // attempted.
        long sessionHandle = host.outer.tokenApi.getSessionHandle();
        Log.d(host.outer.logTag, "In UnitTestActivity, sessionHandle = " + sessionHandle);
        short statusCode = TokenLoginActivity.performLogin(host.outer.activity, "https://test.com".getBytes(), sessionHandle, Operation.Reg);

        String str = "Returned from TokenLoginActivity_reg: " + statusCode + ":" + UafConstants.getStatusName(statusCode) + "\n";
        str = str + "Is loggedIn = " + host.outer.tokenApi.isTokenLoggedIn();
        host.outer.postStatus(str);
        Log.d(host.outer.logTag, str);
    }
}
