/*
 * Shows the premium subscription screen. It first checks Google Play services, then observes
 * SubscriptionViewModel for SKU details and for current purchases and binds both into the
 * data-binding layout. The yearly and monthly SKU details are cached in fields that the purchase
 * observer and buildPaymentReport read later, so they must arrive before a purchase is reported
 * for its price to be filled in. When reportPending is true and purchases arrive, a payment report
 * is built on the disk executor, stored through the repository and handed to UploadReportService.
 * MainHandler turns messages 100 and 101 into the network and subscribe error dialogs.
 */
package com.lorvalia.main.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorvalia.main.AppExecutors;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.UploadReportService;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.db.entity.PaymentReportEntity;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.proxy.PayInfo;
import com.lorvalia.main.viewmodel.SubscriptionViewModel;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.SubscriptionActivityBinding;
import com.lorvalia.utility.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class SubscriptionActivity extends BaseActivity {
    private final String logTag = SubscriptionActivity.class.getSimpleName();

    MainApplication application;
    /**
     * Set to this in initViews and cleared in onDestroy.
     */
    SubscriptionActivity instance;
    private SubscriptionActivityBinding binding;
    SubscriptionViewModel viewModel;

    /**
     * Created with the activity on the main thread, so it posts to the main looper; it holds the
     * activity only weakly.
     */
    final MainHandler handler = new MainHandler(this);

    /**
     * Filled by the SKU observer from the premium_yearly and premium_monthly entries. Null until
     * that list arrives.
     */
    SkuDetails yearlySkuDetails;
    SkuDetails monthlySkuDetails;
    /**
     * When true, the next purchase list handled by the purchase observer queues one report, and
     * the flag is then cleared.
     */
    boolean reportPending = false;
    /**
     * Selects which cached price goes into the report. It is reset to Unknown inside the report
     * task after the report is stored.
     */
    PayInfo.SubscriptionType subscriptionType = PayInfo.SubscriptionType.Unknown;

    /**
     * Picks the device for the report. If either argument is null the other is returned, so both
     * null gives null. If both exist, the earlier time wins: paired registered at 1000 and
     * unlocked first at 500 gives the unlocked device, 400 against 500 gives the paired one, and a
     * tie goes to the unlocked one.
     */
    @Nullable
    private ComputerDeviceEntity pickComputerDevice(@Nullable ComputerDeviceEntity pairedDevice,
                                                    @Nullable ComputerDeviceEntity unlockedDevice) {
        if ((pairedDevice == null) || (unlockedDevice == null)) {
            return (pairedDevice != null) ? pairedDevice : unlockedDevice;
        }

        return pairedDevice.getRegisteredTime().getTime() >=
                unlockedDevice.getFirstUnlockTime().getTime() ? unlockedDevice : pairedDevice;
    }

    /**
     * Builds the report row for a purchase. For Month or Year the matching SKU details must
     * already be cached; the price is converted from micros, so 2990000 becomes 2.99. Any other
     * type leaves payment at 0 and the unit and SKU empty. Hardware id, model and manufacturer are
     * null when no device was found.
     */
    private PaymentReportEntity buildPaymentReport(ComputerDeviceEntity computerDevice, Purchase purchase,
                                                   PayInfo.SubscriptionType subscriptionType,
                                                   String googleAccountName, String osVersion) {
        Logger.d(logTag, "getReport()... Subscription type: " + subscriptionType);
        Logger.e(logTag, "Purchase: " + purchase.getOriginalJson() + "\nSku: " + purchase.getSku());
        double payment = 0;
        String paymentUnit = "";
        String skuType = "";
        if (subscriptionType == PayInfo.SubscriptionType.Month) {
            payment = monthlySkuDetails.getPriceAmountMicros()/1000000.0;
            paymentUnit = monthlySkuDetails.getPriceCurrencyCode();
            skuType = monthlySkuDetails.getSku();
        } else if (subscriptionType == PayInfo.SubscriptionType.Year) {
            payment = yearlySkuDetails.getPriceAmountMicros()/1000000.0;
            paymentUnit = yearlySkuDetails.getPriceCurrencyCode();
            skuType = yearlySkuDetails.getSku();
        }

        // The payment date is the device clock when the report is built, not a time taken from the
        // Purchase.
        Date paymentDate = Calendar.getInstance().getTime();
        return (computerDevice == null) ? new PaymentReportEntity(googleAccountName, osVersion, null, null,
                null, purchase.getPurchaseToken(), subscriptionType.getId(), payment, paymentUnit,
                purchase.getOrderId(), skuType, paymentDate) :
        new PaymentReportEntity(googleAccountName, osVersion, computerDevice.getHardwareId(),
                computerDevice.getModelName(), computerDevice.getManufacturer(),
                purchase.getPurchaseToken(), subscriptionType.getId(), payment, paymentUnit,
                purchase.getOrderId(), skuType, paymentDate);
    }

    private void observeSubscriptionData(final SubscriptionViewModel viewModel) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        Logger.log(Logger.LogLevel.Debug, logTag, "isGooglePlayServicesAvailable()... " + result);

        // Any result other than SUCCESS returns before the observers are registered, so the screen
        // shows only the error. SERVICE_MISSING and SERVICE_INVALID get the Play-Store-unavailable
        // text, and every other code gets the unable-to-connect text. Placing default first does
        // not change which label matches.
        switch (result) {
            case ConnectionResult.SUCCESS:
                break;

            default:
                binding.setErrorMsg(getString(R.string.txt_unable_to_connect_play_store));
                binding.setQueryPurchasesError(true);

                return;

            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_INVALID:
                binding.setErrorMsg(getString(R.string.txt_play_store_unavailable));
                binding.setQueryPurchasesError(true);

                return;
        }

        viewModel.getObservableSkuDetails().observe(this, skuDetailsList -> {
            // A null or empty list is shown as a query error. Entries with other SKU ids are
            // ignored, and a repeated id keeps the last entry.
            if ((skuDetailsList != null) && (skuDetailsList.size() > 0)) {
                binding.setQueryPurchasesError(false);

                for (SkuDetails skuDetails : skuDetailsList) {
                    Logger.log(Logger.LogLevel.Debug, logTag, "SkuDetails Sku: " + skuDetails.getSku());
                    if ("premium_yearly".equals(skuDetails.getSku())) {
                        yearlySkuDetails = skuDetails;
                        binding.setYearlyPrice(skuDetails.getPrice());
                    } else if ("premium_monthly".equals(skuDetails.getSku())) {
                        monthlySkuDetails = skuDetails;
                        binding.setMonthlyPrice(skuDetails.getPrice());
                    }
                }
            } else {
                binding.setErrorMsg(getString(R.string.txt_subscribe_errors));
                binding.setQueryPurchasesError(true);
            }
        });

        viewModel.getObservablePurchases().observe(this, purchaseList -> {
            Logger.log(Logger.LogLevel.Debug, logTag, "Query purchase list size: " +
                    ((purchaseList == null) ? 0 : purchaseList.size()));
            // Any non-empty list marks the user as subscribed, and the action bar title is
            // switched to match.
            boolean isSubscribed = (purchaseList != null) && (purchaseList.size() > 0);
            binding.setIsSubscribed(isSubscribed);
            getSupportActionBar().setTitle(isSubscribed ? R.string.sidebar_btn_subscribed_plan :
                    R.string.sidebar_btn_subscribe);

            // A null list has already updated the flag and the title above before this return.
            if (null == purchaseList) {
                return;
            }

            // Each purchase overwrites the subscribed period and price, so with several purchases
            // the last matching one is shown. The price is left as it was when its SKU details
            // have not arrived yet.
            for (Purchase purchase : purchaseList) {
                if ("premium_yearly".equals(purchase.getSku())) {
                    binding.setSubscribedPeriod(getString(R.string.txt_yearly));
                    if (yearlySkuDetails != null) {
                        binding.setSubscribedPrice(yearlySkuDetails.getPrice());
                    }
                    binding.setSubscribedPriceUnit(getString(R.string.txt_yearly_unit));
                } else if ("premium_monthly".equals(purchase.getSku())) {
                    binding.setSubscribedPeriod(getString(R.string.txt_monthly));
                    if (monthlySkuDetails != null) {
                        binding.setSubscribedPrice(monthlySkuDetails.getPrice());
                    }
                    binding.setSubscribedPriceUnit(getString(R.string.txt_monthly_unit));
                }

                // The flag is cleared on the main thread right after the task is queued, so later
                // purchases in the same list and later updates queue no further report.
                if (reportPending) {
                    AppExecutors appExecutors = new AppExecutors();
                    // The repository loads and the insert run on the disk I/O executor rather than
                    // the main thread.
                    appExecutors.diskIO().execute(() -> {
                        String googleAccountName = Globals.getPreferenceString(SubscriptionActivity.this,
                                "UserId");
                        String osVersion = Build.VERSION.RELEASE;
                        ComputerDeviceEntity pairedDevice =
                                application.getRepository().loadFirstPairedComputerDeviceSync();
                        ComputerDeviceEntity unlockedDevice =
                                application.getRepository().loadFirstUnlockedComputerDeviceSync();
                        PaymentReportEntity paymentReport = buildPaymentReport(pickComputerDevice(pairedDevice, unlockedDevice),
                                purchase, subscriptionType, googleAccountName, osVersion);
                        application.getRepository().insertPaymentReport(paymentReport);

                        // Ask the upload service to send the stored report.
                        Intent intent = new Intent(this, UploadReportService.class);
                        intent.setAction("com.lorvalia.intent.action.ACTION_UPLOAD_REPORT");
                        startService(intent);
                        // Reset after the report is built and stored, so buildPaymentReport still
                        // read the selected plan.
                        subscriptionType = PayInfo.SubscriptionType.Unknown;
                    });

                    reportPending = false;
                }
            }
        });
    }

    /**
     * Makes the terms sentence as HTML. The commercial-terms URI plus getLanguageQuery() becomes
     * an anchor, which String.format places into txt_subscription_terms.
     */
    private String buildTermsText() {
        String uriText = getString(R.string.uri_commercial_terms) + getLanguageQuery();
        String linkText = "<a href=" + uriText + ">" + getString(R.string.txt_commercial_terms) + "</a>";
        String termsText = String.format(getString(R.string.txt_subscription_terms), linkText);

        return termsText;
    }

    /**
     * The binding must already exist, because onCreate creates it first. application is set here
     * and is later used by the purchase observer's report task.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);

        application = (MainApplication) getApplication();
        instance = this;

        TextView termsTextView = findViewById(R.id.txt_subscription_terms);
        Spanned termsText = Html.fromHtml(buildTermsText());
        termsTextView.setText(termsText);
        // LinkMovementMethod makes the anchor in the terms text clickable.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        binding.setCallback(subscriptionCallback);

        // ViewModelProviders scopes the view model to this activity, so it survives configuration
        // changes, and the recreated activity observes it again.
        viewModel = ViewModelProviders.of(this).get(SubscriptionViewModel.class);
        observeSubscriptionData(viewModel);
    }

    /**
     * Shown by MainHandler for message 101.
     */
    private void showSubscribeErrorDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.txt_warning)
                .content(R.string.txt_subscribe_errors)
                .positiveText(R.string.btn_ok)
                .build();

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button both start MainActivity and finish this screen, rather
        // than returning to the previous activity.
        startActivity(new Intent(this, MainActivity.class));

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Logger.LogLevel.Info, logTag, "onCreate()...");

        // The binding is created before initViews, which uses it.
        binding = DataBindingUtil.setContentView(this, R.layout.subscription_activity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(Logger.LogLevel.Info, logTag, "onDestroy()...");

        instance = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(Logger.LogLevel.Info, logTag, "onResume()...");
    }

    /**
     * Created when the activity is constructed and given this activity; initViews passes it to the
     * binding.
     */
    private final SubscriptionCallback subscriptionCallback = new SubscriptionCallbackImpl(this);

    /**
     * Messages are dropped once the weak reference has been cleared. what 100 shows the network
     * dialog and 101 the subscribe error dialog; other values do nothing.
     */
    static class MainHandler extends Handler {
        private final String handlerTag = "SubscriptionActivity MainHandler";
        private final WeakReference<SubscriptionActivity> activityRef;

        MainHandler(SubscriptionActivity instance) {
            activityRef = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.log(Logger.LogLevel.Debug, handlerTag, "Received msg: " + msg.what + "... " + msg.arg1);
            SubscriptionActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 100:
                        activity.showNetworkDialog();
                        break;

                    case 101:
                        activity.showSubscribeErrorDialog();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
