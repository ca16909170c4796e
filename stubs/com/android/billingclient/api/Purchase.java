// Stand-in for Google Play Billing Library 1.x (see BillingClient.java): a purchase as the store
// records it in JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final JSONObject json;

    /**
     * The signature argument is dropped here, unlike the library's Purchase, which keeps it and
     * returns it from getSignature.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return originalJson; }
    public String getOrderId() { return json.optString("orderId"); }
    public String getSku() { return json.optString("productId"); }
    public String getPurchaseToken() { return json.optString("purchaseToken", json.optString("token")); }
    String getSkuType() { return json.optString("type", BillingClient.SkuType.SUBS); }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() { return responseCode; }
        public List<Purchase> getPurchasesList() { return purchases; }
    }
}
