/*
 * Runnable run when an authentication wait expires. It logs, clears the keep-screen-on and
 * turn-screen-on window flags, reports Timeout through responseAuthenticationResult, and then
 * leaves through finishAndGotoMain. The result is reported before the activity is finished.
 */
package com.lorvalia.main.ui;

import android.view.WindowManager;

import com.lorvalia.main.MainService;
import com.lorvalia.utility.log.Logger;

class AuthenticationTimeoutRunnable implements Runnable {
    final AuthenticationActivity activity;

    AuthenticationTimeoutRunnable(AuthenticationActivity instance) {
        this.activity = instance;
    }

    @Override
    public void run() {
        Logger.log(Logger.LogLevel.Debug, activity.logTag, "mAuthenticationTimeoutRunnable starts.");
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        activity.responseAuthenticationResult(MainService.AuthenticationStatus.Timeout);
        activity.finishAndGotoMain();
    }
}
