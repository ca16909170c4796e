/*
 * A preferences screen stored in the "Settings" shared-preferences file. Its rows open a
 * clear-data dialog, the privacy-policy and license pages, and a user-status check reached by
 * tapping the version row repeatedly. Toggling the enterprise feature shows an info dialog when it
 * is turned on, or asks to remove MFA accounts when it is turned off and accounts exist. The tap
 * counter lives in fields updated only from SettingHandler. Message 100 counts a tap, 102 resets
 * the count after a ten-second window, and 101 delivers the CHECK_STATUS reply; a premium result
 * restarts MainActivity and closes settings.
 */
package com.lorvalia.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.model.CloudAccount;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.model.UserScheme;
import com.lorvalia.main.proxy.AccountInfo;
import com.lorvalia.main.proxy.Command;
import com.lorvalia.main.proxy.ProxyHandler;
import com.lorvalia.main.proxy.Response;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.utility.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /*------------------------------
    Members
    -------------------------------*/

    private final  String tag = SettingFragment.class.getSimpleName();
    /**
     * Set just before the enterprise preference is restored to true, so the next enabled event is
     * consumed silently instead of showing the info dialog.
     */
    private boolean suppressEnterpriseDialog = false;
    private MainApplication app;

    private String userId;
    /**
     * Version-row taps counted in the current window; 0 means no window is open.
     */
    private int checkAttempts = 0;
    private final int maxCheckAttempts = 5;
    private final int checkIntervalMs = 10000;
    /**
     * Set when CHECK_STATUS is sent and cleared only when a 101 reply is handled; while it is
     * true, checkUserType ignores taps.
     */
    private boolean checkInProgress = false;

    private final SettingHandler handler = new SettingHandler(this);



    /*------------------------------
    Static
    -------------------------------*/

    private static class SettingHandler extends Handler {
        private final String tag = "SettingFragment MainHandler";
        private final WeakReference<SettingFragment> fragmentRef;

        SettingHandler(SettingFragment f) {
            fragmentRef = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(final Message msg) {
            Logger.log(Logger.LogLevel.Debug, tag, "Received msg: " + msg.what + "... " + msg.arg1);

            SettingFragment f = fragmentRef.get();

            if (null == f) // If we lost the ref to the fragment, we don't need to do anything to the stale UI
                return;

            switch (msg.what) {

                case 100: {
                    // Example: taps one to four raise the count to 4. The fifth reaches
                    // maxCheckAttempts, resets the count to 0, cancels the pending 102 reset and
                    // starts the check. If ten seconds pass first, 102 zeroes the count instead.
                    int attempts = ++f.checkAttempts;
                    if (attempts >= f.maxCheckAttempts) {
                        f.checkAttempts = 0;
                        f.handler.removeMessages(102);
                        f.checkUserStatus();
                    }
                    break;

                }

                case 101: {
                    int statusCode = msg.arg1;
                    Response r = (Response) msg.obj;

                    if (statusCode == 0) {
                        // The user type is saved whenever the transport succeeds, even if r.status
                        // is false.
                        Globals.savePreference(f.getActivity(), "UserType", r.userType);
                        Globals.UserTypes ut = Globals.UserTypes.fromId(r.userType);
                        UserScheme us = f.app.translateToUserScheme(ut);

                        if (r.status){
                            // Only a premium scheme updates the app's scheme and reopens
                            // MainActivity; other results just end the check.
                            if (f.app.isPremiumUser(us))
                            {
                                f.app.updateUserScheme(us);
                                Intent intent = new Intent(f.getActivity(), MainActivity.class);
                                f.startActivity(intent);
                                f.closeSettings();
                            }
                        }
                    }
                    // Cleared for every reply, including failed transports, so the next round of
                    // taps can start a new check.
                    f.checkInProgress = false;
                    break;
                }

                case 102: {
                    // Ends the tap window: later taps start counting from zero and schedule a new
                    // reset.
                    f.checkAttempts = 0;
                    break;
                }
            }
        }
    }

    /*------------------------------
     Overrides
    -------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(Logger.LogLevel.Info, tag, "onCreate()...");

        // Assumes the application object is a MainApplication.
        app = (MainApplication)getActivity().getApplication();

        // Must precede addPreferencesFromResource so the preference rows read and write the
        // "Settings" file.
        getPreferenceManager().setSharedPreferencesName("Settings");
        addPreferencesFromResource(R.xml.preferences);

        showAppVersion(getActivity());

        refreshHybridMode();
        bindClearDataPreference();
        bindPrivacyPolicy();
        bindSoftwareLicense();
        bindAppVersion();

        // Read once at creation; a user id stored later is not seen until the fragment is
        // recreated.
        userId = Globals.getPreferenceString(getActivity(), "UserId");
    }


    @Override
    public void onPause() {
        super.onPause();

        Logger.log(Logger.LogLevel.Info, tag, "onPause()...");

        SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
        // The listener is registered only between onResume and onPause, so changes made while
        // paused trigger no dialogs.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.log(Logger.LogLevel.Info, tag, "onResume()...");

        SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, final String key) {
        if (getString(R.string.pref_key_enterprise_feature).equals(key)) {
            boolean enterprise = pref.getBoolean(key, false);

            if (enterprise) {
                // The flag is consumed by the first enabled event after it is set.
                if (suppressEnterpriseDialog) {
                    suppressEnterpriseDialog = false;
                    return;
                }

                showEnterpriseFeatureDialog(getActivity());

            } else {
                ArrayList<CloudAccount> accounts = getCloudAccounts();
                // Turning the feature off with no registered accounts needs no confirmation.
                if (null == accounts || accounts.isEmpty()) return;

                confirmRemoveMfaAccounts(getActivity());
            }

        } else if (getString(R.string.pref_key_hybrid_mode).equals(key)) {
            refreshHybridMode();
        }
    }

    /*------------------------------
     Private methods
    -------------------------------*/

    private void checkUserStatus() {

        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        // A missing network is only logged; the request is still sent.
        if (isNetworkAvailable() == false) {
            Logger.log(Logger.LogLevel.Debug, tag, "Unable to detect network. Ignore it");
        }

        if (null == userId || userId.isEmpty()) {
            Logger.log(Logger.LogLevel.Warning, tag, "Could not find user id.");
            // Returning before checkInProgress is set leaves later taps free to try again.
            return;
        }

        checkInProgress = true;

        String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountData(userId, null,false, androidId, null);

        final Gson responseParser = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();

        ProxyHandler proxyHandler = new ProxyHandler(getActivity());
        // The reply is forwarded to the handler as message 101, with the transport code in arg1
        // and the parsed Response in obj.
        proxyHandler.sendCommand(Command.CHECK_STATUS, accountInfo, (code, responseJson) -> {
            Logger.log(Logger.LogLevel.Debug, tag, "Received response: " + responseJson);

            Response response = responseParser.fromJson(responseJson, Response.class);

            Message msg = new Message();
            msg.what = 101;
            msg.arg1 = code;
            msg.obj = response;
            handler.sendMessage(msg);
        });
    }

    private void showEnterpriseFeatureDialog(Context context) {
        // Informational only: the positive button does nothing beyond closing the dialog.
        new MaterialDialog.Builder(context)
                .title(R.string.enable_enterprise_feature_dialog_title)
                .content(R.string.enable_enterprise_feature_dialog_message)
                .positiveText(R.string.btn_got_it)
                .onPositive((MaterialDialog dialog, DialogAction which) -> { })
                .show();
    }

    private void closeSettings() {
        getActivity().finish();
    }

    private void confirmRemoveMfaAccounts(Context context) {
        // Not cancelable, so the user must choose. Confirm sends MainActivity the
        // remove-all-accounts extra and closes settings. Cancel writes the enterprise preference
        // back to true and recreates the activity so the switch shows that value again.
        new MaterialDialog.Builder(context)
                .cancelable(false)
                .title(R.string.txt_warning)
                .content(R.string.ensure_remove_mfa_accounts_dialog_message)
                .positiveText(R.string.btn_confirm)
                .negativeText(R.string.btn_cancel)
                .onPositive((MaterialDialog dialog, DialogAction which) -> {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("EXTRA_REMOVE_ALL_MFA_ACCOUNTS", true);
                    startActivity(intent);
                    closeSettings();
                })
                .onNegative((dialog, which) -> {
                    // Set before the preference is written, so the change event that may follow
                    // sees it.
                    suppressEnterpriseDialog = true;
                    Globals.savePreference(context, getString(R.string.pref_key_enterprise_feature), true);
                    getActivity().recreate();
                })
                .show();
    }

    private ArrayList<CloudAccount> getCloudAccounts() {
        ArrayList<CloudAccount> accounts = new ArrayList<>();
        // Entries that fail to parse as CloudAccount are skipped, so the result can be shorter
        // than the registered list. It is never null.
        ArrayList<JSONObject> aos = app.getMfa().mfaGetRegisteredAccounts();
        if (null == aos || aos.isEmpty()) {
            Logger.log(Logger.LogLevel.Debug, tag, "getMfaRegisteredAccounts()... there is no registered account");
            return accounts;
        }

        Logger.log(Logger.LogLevel.Debug, tag, "getMfaRegisteredAccounts()... found: " + aos.size());

        for(JSONObject t : aos) {
            try {
                CloudAccount ma = new CloudAccount(t);
                accounts.add(ma);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return accounts;
    }

    private void showAppVersion(Context context) {

        final String versionUnknown = "x.x.x.x";
        String version = versionUnknown;
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, the title falls back to "x.x.x.x".
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }

        Preference appVersionPref = findPreference(getString(R.string.pref_key_app_version));
        appVersionPref.setTitle(version);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connMgr)
            return false;

        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /*------------------------------
    Binding Functions
    -------------------------------*/
    private void bindClearDataPreference() {
        Preference pref = findPreference(getString(R.string.pref_key_clear_data));
        pref.setOnPreferenceClickListener((Preference p) -> {
            showClearDataDialog();
            return true;
        });
    }

    private void bindPrivacyPolicy() {
        Preference pref = findPreference(getString(R.string.pref_key_privacy_policy));

        pref.setOnPreferenceClickListener((Preference p) -> {

            // Assumes the host activity is a SettingActivity; its suffix is appended directly to
            // the base URI string.
            String uriSuffix = ((SettingActivity)getActivity()).getUriSuffix();

            Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.uri_privacy_policy) + uriSuffix));
            startActivity(browserIntent);
            return true;
        });
    }

    private void bindSoftwareLicense() {
        Preference pref = findPreference(getString(R.string.pref_key_software_license));
        pref.setOnPreferenceClickListener((Preference p) -> {
            String uriSuffix = ((SettingActivity)getActivity()).getUriSuffix();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.uri_software_licenses) + uriSuffix));
            startActivity(browserIntent);
            return true;
        });
    }

    private void bindAppVersion() {
        Preference pref = findPreference(getString(R.string.pref_key_app_version));
        pref.setOnPreferenceClickListener((Preference p) -> {
             checkUserType();
            return true;
        });
    }


    /*------------------------------
    Show Dialog
    -------------------------------*/
    private void showClearDataDialog() {
        ClearDataDialogFragment dlg = new ClearDataDialogFragment();
        dlg.show(this.getFragmentManager(), tag);
    }

    private void checkUserType() {
        UserScheme us = app.getUserSchemeSync();
        Logger.log(Logger.LogLevel.Debug, tag, "startToCheckUserType()... user scheme : " + us);

        // These three schemes never run the status check, so tapping the version row does nothing
        // for them.
        switch (us) {
            case PreloadUser:
            case GTIDInternalUser:
            case CooperativeCustomer:
                return;
        }

        // Taps are ignored while a check is in flight or when no user id is known.
        if (checkInProgress || (null == userId || userId.isEmpty())) {
            Logger.log(Logger.LogLevel.Debug, tag, "Checking user type or account is empty. Ignore it");
            return;
        }

        if (checkAttempts == 0) {
            // Only the first tap of a window schedules the reset, so the five taps must fall
            // within ten seconds of that first tap.
            handler.sendEmptyMessageDelayed(102, checkIntervalMs);
        }

        Message msg = Message.obtain(handler, 100);
        // The tap is counted asynchronously when the handler processes message 100.
        msg.sendToTarget();
    }

    private void refreshHybridMode() {
    }
}
