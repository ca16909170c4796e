/*
 * Checks the user scheme after a purchase query. With nothing recorded, the app stays Standard and
 * holds no purchases. With one recorded premium_monthly purchase, it turns Premium and exposes
 * that purchase.
 */
package com.lorvalia.main.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.model.UserScheme;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The subscription check: the store answers unpaid unless the test records a purchase. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper runs the work the query posts there before the scheme is read.
     */
    private UserScheme schemeAfterQuery() {
        new BillingManager(app, app).queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        return app.getUserSchemeSync();
    }

    @After
    public void tearDown() {
        // Clears the recorded purchases so other tests see an unpaid store again.
        BillingClient.setPurchasesForTest(null);
    }

    @Test
    public void noPurchaseKeepsStandard() {
        assertEquals(UserScheme.Standard, schemeAfterQuery());
        assertEquals(0, app.getObservablePurchases().getValue().size());
    }

    @Test
    public void recordedSubscriptionMakesPremium() throws Exception {
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"premium_monthly\",\"purchaseToken\":\"t1\"}", "")));
        assertEquals(UserScheme.Premium, schemeAfterQuery());
        assertEquals("premium_monthly", app.getObservablePurchases().getValue().get(0).getSku());
    }
}
