/*
 * A test screen that builds a column of buttons at runtime, each wired to one manual check:
 * opening screens, showing a dialog, downloading, listing, logging or deleting stored data,
 * launching fingerprint authentication and querying account status. Database work runs on this
 * package's worker threads, which reach back through each listener's activity field for app and
 * tag. Results go to logcat or to the status text, and showText lets callbacks off the UI thread
 * update that text. The static instance is set in onCreate and serves as the Context for intents,
 * dialogs and UI posting.
 */
package com.lorvalia.utility;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvalia.bluetooth.CTAPCommandConstants;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.billing.AccountStatus;
import com.lorvalia.main.ui.AuthenticationActivity;
import com.lorvalia.main.ui.Fido2GuideActivity;
import com.lorvalia.main.ui.Fido2HistoryActivity;
import com.lorvalia.main.ui.WelcomeActivity;
import com.lorvalia.main.viewmodel.Fido2HistoryViewModel;
import com.lorvalia.mfa.authenticator.R;

import java.util.Random;

public class UnitTestActivity extends AppCompatActivity {
    /**
     * Package-visible, like app and statusText, so the worker threads and the runnable in this
     * package can read it.
     */
    final String tag = UnitTestActivity.class.getSimpleName();
    MainApplication app;
    private LinearLayout actionContainer;
    TextView statusText;
    /**
     * Holds the most recently created activity; it is set in onCreate, so every use below assumes
     * onCreate has run.
     */
    private static UnitTestActivity instance;

    /**
     * Buttons appear in the order they are added, each filling the width and as tall as its text.
     */
    private void addButton(String title, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setLayoutParams(new
                                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                          ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setText(title);
        button.setOnClickListener(listener);
        actionContainer.addView(button);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls, and actionContainer must be found
        // before any addButton call, because addButton adds into it.
        setContentView(R.layout.activity_unit_test);
        instance = this;
        app = (MainApplication)getApplication();

        setTitle(getString(R.string.app_name) + " v3.0.0.26");

        statusText = findViewById(R.id.txt_status);
        actionContainer = findViewById(R.id.action_container);
        addButton("Goto Fido2HistoryActivity",    new OpenHistoryListener());
        addButton("Show NewFeatureDialog",        new NewFeatureDialogListener());
        addButton("Download WebSites",            new DownloadWebSitesListener());
        addButton("List WebSites in DB",          new ListWebSitesListener());
        addButton("Load Fido2History from DB",    new LoadHistoryListener());
        addButton("Delete all history",           new DeleteHistoryListener());
        addButton("Test FingerAuth",              new FingerAuthListener());
        addButton("Test Common AlertDialog",      new OpenWelcomeListener());
        addButton("Check Account Status",         new CheckStatusListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callable from any thread, since the text is applied by a runnable posted to the UI thread.
     */
    public void showText(String msg) {
        instance.runOnUiThread(new SetStatusRunnable(this, msg));
    }

    private class OpenHistoryListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(instance, Fido2HistoryActivity.class));
        }
    }

    private class NewFeatureDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // autoDismiss and cancelable are both off, so only the two buttons below close the
            // dialog; back presses and outside touches do not.
            MaterialDialog dialog = new MaterialDialog.Builder(instance)
                .customView(R.layout.fido2_new_feature_dialog, false)
                .autoDismiss(false)
                .cancelable(false)
                .show();

            View close = dialog.getCustomView().findViewById(R.id.btn_close);
            close.setOnClickListener((View v1) -> dialog.dismiss());

