/*
 * Wraps a Play BillingClient so that every request first makes sure of a service connection, and
 * results go to one BillingUpdatesListener. The constructor starts connecting at once and reports
 * onBillingClientSetupFinished once connected. Later requests run at once when connected is true,
 * or else wait on a new connection attempt. Of the listener's methods, this class itself calls
 * only onBillingClientSetupFinished and onPurchasesUpdated.
 */
package com.lorvalia.main.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lorvalia.utility.log.Logger;

import java.util.List;

/**
 * Talks to the Play billing client: connects, queries subscriptions and starts purchases, and
 * hands the results to its BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, int result);
        void onPurchasesUpdated(List<Purchase> purchases);
        void onServiceConnectionChanged(boolean isConnected);
    }

    final BillingUpdatesListener listener;
    /**
     * Read by executeServiceRequest. This class never assigns it or responseCode; both are
     * package-private, so only code elsewhere in this package can change them.
     */
    boolean connected;
    int responseCode = -1;

    private final BillingClient billingClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingManager(Context context, BillingUpdatesListener updatesListener) {
        listener = updatesListener;
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        startServiceConnection(listener::onBillingClientSetupFinished);
    }

    public void startServiceConnection(Runnable onConnected) {
        billingClient.startConnection(new BillingConnectionListener(this, onConnected));
    }

    private void executeServiceRequest(Runnable request) {
        if (connected) {
            request.run();
        } else {
            // Each call made while disconnected starts its own connection attempt, with the
            // request as its callback.
            startServiceConnection(request);
        }
    }

    public void initiatePurchaseFlow(Activity activity, SkuDetails skuDetails) {
        executeServiceRequest(() -> {
            // Needs SkuDetails obtained through querySkuDetailsAsync's response listener.
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            billingClient.launchBillingFlow(activity, params);
        });
    }

    public void queryPurchases() {
        executeServiceRequest(() -> {
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            Logger.log(Logger.LogLevel.Debug, TAG, "queryPurchases()... response code: " + result.getResponseCode());
            if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
                // Only an OK result reaches the listener, and it is posted to the main thread; any
                // other code is only logged.
                mainHandler.post(() -> listener.onPurchasesUpdated(result.getPurchasesList()));
            }
        });
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener responseListener) {
        executeServiceRequest(() -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
            billingClient.querySkuDetailsAsync(params, responseListener);
        });
    }

    /**
     * Billing client callback for purchase changes. Unlike queryPurchases, it calls the listener
     * directly instead of posting, and it drops non-OK results after logging.
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        Logger.log(Logger.LogLevel.Debug, TAG, "onPurchasesUpdated()... response code: " + resultCode);
        if (resultCode == BillingClient.BillingResponse.OK) {
            listener.onPurchasesUpdated(purchases);
        }
    }
}
