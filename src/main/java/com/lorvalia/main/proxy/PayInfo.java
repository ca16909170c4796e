/*
 * Purchase details of a payment report, sent as exposed JSON fields.
 */
package com.lorvalia.main.proxy;

import com.google.gson.annotations.Expose;

/**
 * The purchase of a payment report.
 */
public class PayInfo {

    /**
     * Ids go into subscriptionType as plain ints, for example 2 for Year; 0 is Unknown.
     */
    public enum SubscriptionType {
        Unknown(0),
        Month(1),
        Year(2);

        private final int id;

        SubscriptionType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    @Expose
    String purchaseToken;
    @Expose
    double price;
    @Expose
    String currency;
    @Expose
    String orderNo;
    @Expose
    String subscriptionId;
    /**
     * Holds a SubscriptionType id, not the enum itself, so the JSON carries a number.
     */
    @Expose
    int subscriptionType;

    public void setPayData(String purchaseToken, double price, String currency, String orderNo,
                           String subscriptionId, int subscriptionType) {
        this.purchaseToken = purchaseToken;
        this.price = price;
        this.currency = currency;
        this.orderNo = orderNo;
        this.subscriptionId = subscriptionId;
        this.subscriptionType = subscriptionType;
    }
}
