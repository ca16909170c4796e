// Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing), which is not
// served in the shape the app calls and whose Play Store service cannot run here. A plain stand-in:
// the store connects, offers no products and answers "unpaid" (no purchases). Only a test's own
// call to setPurchasesForTest can put a purchase on record.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> recordedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /** For tests only: the purchases the store has on record for this user. */
    public static void setPurchasesForTest(List<Purchase> purchases) {
        synchronized (recordedPurchases) {
            recordedPurchases.clear();
            if (purchases != null) recordedPurchases.addAll(purchases);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // As the Play client does, the answer comes later on the main thread.
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    /** No payment can be made here: the flow is refused and nothing is bought. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_UNAVAILABLE, null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (recordedPurchases) {
            for (Purchase p : recordedPurchases) {
                if (skuType.equals(p.getSkuType())) list.add(p);
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    /** The store here has no product catalogue: every SKU is unavailable. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        int code = ready ? BillingResponse.ITEM_UNAVAILABLE : BillingResponse.SERVICE_UNAVAILABLE;
        mainHandler.post(() -> listener.onSkuDetailsResponse(code, null));
    }
}
