/*
 * Test worker for the unit-test activity. It checks the activity's token session, then runs a
 * blocking login through TokenLoginActivity for an Auth operation with a fixed test app id, and
 * posts the returned status code, its status name and the token's logged-in state back to the
 * activity.
 */
package com.gt.fido.uafv1.asm;

import android.util.Log;

import com.gt.fido.uafv1.authenticator.TokenLoginActivity;
import com.gt.fido.uafv1.core.Operation;
import com.gt.fido.uafv1.core.UafConstants;
import com.gt.generic.pkcs.pkcs11.wrapper.PKCS11Exception;

class AuthTestThread extends Thread {
	private final UnitTestActivity.TestTokenLoginAuth owner;

	AuthTestThread(UnitTestActivity.TestTokenLoginAuth owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			// A failed session check is only printed; the thread goes on with whatever session
			// handle the TokenApi reports.
			owner.outer.tokenApi.checkSession();
		} catch (PKCS11Exception e) {
			e.printStackTrace();
		}
		long sessionHandle = owner.outer.tokenApi.getSessionHandle();
		Log.d(owner.outer.logTag, "In UnitTestActivity, sessionHandle = " + sessionHandle);

		// log in through TokenLoginActivity, reusing the TokenApi session handle
		Operation op =Operation.Auth;
		String appId = "https://test.com";
		// performLogin blocks this worker thread until the login finishes and returns a short
		// status code, which UafConstants turns into a name below.
		short code = TokenLoginActivity.performLogin(owner.outer.activity,appId.getBytes(),sessionHandle,op);

		
		String message = "Returned from TokenLoginActivity_auth: " + code + ":" + UafConstants.getStatusName(code) + "\n";
		
		message += "Is loggedIn = " + owner.outer.tokenApi.isTokenLoggedIn();

		owner.outer.postStatus(message);
		Log.d(owner.outer.logTag, message);
	}
}