            View more = dialog.getCustomView().findViewById(R.id.btn_more);
            // Starts the guide screen and then dismisses, so the dialog is gone when the user
            // returns.
            more.setOnClickListener((View v2) -> {
                startActivity(new Intent(instance, Fido2GuideActivity.class));
                dialog.dismiss();
            });
        }
    }

    private class DownloadWebSitesListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            statusText.setText("Test: " + Util.getTimeStamp());
            Log.e(tag, "Test_DownloadWebSites onClick");

            // Each click builds its own view model from the application rather than sharing one.
            Fido2HistoryViewModel model = new Fido2HistoryViewModel(UnitTestActivity.this.getApplication());
            model.downloadServiceList(null);
        }
    }

    /**
     * Package-visible, unlike most listeners here, so ListServicesThread can hold it and read
     * activity; the private constructor still limits creation to this activity.
     */
    class ListWebSitesListener implements View.OnClickListener
    {
        // outer activity, read by the worker thread
        final UnitTestActivity activity = UnitTestActivity.this;

        private ListWebSitesListener() {}

        @Override
        public void onClick(View v)
        {
            statusText.setText("Test: " + Util.getTimeStamp());
            // The read runs on a new thread so the database work stays off the UI thread; its
            // results go only to logcat.
            ListServicesThread thread = new ListServicesThread(this);
            thread.start();
        }
    }


    /**
     * Package-visible so LogHistoryThread can hold it and read activity.
     */
    class LoadHistoryListener implements View.OnClickListener
    {
        // outer activity, read by the worker thread
        final UnitTestActivity activity = UnitTestActivity.this;

        private LoadHistoryListener() {}

        @Override
        public void onClick(View v)
        {
            statusText.setText("Test: " + Util.getTimeStamp());
            LogHistoryThread thread = new LogHistoryThread(this);
            thread.start();
        }
    }


    /**
     * Package-visible so DeleteHistoryThread can reach the application through activity.
     */
    class DeleteHistoryListener implements View.OnClickListener
    {
        // outer activity, read by the worker thread
        final UnitTestActivity activity = UnitTestActivity.this;

        private DeleteHistoryListener() {}

        @Override
        public void onClick(View v)
        {
            statusText.setText("Test: " + Util.getTimeStamp());

            // The delete and recount run off the UI thread, and nothing reports completion back to
            // the status text.
            DeleteHistoryThread thread = new DeleteHistoryThread(this);
            thread.start();
        }
    }


    private class FingerAuthListener implements View.OnClickListener {
        private void launchFingerprintAuth() {

            Random random = new Random();
            // A coin flip picks the authentication or the registration description, so repeated
            // taps exercise both texts.
            boolean boolRandom = random.nextBoolean();

            String randomRegister = getString(R.string.fido2_fingerprint_regreq);
            String randomAuth = getString(R.string.fido2_fingerprint_authreq);

            String text1 = boolRandom ? randomAuth : randomRegister;

            Intent intent = new Intent(UnitTestActivity.instance, AuthenticationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_DEVICE_PLATFORM", CTAPCommandConstants.Platform.Fido2);
            intent.putExtra("EXTRA_FINGERPRINT_DESCRIPTION1", text1);
            intent.putExtra("EXTRA_FINGERPRINT_DESCRIPTION2", "");
            intent.putExtra("EXTRA_FINGERPRINT_HINT", AuthenticationActivity.AuthenticationScenario.Fido2);
            startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            statusText.setText("Test: " + Util.getTimeStamp());
            launchFingerprintAuth();
        }
    }


    private class OpenWelcomeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            statusText.setText("Test: " + Util.getTimeStamp());
            startActivity(new Intent(UnitTestActivity.instance, WelcomeActivity.class));
        }    }


    private class CheckStatusListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            statusText.setText("Test_CheckStatus: " + Util.getTimeStamp());
            // showText posts to the UI thread, so this callback can deliver its report from any
            // thread.
            AccountStatus.doCheck(app, (status) -> {
                showText(
                    "status  : " + status.mResponse.status + "\n" +
                    "errCode : " + status.mResponse.errorCode + "\n" +
                    "desc    : " + status.mResponse.description + "\n" +
                    "userType: " + status.mResponse.userType + "\n" +
                    "company : " + status.companyName + "\n" +
                    "expire  : " + status.expireTime + "\n"
                );
            });
        }
    }
}
