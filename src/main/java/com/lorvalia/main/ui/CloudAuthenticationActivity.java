/*
 * Shows an incoming MFA sign-in request and returns the user's answer as an activity result.
 * onCreate sets the layout and then runs setupWindow, which sets the status bar, the application
 * and logo references, and a screen-off receiver. It then runs handlePayloadIntent, which reads
 * the JSON payload from the intent and schedules a timeout at its "expired" time. That method also
 * looks up the registered account with the same username to show its logo and company name, then
 * fills the request fields. Approve, allowed only when the network is on, returns
 * ACTIVITY_RESULT_AUTHENTICATE. Deny, back and screen-off return ACTIVITY_RESULT_CANCEL, and every
 * result carries the payload back. onNewIntent shows a newer request in the same instance.
 * onDestroy cancels the timeout and unregisters the receiver.
 */
package com.lorvalia.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import com.lorvalia.main.MainApplication;
import com.lorvalia.main.model.CloudAccount;
import com.lorvalia.mfa.authenticator.databinding.CloudAuthenticationActivityBinding;
import com.lorvalia.utility.log.Logger;
import com.talrelio.mfasdk.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAuthenticationActivity extends BaseActivity implements View.OnClickListener {
    final String logTag = CloudAuthenticationActivity.class.getSimpleName();

    private MainApplication mainApp;
    /**
     * Created with the activity on the main thread, so the delayed timeout runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable timeoutRunnable = new CloudAuthTimeoutRunnable(this);

    /**
     * Set in setupWindow and cleared in tearDownWindow; the screen-off receiver sets its result
     * through it.
     */
    CloudAuthenticationActivity activity;
    private CloudAuthenticationActivityBinding binding;
    private ImageView companyLogoView;

    /**
     * The raw request JSON, echoed back in every result intent so the caller knows which request
     * was answered.
     */
    String payload;
    private long requestTime;

    /**
     * A missing or null key gives "" instead of an exception, so callers can compare and join
     * values without null checks.
     */
    private String getJsonString(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (JSONException ignored) {

        }

        return "";
    }

    private void scheduleAuthTimeout(long expire) {
        Calendar nowTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Both values are epoch milliseconds, and the UTC zone does not change getTimeInMillis.
        // For example, expire 1,000,060,000 with now 1,000,000,000 gives a 60,000 ms timeout.
        long timeout = expire - nowTime.getTimeInMillis();
        Logger.log(Logger.LogLevel.Error, logTag, "setAuthTimeout()... nowTime: " + nowTime.getTimeInMillis() + ", expiredTime: " + expire + ", timeout" + timeout);
        // A request that has already expired gets no timeout.
        if (timeout < 0)
            return;

        // make sure that there is only one runnable after we start issue push.
        handler.removeCallbacks(timeoutRunnable);

        handler.postDelayed(timeoutRunnable, timeout);
    }

    private void handlePayloadIntent(Intent intent) {
        payload = intent.getStringExtra("EXTRA_RECEIVED_MFA_PAYLOAD");
        // Without a request time, the time this intent was handled is shown.
        requestTime = intent.getLongExtra("EXTRA_RECEIVED_MFA_REQUEST_TIME", Calendar.getInstance().getTimeInMillis());

        // An empty intent leaves the earlier request's display and its pending timeout untouched,
        // because this return comes before removeCallbacks.
        if (payload == null || payload.isEmpty()) {
            return;
        }

        JSONObject payloadJson;
        // Cancels any earlier timeout first, so a payload without a readable "expired" field
        // leaves no timeout pending.
        handler.removeCallbacks(timeoutRunnable);
        try {
            JSONObject payloadExpired = new JSONObject(payload);
            long expire = payloadExpired.getLong("expired");
            scheduleAuthTimeout(expire);
        } catch (JSONException e) {
            // A missing or unreadable expiry is only printed; the rest of the payload is still
            // shown.
            e.printStackTrace();
        }

        // Default logo until a matching account is found.
        companyLogoView.setImageResource(R.mipmap.ic_launcher);

        try {
            // Parsed again, so a missing "expired" field above does not stop the display. Invalid
            // JSON returns with the default logo and the previous request's fields left in place.
            payloadJson = new JSONObject(payload);
        } catch (JSONException ex1) {
            ex1.printStackTrace();
            return;
        }

        // find the company name
        String account = getJsonString(payloadJson, "username");
        ArrayList<JSONObject> existAccounts = mainApp.getMfa().mfaGetRegisteredAccounts();
        // With no registered accounts, this returns before any request details below are bound.
        if (existAccounts == null || existAccounts.isEmpty()) {

            Logger.log(Logger.LogLevel.Debug, logTag, "getMfaRegisteredAccounts()... there is no registered account");
            return;
        }

        // The first account whose username matches wins. If none matches, the default logo stays
        // and the company name is not changed.
        for (JSONObject existAccount : existAccounts) {
            if (!account.equals(getJsonString(existAccount, "username"))) {
                continue;
            }

            Bitmap image = CloudAccount.getCompanyLogo(getJsonString(existAccount, "companyLogo"));
            if (image == null) {
                companyLogoView.setImageResource(R.mipmap.ic_launcher);
            } else {
                companyLogoView.setImageBitmap(image);
            }

            binding.setCompanyName(getJsonString(existAccount, "companyName"));
            break;
        }

        this.binding.setAccount(getJsonString(payloadJson, "username"));
        this.binding.setWebAppName(getJsonString(payloadJson, "webAppName"));
        this.binding.setIpAddress(getJsonString(payloadJson, "ip"));
        // A missing part leaves just the separator, e.g. city "Lyon" with no country shows "Lyon,
        // ".
        this.binding.setLocation(getJsonString(payloadJson, "city") + ", " + getJsonString(payloadJson, "country"));

        Date currentDate = new Date(requestTime);
        // Date and time are formatted with the default locale from requestTime, not from the
        // payload.
        this.binding.setCurrentDate(DateFormat.getDateInstance().format(currentDate));
        this.binding.setCurrentTime(DateFormat.getTimeInstance().format(currentDate));
    }

    /**
     * Denies the request and closes the screen when the display turns off.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        private Context context;
        private IntentFilter filter = new IntentFilter();
        public ScreenOffReceiver() {
            filter.addAction(Intent.ACTION_SCREEN_OFF);
        }

        public void unregister() {
            // register must have run first, because the context is only set there.
            context.unregisterReceiver(this);
        }

        public void register(Context context) {
            this.context = context;
            // Registered in setupWindow and unregistered in tearDownWindow, so it lives as long as
            // the activity.
            this.context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(Logger.LogLevel.Debug, logTag, "LockScreenStateReceiver onReceive()... " + action);
            if (action == null) {
                return;
            }

            switch (action) {
                case Intent.ACTION_SCREEN_OFF: {
                    Intent dataIntent = new Intent();
                    // Sends whichever payload is current when the screen turns off.
                    dataIntent.putExtra("EXTRA_RECEIVED_MFA_PAYLOAD", payload);

                    // 302: request denied
                    activity.setResult(MainActivity.ACTIVITY_RESULT_CANCEL, dataIntent);
                    // Calls the enclosing activity's finish, closing the request screen.
                    finish();
                } break;
                default:break;
            }
        }
    }
    /**
     * An inner class, so it is created with the activity and reads payload and activity from it.
     */
    private final ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();

    /**
     * Must run after setContentView, because it looks up the logo view in the binding. It also
     * sets mainApp, which handlePayloadIntent needs.
     */
    private void setupWindow() {
        // light status bar on a white background
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white, null));

        // Must be set before handlePayloadIntent, which reads the registered accounts through it.
        mainApp = (MainApplication) getApplication();
        activity = this;

        companyLogoView = binding.getRoot().findViewById(com.lorvalia.mfa.authenticator.R.id.img_company_logo);

        // Paired with unregister in tearDownWindow; registering twice without that would fail
        // there.
        screenOffReceiver.register(this);
    }

    private void tearDownWindow() {
        // Stops a pending timeout from firing after the activity is gone.
        handler.removeCallbacks(timeoutRunnable);
        screenOffReceiver.unregister();
        activity = null;
    }

    @Override
    public void onBackPressed() {
        Intent dataIntent = new Intent();
        dataIntent.putExtra("EXTRA_RECEIVED_MFA_PAYLOAD", payload);

        // The result must be set before super.onBackPressed finishes the activity, or it would not
        // be delivered.
        setResult(MainActivity.ACTIVITY_RESULT_CANCEL, dataIntent);

        super.onBackPressed();
        Logger.log(Logger.LogLevel.Info, logTag, "onBackPressed()...");
    }

    @Override
    public void onClick(View v) {
        Intent dataIntent = new Intent();
        dataIntent.putExtra("EXTRA_RECEIVED_MFA_PAYLOAD", payload);
        switch (v.getId()) {
            case (com.lorvalia.mfa.authenticator.R.id.btn_approve): {
                // When offline, approval shows a network dialog and returns without setting a
                // result or finishing, so the request stays open.
                if (!isNetworkOn) {
                    showNetworkDialog();
                    return;
                }
                // 301: request approved
                setResult(MainActivity.ACTIVITY_RESULT_AUTHENTICATE, dataIntent);
            } break;
            case (com.lorvalia.mfa.authenticator.R.id.btn_deny): {
                setResult(MainActivity.ACTIVITY_RESULT_CANCEL, dataIntent);
            } break;
            // Other views do nothing and do not finish the activity.
            default: return;
        }
        // Reached only after a result was set by approve or deny.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Logger.LogLevel.Info, logTag, "onCreate()...");

        // Must come before setupWindow, which looks up the logo view in this binding.
        this.binding = DataBindingUtil.setContentView(this, com.lorvalia.mfa.authenticator.R.layout.cloud_authentication_activity);
        setupWindow();
        // Depends on setupWindow having set companyLogoView and mainApp.
        handlePayloadIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(Logger.LogLevel.Info, logTag, "onDestroy()...");
        // Runs after super.onDestroy, cancelling the timeout and unregistering the receiver before
        // the activity is released.
        tearDownWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(Logger.LogLevel.Info, logTag, "onNewIntent()...");
        // Handles a newer request in the same instance, rescheduling the timeout and replacing the
        // shown fields.
        handlePayloadIntent(intent);
    }
}
