/*
 * Mirrors the billing client's connection state onto the shared BillingManager by writing its
 * connected and responseCode fields and notifying its listener. Setup counts as connected only
 * when the response is OK, and only then does the optional onConnected task run; a disconnect
 * clears the flag and reports false.
 */
package com.lorvalia.main.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.lorvalia.utility.log.Logger;

/**
 * Handle billing connect/disconnect
 */
class BillingConnectionListener implements BillingClientStateListener {
    final BillingManager manager;
    /**
     * Runs once per successful setup and may be null.
     */
    final Runnable onConnected;

    BillingConnectionListener(BillingManager manager, Runnable onConnected) {
        this.manager = manager;
        this.onConnected = onConnected;
    }

    @Override
    public void onBillingServiceDisconnected() {
        Logger.log(Logger.LogLevel.Debug, "BillingManager", "onBillingServiceDisconnected()...");
        manager.connected = false;
        manager.listener.onServiceConnectionChanged(manager.connected);
    }

    @Override
    public void onBillingSetupFinished(int i){
        final String TAG = "BillingManager";
        Logger.log(Logger.LogLevel.Debug, TAG, "Setup finished. Response code: " + i);
        manager.connected = i == BillingClient.BillingResponse.OK;
        manager.listener.onServiceConnectionChanged(i == BillingClient.BillingResponse.OK);
        if (manager.connected && onConnected != null) {
            onConnected.run();
        }
        // Stored after onConnected runs, so that task still sees the previous response code.
        manager.responseCode = i;
    }
}
