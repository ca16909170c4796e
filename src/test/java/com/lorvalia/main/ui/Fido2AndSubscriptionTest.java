/*
 * Walks the FIDO2 and subscription screens: the history list opened from the sidebar, the
 * new-feature dialog leading to the guide and its web page, and the upgrade-now prompt. It also
 * checks the subscription screen with no purchase and with one purchase. Data is put in place
 * before a screen opens: sites and history rows go into the database through onDisk, and purchases
 * through BillingClient.setPurchasesForTest. Each screen is read only after its asynchronous
 * loading has finished.
 */
package com.lorvalia.main.ui;

import static com.lorvalia.main.DbTestSupport.onDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.db.entity.Fido2HistoryEntity;
import com.lorvalia.main.db.entity.Fido2ServiceListEntity;
import com.lorvalia.main.model.Globals;
import com.lorvalia.mfa.authenticator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class Fido2AndSubscriptionTest extends UiTest {

    @Test
    public void historyListsRegisteredSitesFromTheSidebar() throws Exception {
        signIn();
        MainApplication main = (MainApplication) app;
        // Rows are written to disk before MainActivity opens, so the history screen reads them on
        // its first load.
        onDisk(() -> {
            Fido2ServiceListEntity site = new Fido2ServiceListEntity();
            site.setAppId("https://example.com");
            site.setName("Example");
            main.getRepository().getFido2ServiceListDao().insert(site);
            for (String appId : new String[]{"https://example.com", "https://unknown.test"}) {
                Fido2HistoryEntity h = new Fido2HistoryEntity();
                h.setAppId(appId);
                // The url lengths give key-19 and key-20, so the two rows have distinct key ids.
                h.setKeyId("key-" + appId.length());
                h.setTs_reg(new Date());
                main.getRepository().getFido2HistoryDao().insert(h);
            }
            return null;
        });
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m, R.id.sidebar_btn_2fa);
        Fido2HistoryActivity a = Robolectric.buildActivity(Fido2HistoryActivity.class, started(Fido2HistoryActivity.class)).setup().get();
        RecyclerView list = a.findViewById(R.id.fido2_history_list);
        // There is one row per history entry; the entry whose app id has no registered site is
        // listed under Others instead of being dropped.
        until(() -> list.getChildCount() == 2);
        assertTrue(texts(list).contains("Example\n"));
        assertTrue(texts(list).contains("Others\n"));
        // The empty-state text is hidden once the list has rows.
        assertEquals(View.GONE, a.findViewById(R.id.txt_empty).getVisibility());
    }

    @Test
    public void newFeatureDialogLeadsToTheGuidePages() throws Exception {
        Globals.savePreference(app, "UserId", "ann@example.com");
        // Turns off the deprecation announcement so that the dialog shown next is the new-feature
        // one.
        Globals.savePreference(app, "NOT_REMIND_DEPRECATED_ANNOUNCE", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        dialog().getCustomView().findViewById(R.id.btn_more).performClick();
        // Pressing the button records that the new-feature dialog has been seen.
        assertTrue(Globals.getPreferenceBoolean(app, "U2F_NEW_FEATURE_SHOWN"));
        Fido2GuideActivity guide = Robolectric.buildActivity(Fido2GuideActivity.class, started(Fido2GuideActivity.class)).setup().get();
        click(guide, R.id.btn_google_guide);
        Intent page = started(FullWebViewActivity.class);
        // The guide button opens the web view with the Google guide url taken from resources.
        assertEquals(app.getString(R.string.uri_fido2_guide_google), page.getStringExtra(FullWebViewActivity.EXTRA_KEY_WEB_URL));
        Robolectric.buildActivity(FullWebViewActivity.class, page).setup();
    }

    @Test
    public void upgradeNowAsksAndCloses() throws Exception {
        Fido2UpgradeNowActivity a = Robolectric.buildActivity(Fido2UpgradeNowActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.fido2_upgrade_now_message), text(dialog.getWindow().getDecorView(), android.R.id.message));
        // Confirming the dialog closes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(a::isFinishing);
    }

    /** On the Play services and billing stand-ins: no purchase, no products; the screen says so. */
    @Test
    public void subscriptionWithNoProductsOffersNoPlan() throws Exception {
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Purchases load asynchronously: null means not yet loaded, and an empty list means there
        // are none.
        until(() -> ((MainApplication) app).getObservablePurchases().getValue() != null);
        assertTrue(((MainApplication) app).getObservablePurchases().getValue().isEmpty());
        // With no products, the error text is visible and the title stays the subscribe label.
        assertEquals(app.getString(R.string.txt_subscribe_errors), text(a.getWindow().getDecorView(), R.id.txt_error_msg));
        assertTrue(a.findViewById(R.id.txt_error_msg).isShown());
        assertEquals(app.getString(R.string.sidebar_btn_subscribe), a.getSupportActionBar().getTitle().toString());
        assertFalse(a.findViewById(R.id.layout_subscribed).isShown());
    }

    @Test
    public void subscribedPlanShowsBeforeItsPriceIsKnown() throws Exception {
        // The purchase is set before the screen opens; the finally block clears it because it is
        // held statically and would carry over into other tests.
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.2\",\"productId\":\"premium_yearly\",\"purchaseToken\":\"t2\"}", "")));
        try {
            SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
            until(() -> ((MainApplication) app).getObservablePurchases().getValue() != null
                    && !((MainApplication) app).getObservablePurchases().getValue().isEmpty());
            assertEquals(app.getString(R.string.sidebar_btn_subscribed_plan), a.getSupportActionBar().getTitle().toString());
            // The subscribed layout appears from the purchase alone, before any price has loaded.
            assertTrue(a.findViewById(R.id.layout_subscribed).isShown());
        } finally {
            BillingClient.setPurchasesForTest(null);
        }
    }
}
