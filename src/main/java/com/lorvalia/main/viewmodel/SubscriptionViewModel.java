/*
 * Thin ViewModel over the billing state held in MainApplication. Creating it starts the SKU-detail
 * and purchase queries, and its LiveData getters return the application's streams. Those streams
 * are therefore shared by every instance, and purchases are delegated to the application.
 */
package com.lorvalia.main.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lorvalia.main.MainApplication;

import java.util.List;

public class SubscriptionViewModel extends AndroidViewModel {
    private MainApplication mainApplication;

    public SubscriptionViewModel(Application application) {
        super(application);
        mainApplication = (MainApplication) application;

        // Every new instance starts both queries again.
        mainApplication.querySkuDetailsAsync();
        mainApplication.queryPurchase();
    }

    public final LiveData<List<Purchase>> getObservablePurchases() { return mainApplication.getObservablePurchases(); }
    public final LiveData<List<SkuDetails>> getObservableSkuDetails() { return mainApplication.getObservableSkuDetails(); }

    public void purchase(Activity activity, @NonNull SkuDetails skuDetails) {
        mainApplication.purchase(activity, skuDetails);
    }
}
