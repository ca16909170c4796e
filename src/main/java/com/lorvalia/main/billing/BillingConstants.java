/*
 * Names the two subscription product ids sold in the app.
 */
package com.lorvalia.main.billing;

import java.util.Arrays;
import java.util.List;

/**
 * The subscription products sold in the app.
 */
public final class BillingConstants {
    public static final String SKU_PREMIUM_MONTHLY = "premium_monthly";
    public static final String SKU_PREMIUM_YEARLY = "premium_yearly";

    private BillingConstants() { }

    public static List<String> getSubscriptionProducts() {
        // Arrays.asList gives a fixed-size list, so adding or removing throws
        // UnsupportedOperationException.
        return Arrays.asList(SKU_PREMIUM_MONTHLY, SKU_PREMIUM_YEARLY);
    }
}
