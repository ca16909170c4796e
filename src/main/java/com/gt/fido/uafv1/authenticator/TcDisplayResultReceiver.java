/*
 * Stores the int EXTRA_ACTIVITY_RESULT of the broadcast in the shared ResultHolder, using
 * RESULT_CANCELED when the extra is missing, then wakes every thread waiting on the lock.
 */
package com.gt.fido.uafv1.authenticator;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class TcDisplayResultReceiver extends BroadcastReceiver {
    final TCDisplayActivity.ResultHolder holder;
    final Object lock;

    TcDisplayResultReceiver(TCDisplayActivity.ResultHolder holder, Object lock) {
        this.holder = holder;
        this.lock = lock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TCDisplayActivity.TAG, "resultReceiver.onReceive()");
        holder.result = intent.getIntExtra("EXTRA_ACTIVITY_RESULT", Activity.RESULT_CANCELED);
        // The monitor must be held for notifyAll; the woken waiters resume only after this block
        // releases it.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

}
