/*
 * Stores the short EXTRA_LOGIN_RESULT of the broadcast in the shared holder, using 1 when the
 * extra is missing, then wakes every thread waiting on the lock.
 */
package com.gt.fido.uafv1.authenticator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class LoginResultReceiver extends BroadcastReceiver {
    final TokenLoginActivity.LoginResultHolder holder;
    final Object lock;

    LoginResultReceiver(TokenLoginActivity.LoginResultHolder holder, Object lock) {
        this.holder = holder;
        this.lock = lock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        holder.result = intent.getShortExtra("EXTRA_LOGIN_RESULT", (short) 1);
        Log.d(TokenLoginActivity.getTag(), "resultReceiver.onReceive(), status_code = " + holder.result);
        // notifyAll must run while holding the lock's monitor; otherwise it throws
        // IllegalMonitorStateException.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

}
