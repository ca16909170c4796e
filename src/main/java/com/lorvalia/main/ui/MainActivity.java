/*
 * Runs the app's main screen: a tab pager of computer devices and cloud accounts, a sidebar
 * drawer, and the handling of MFA push requests for cloud accounts. Intents from onCreate and
 * onNewIntent go to handleIntent. It either starts QR registration, wipes local data and
 * deregisters every account, or feeds a push payload into the main-thread handler. The handler's
 * message codes chain the steps: 103 classifies a payload, 100 asks the user through
 * CloudAuthenticationActivity, 101 authenticates through the Mfa SDK, 102 cancels, and 200 redraws
 * the subscription UI. The flags requestInFlight, processing and backgroundHandled are shared by
 * these steps and the SDK callbacks. onResume polls for a recent request only when enterprise mode
 * and the network are on and none of those flags is set.
 */
package com.lorvalia.main.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvalia.bluetooth.CTAPCommandConstants;
import com.lorvalia.main.AppExecutors;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.UploadReportService;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.model.CloudAccount;
import com.lorvalia.main.model.ComputerDevice;
import com.lorvalia.main.model.GTPkcs11Token;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.model.MfaPushPayload;
import com.lorvalia.main.model.UserScheme;
import com.lorvalia.main.viewmodel.CloudAccountListViewModel;
import com.lorvalia.main.viewmodel.Fido2HistoryViewModel;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.utility.log.Logger;
import com.talrelio.mfasdk.ISdkCallback;
import com.talrelio.mfasdk.Mfa;
import com.talrelio.mfasdk.MfaCommand;
import com.talrelio.mfasdk.MfaResultCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Boolean intent extras read by handleIntent in the order start-registration, clear-data,
     * remove-all, background-accept, background-reject, so the first true one wins. The payload
     * extra is read only on the accept, reject and fallback paths.
     */
    public static final String EXTRA_START_MFA_REGISTRATION = "EXTRA_START_MFA_REGISTRATION";
    public static final String EXTRA_CLEAR_DATA = "EXTRA_CLEAR_DATA";
    public static final String EXTRA_RECEIVED_MFA_PAYLOAD = "EXTRA_RECEIVED_MFA_PAYLOAD";
    public static final String EXTRA_RECEIVED_MFA_REQUEST_TIME = "EXTRA_RECEIVED_MFA_REQUEST_TIME";
    public static final String EXTRA_REMOVE_ALL_MFA_ACCOUNTS = "EXTRA_REMOVE_ALL_MFA_ACCOUNTS";
    public static final String EXTRA_MFA_BACKGROUND_ACCEPT = "com.lorvalia.EXTRA_MFA_BACKGROUND_ACCEPT";
    public static final String EXTRA_MFA_BACKGROUND_REJECT = "com.lorvalia.EXTRA_MFA_BACKGROUND_REJECT";

    /**
     * Request code for CloudAuthenticationActivity, plus the two result codes that
     * onActivityResult turns into approve (handler code 101) and deny (handler code 102); any
     * other result code is ignored.
     */
    public static final int ACTIVITY_REQUEST_AUTH_CONFIRM = 300;
    public static final int ACTIVITY_RESULT_AUTHENTICATE = 301;
    public static final int ACTIVITY_RESULT_CANCEL = 302;

    private final String logTag = MainActivity.class.getSimpleName();
    /**
     * The handler is built during construction, which happens on the main thread, so the
     * no-argument Handler constructor ties it to the main Looper and every posted step runs there.
     */
    private final MainActivity.MainHandler mainHandler = new MainActivity.MainHandler(this);

    private MainApplication mainApp;
    /**
     * Set to this in initViews and cleared in onDestroy. The SDK callbacks and showMfaNotification
     * return early while it is null, so results that arrive after destruction touch no UI.
     */
    private MainActivity activeActivity;
    private SectionsPagerAdapter sectionsPagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressBar loadingProgressBar;
    private LinearLayout mainLayout;
    private DrawerLayout drawerLayout;

    /**
     * Snapshot of the SDK's registered accounts, replaced by handleIntent and
     * refreshEnterpriseAccounts. onResume polls for a latest request only when it is non-empty,
     * and dismissNetworkDialog reloads it just before that check when enterprise mode is on.
     */
    private List<CloudAccount> cloudAccounts = new ArrayList<>();
    private Mfa mfaSdk;
    /**
     * The last push the user was asked about or that was approved. A later push for the same user
     * is dropped unless its expiredTime is strictly greater: with 1000 stored, an incoming 1000 is
     * ignored and 1001 proceeds. This class never resets it to null.
     */
    private MfaPushPayload pendingPayload;
    private boolean enterpriseEnabled = false;
    /**
     * True from the moment a push is queued until an SDK callback answers it or the push is
     * dropped; while true, checkLatestRequest does nothing.
     */
    private boolean requestInFlight = false;
    /**
     * Mirrors the last argument given to showProgress; onResume and checkLatestRequest read it.
     */
    private boolean processing = false;
    /**
     * Set when a notification action accepted or rejected a push. showProgress(false) clears it,
     * and while it is set onResume reloads accounts instead of polling.
     */
    private boolean backgroundHandled = false;
    /**
     * DeRegistrationCallback results still expected. It is set to the account count before a batch
     * of deregisterAccount calls and decremented once per result. A single removal from the
     * confirm dialog starts at 0, so its callback takes the count to -1, which still meets the
     * zero-or-below test.
     */
    private int pendingRemovalCount = 0;
    /**
     * Kept so that handleIntent with EXTRA_FORCE_BACK_TO_MAIN and the remove dialogs can dismiss
     * an open detail sheet; nulled after each dismissal.
     */
    private ComputerDeviceDetailFragment deviceDetailFragment = null;
    private CloudAccountDetailFragment accountDetailFragment = null;
    private CloudAccountListViewModel accountListViewModel;

    /**
     * Banners that onResume shows when the inherited isBTOn or isNetworkOn flag is false.
     */
    ConstraintLayout bluetoothUnavailableLayout;
    ConstraintLayout networkUnavailableLayout;

    /**
     * Registered through setStateListener in initViews.
     */
    private final StateChangeListener stateListener = new MainActivityVisibilityListener(this);

    // 通知內文：webAppName 為 JSON 時取其 body，否則首行為網站名稱，次行為帳號名稱
    private String extractNotificationText(JSONObject jsonContent) {
        // Both names start empty so the fallback text can still be built when parsing fails.
        // optString with a default does not throw, so only the nested parse of webAppName or a
        // missing body key reaches the catch, and an empty webAppName fails that parse as well.
        String webAppName = "";
        String userName = "";
        String notificationText;
        try {
            webAppName = jsonContent.optString("webAppName", "");
            userName = jsonContent.optString("username", "");
            JSONObject jsonWebAppName = new JSONObject(webAppName);
            notificationText = jsonWebAppName.getString("body");
        } catch (JSONException e) {
            notificationText = webAppName + '\n' + userName;
        }
        return notificationText;
    }

    /**
     * The payload must be a JSON object string; if it is not, the parse exception is only printed
     * and no notification is posted. Returns without effect once onDestroy has cleared
     * activeActivity.
     */
    private void showMfaNotification(int notificationTitleId, String payload) {
        try {
            if (activeActivity == null) {
                return;
            }
            JSONObject jsonContent = new JSONObject(payload);
            String notificationText = extractNotificationText(jsonContent);
            Logger.e(logTag, "showMfaNotification: " + notificationText);
            String title = getString(notificationTitleId);
            Globals.showNotification(activeActivity, Globals.NotificationChannels.MfaAuthentication, title, notificationText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it reachable. A message whose obj
     * is null is logged and dropped before the switch, which covers a null scheme from the
     * observer too. Codes outside the switch are ignored silently.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;
        private final String tag = "MainActivity MainHandler";

        MainHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null) {
                Logger.log(Logger.LogLevel.Debug, tag, "Missing payload, ignore msg: " + msg.what);
                return;
            }
            Logger.log(Logger.LogLevel.Debug, tag, "Received msg: " + msg.what + "... " + msg.obj);
            MainActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 100:
                        activity.authConfirmation((String) msg.obj);
                        break;
                    case 101:
                        activity.showProgress(true);
                        // Each authentication gets a new callback that carries the payload, so the
                        // result notification can reuse the same text.
                        activity.mfaSdk.mfaAuthenticate((String)msg.obj, activity.new AuthenticationCallback((String)msg.obj));
                        break;
                    case 102:
                        activity.mfaSdk.mfaCancelAuthentication((String)msg.obj, activity.new CancelAuthenticationCallback());
                        break;
                    case 103:
                        activity.processPush((String) msg.obj);
                        break;
                    case 200:
                        activity.updateSchemeUi((UserScheme) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Runs for the launching intent from onCreate and for each later intent from onNewIntent. It
     * re-reads the enterprise preference every time, so the tab strip matches it before any branch
     * runs.
     */
    private void handleIntent(Intent intent) {
        // Closes any open detail sheet so the list underneath is shown.
        if (intent.getBooleanExtra("EXTRA_FORCE_BACK_TO_MAIN", false)) {
            if (deviceDetailFragment != null) {
                deviceDetailFragment.dismiss();
                deviceDetailFragment = null;
            }
            if (accountDetailFragment != null) {
                accountDetailFragment.dismiss();
                accountDetailFragment = null;
            }
        }
        enterpriseEnabled = Globals.getPreferenceBoolean(this,
                getString(R.string.pref_key_enterprise_feature));
        setTabsEnabled(enterpriseEnabled);

        // Registration needs both network and camera. Without network only the dialog appears, and
        // nothing retries the registration afterwards.
        if (intent.getBooleanExtra(EXTRA_START_MFA_REGISTRATION, false)) {
            if (!isNetworkOn) {
                showNetworkDialog();
            } else {
                checkCameraPermission();
            }
        } else if (intent.getBooleanExtra(EXTRA_CLEAR_DATA, false)) {
            Intent reportIntent = new Intent(this, UploadReportService.class);
            reportIntent.setAction("com.lorvalia.intent.action.ACTION_DELETE_REPORT");
            // The user id is read here, before the preferences below reset it, so the service gets
            // the current id.
            reportIntent.putExtra("EXTRA_USER_ID", Globals.getPreferenceString(this, "UserId"));
            startService(reportIntent);
            AppExecutors executors = new AppExecutors();
            executors.diskIO().execute(() -> {
                // Loads the device list synchronously off the main thread, so one list drives both
                // the database delete and the per-device token cleanup. The FIDO2 registration
                // count is recomputed only after the history is gone.
                List<ComputerDeviceEntity> computerDevices = mainApp.getRepository().loadComputerDevicesSync();
                mainApp.getRepository().deleteComputerDevices(computerDevices);
                for (ComputerDeviceEntity device: computerDevices) {
                    GTPkcs11Token.getInstance(MainActivity.this).deleteRegistrationData(
                            CTAPCommandConstants.Platform.fromId(device.getPlatform()),
                            Globals.convertToByteArray(device.getMachineId()));
                }
                mainApp.getRepository().getFido2HistoryDao().deleteAll();
                Fido2HistoryViewModel.checkFido2RegisteredCountAsync(mainApp);
            });

            // loadRegisteredAccounts never returns null, so the counter equals the number of
            // deregisterAccount calls; each call shows progress, and its callback decrements the
            // counter.
            cloudAccounts = loadRegisteredAccounts();
            if (cloudAccounts != null) {
                pendingRemovalCount = cloudAccounts.size();
                Logger.log(Logger.LogLevel.Debug, logTag, "try to remove mfa accounts: " + pendingRemovalCount);
                for (CloudAccount mfaAccount : cloudAccounts) {
                    deregisterAccount(mfaAccount);
                }
            }

            // UserType falls back to the normal-user id, and both one-time dialog flags are set
            // back to false.
            Globals.savePreference(this, "UserId", "");
            Globals.savePreference(this, "UserType", Globals.UserTypes.NormalUser.getId());
            Globals.savePreference(this, getString(R.string.pref_key_enterprise_feature), false);
            Globals.savePreference(this, "U2F_NEW_FEATURE_SHOWN", false);
            Globals.savePreference(this, "NOT_REMIND_DEPRECATED_ANNOUNCE", false);

            // EXTRA_CLEAR_DATA is passed on to the login screen, and finish() removes this screen
            // from the back stack.
            Intent loginIntent = new Intent(this, MailLoginActivity.class);
            loginIntent.putExtra(EXTRA_CLEAR_DATA, true);
            startActivity(loginIntent);
            finish();
        } else if (intent.getBooleanExtra(EXTRA_REMOVE_ALL_MFA_ACCOUNTS, false)) {
            // Same deregistration loop as the clear-data branch, but local devices, preferences
            // and this screen are kept.
            cloudAccounts = loadRegisteredAccounts();
            if (cloudAccounts != null) {
                pendingRemovalCount = cloudAccounts.size();
                Logger.log(Logger.LogLevel.Debug, logTag, "try to remove mfa accounts: " + pendingRemovalCount);
                for (CloudAccount mfaAccount : cloudAccounts) {
                    deregisterAccount(mfaAccount);
                }
            }
        } else if (intent.getBooleanExtra(EXTRA_MFA_BACKGROUND_ACCEPT, false)) {
            // Reached from a notification action. The notification is removed and the payload goes
            // straight to handleAuthPush, with no confirmation screen. backgroundHandled makes
            // onResume skip polling until showProgress(false) clears it.
            backgroundHandled = true;
            Globals.cancelNotification(this, Globals.NotificationChannels.MfaAuthentication);
            String payload = intent.getStringExtra(EXTRA_RECEIVED_MFA_PAYLOAD);
            handleAuthPush(payload);
        } else if (intent.getBooleanExtra(EXTRA_MFA_BACKGROUND_REJECT, false)) {
            // Marks the request settled locally, posts a denial notification and asks the SDK to
            // cancel. The lambda finishes the activity whatever the result, unlike
            // CancelAuthenticationCallback, which toasts on failure.
            backgroundHandled = true;
            requestInFlight = false;
            Globals.cancelNotification(this, Globals.NotificationChannels.MfaAuthentication);
            String payload = intent.getStringExtra(EXTRA_RECEIVED_MFA_PAYLOAD);
            showMfaNotification(R.string.notification_txt_cloud_verification_denied, payload);
            mfaSdk.mfaCancelAuthentication(payload, (result, errorCode, object) -> { finish(); });
        } else {
            // Any other intent that carries a non-null payload enters the normal classification
            // path through code 103.
            String payload = intent.getStringExtra(EXTRA_RECEIVED_MFA_PAYLOAD);
            if (payload != null) {
                processMfaMessage(payload);
            }
        }
    }

    /**
     * Applies each UserScheme posted as handler code 200. When the premium state equals the
     * inherited premiumTheme, it swaps images, texts and visibilities in place. Otherwise the
     * activity is recreated instead: for example, premiumTheme false with a premium scheme leads
     * to recreate().
     */
    private void updateSchemeUi(UserScheme scheme) {
        ConstraintLayout layoutBanner;
        CardView layoutFreeTrail;
        ConstraintLayout sidebarSubscribe;
        ImageView actionbarSchemeImage;
        ImageView schemeImage;
        TextView subscribeTxt;
        TextView schemeTxt;

        boolean isPremiumUser = mainApp.isPremiumUser(scheme);
        if (premiumTheme == isPremiumUser) {
            schemeImage = findViewById(R.id.img_scheme);
            schemeTxt = findViewById(R.id.txt_scheme);
            sidebarSubscribe = findViewById(R.id.sidebar_btn_subscribe);
            layoutFreeTrail = findViewById(R.id.layout_free_trail);
            subscribeTxt = findViewById(R.id.txt_subscribe);
            actionbarSchemeImage = findViewById(R.id.action_bar_subscription_img);
            layoutBanner = findViewById(R.id.layout_banner);
            schemeImage.setImageDrawable(getDrawable(isPremiumUser ? R.drawable.scheme_img_premium : R.drawable.scheme_img_standard));
            schemeTxt.setText(isPremiumUser ? R.string.scheme_txt_premium : R.string.scheme_txt_standard);
            // The subscribe entry follows needToShowSubscriptionView rather than the premium flag,
            // so it can be visible for either scheme.
            sidebarSubscribe.setVisibility(mainApp.needToShowSubscriptionView(scheme) ? View.VISIBLE : View.GONE);
            layoutFreeTrail.setVisibility(isPremiumUser ? View.GONE : View.VISIBLE);
            subscribeTxt.setText(isPremiumUser ? R.string.sidebar_btn_subscribed_plan : R.string.sidebar_btn_subscribe);
            actionbarSchemeImage.setImageDrawable(getDrawable(isPremiumUser? R.drawable.actionbar_ic_premium : R.drawable.actionbar_ic_standard));
            layoutBanner.setVisibility(isPremiumUser ? View.GONE : View.VISIBLE);
        } else {
            recreate();
        }
    }

    /**
     * Handler code 100. Finds the push's user name among the registered accounts, and only the
     * first match is examined. A match whose push is newer than pendingPayload opens
     * CloudAuthenticationActivity, and the decision comes back through onActivityResult. A push
     * for an unknown user is cancelled through code 102.
     */
    private void authConfirmation(String payload) {
        MfaPushPayload incomingPayload = new MfaPushPayload(payload);
        List<CloudAccount> mfaAccounts = loadRegisteredAccounts();
        for (CloudAccount mfaAccount: mfaAccounts) {
            if (incomingPayload.userName.equals(mfaAccount.userName)) {
                // Drops a push that expires no later than the one already handled, such as the
                // same push delivered twice. Clearing requestInFlight lets later polls run again.
                if (pendingPayload != null && pendingPayload.expiredTime >= incomingPayload.expiredTime) {
                    Logger.log(Logger.LogLevel.Debug, logTag, "authConfirmation()... ignore this push");
                    requestInFlight = false;
                    return;
                }

                // The request notification is posted alongside the confirmation screen.
                showMfaNotification(R.string.notification_txt_cloud_verification_request, payload);

                Intent intent = new Intent(this, CloudAuthenticationActivity.class);
                intent.putExtra(EXTRA_RECEIVED_MFA_PAYLOAD, payload);
                // The request time sent with the payload is the epoch milliseconds at which the
                // screen is launched.
                Calendar now = Calendar.getInstance();
                intent.putExtra(EXTRA_RECEIVED_MFA_REQUEST_TIME, now.getTimeInMillis());
                startActivityForResult(intent, ACTIVITY_REQUEST_AUTH_CONFIRM);
                // Recorded so that a repeat of this push, or an older one, is dropped by the
                // expiry check above.
                pendingPayload = incomingPayload;
                return;
            }
        }
        // No registered account has this user name, so the request is cancelled with the SDK
        // instead of being left open.
        Message.obtain(mainHandler, 102, payload).sendToTarget();
    }

    /**
     * Deletes the token's registration data for the device's platform and machine id on the
     * calling thread, then deletes the database row on the disk executor. The device must be a
     * ComputerDeviceEntity, because the executor task casts it.
     */
    private void deleteComputerDevice(ComputerDevice device) {
        GTPkcs11Token.getInstance(this).deleteRegistrationData(
                CTAPCommandConstants.Platform.fromId(device.getPlatform()),
                Globals.convertToByteArray(device.getMachineId()));
        AppExecutors executors = new AppExecutors();
        executors.diskIO().execute(() -> mainApp.getRepository().deleteComputerDevices((ComputerDeviceEntity) device));
    }

    /**
     * Accept path used by notification actions. It uses the same user match and expiry check as
     * authConfirmation, but instead of asking the user it sets requestInFlight, records the
     * payload and posts code 101 to authenticate directly.
     */
    private void handleAuthPush(String payload) {
        MfaPushPayload incomingPayload = new MfaPushPayload(payload);
        List<CloudAccount> mfaAccounts = loadRegisteredAccounts();
        for (CloudAccount mfaAccount: mfaAccounts) {
            if (incomingPayload.userName.equals(mfaAccount.userName)) {
                if (pendingPayload != null && pendingPayload.expiredTime >= incomingPayload.expiredTime) {
                    Logger.log(Logger.LogLevel.Debug, logTag, "authConfirmationed()... ignore this push");
                    requestInFlight = false;
                    return;
                }
                requestInFlight = true;
                pendingPayload = incomingPayload;
                // Progress goes up before the message is queued so the list is hidden at once;
                // code 101 sets it again when it runs.
                showProgress(true);
                Message.obtain(mainHandler, 101, payload).sendToTarget();
                return;
            }
        }
        Message.obtain(mainHandler, 102, payload).sendToTarget();
    }

    /**
     * Swaps the main layout for the spinner and records the state in processing. Hiding progress
     * also clears backgroundHandled, so the first operation that finishes after a notification
     * action re-enables polling.
     */
    private void showProgress(boolean processing) {
        this.processing = processing;
        if (processing) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        } else {
            loadingProgressBar.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            backgroundHandled = false;
        }
    }

    private void processMfaMessage(String payload) {
        // A null or empty payload is ignored and leaves requestInFlight untouched. Otherwise the
        // flag is raised before code 103 is queued, so a poll that runs before processPush is
        // blocked.
        if (payload != null && !payload.isEmpty()) {
            Logger.log(Logger.LogLevel.Debug, logTag, "processMfaMessages()... " + payload);
            requestInFlight = true;
            Message.obtain(mainHandler, 103, payload).sendToTarget();
        }
    }

    /**
     * Without enterprise mode, the tab strip is hidden and the pager returns to page 0, the
     * computer-device list, before the adapter count drops to one. This keeps the current page
     * inside the single page that remains, and notifyDataSetChanged makes the pager re-read
     * getCount.
     */
    private void setTabsEnabled(boolean enabled) {
        if (enabled) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
            viewPager.setCurrentItem(0);
        }
        sectionsPagerAdapter.setMultiTabEnabled(enabled);
        sectionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Handler code 103. A payload that fails mfaValidatePayload is only logged. REMOVE and
     * REMOVE_CONFIRM remove the account synchronously. The AUTH and CANCEL_AUTH paths hand off to
     * another message and return early, so requestInFlight stays set until that step clears it.
     * Every other path, including a command not listed here, clears it at the end.
     */
    private void processPush(String message) {
        if (Mfa.mfaValidatePayload(message)) {
            MfaCommand command = mfaSdk.mfaGetCommand(message);
            Logger.log(Logger.LogLevel.Debug, logTag, "processPush()... " + command);
            switch (command) {
                case AUTH:
                    Message.obtain(mainHandler, 100, message).sendToTarget();
                    return; //  <== break, ignore the following "requestInFlight = false" statement
                case REMOVE:
                case REMOVE_CONFIRM:
                    int ret = mfaSdk.mfaRemoveAccount(message);
                    Logger.log(Logger.LogLevel.Debug, logTag, "mfaRemoveAccount()... " + ret);
                    break;
                case CANCEL_AUTH:
                    showMfaNotification(R.string.notification_txt_cloud_verification_canceled, message);
                    Message.obtain(mainHandler, 102, message).sendToTarget();
                    return; //  <== break, ignore the following "requestInFlight = false" statement
            }
        } else {
            Logger.log(Logger.LogLevel.Debug, logTag, "processPush()... is invalid payload.");
        }
        requestInFlight = false;
    }

    /**
     * Receives the result of mfaCheckLatestRequest. A result of 0 with a non-empty string feeds
     * that string back into code 103 as if it had arrived as a push. An empty string means there
     * is nothing to handle, and any other result is only logged. It sets no flags, because the
     * poll runs only while requestInFlight is false.
     */
    private class LatestRequestCallback implements ISdkCallback {
        @Override
        public void onResult(int result, int errorCode, Object object) {
            if (activeActivity == null) {
                return;
            }
            Logger.log(Logger.LogLevel.Debug, logTag,
                    "MfaGetLatestRequestCallback onResult()... resultCode: " + result
                            + ", protocolResultCode: " + MfaResultCode.getErrorLabel(errorCode));
            if (result == 0 && object != null) {
                String message = (String) object;
                if (message.length() == 0) {
                    Logger.log(Logger.LogLevel.Debug, logTag, "No valid request recently or the request is expired(only alive for 75 seconds)");
                } else {
                    Logger.log(Logger.LogLevel.Debug, logTag, "MfaGetLatestRequestCallback()... latest request: " + message);
                    Message.obtain(mainHandler, 103, message).sendToTarget();
                }
            }
        }
    }

    private void checkLatestRequest() {
        // Polls only when enterprise mode and the network are on and no progress, queued push or
        // notification action is active. For example, after processMfaMessage raises
        // requestInFlight, an onResume in between skips the poll.
        if (!enterpriseEnabled || !isNetworkOn || processing || requestInFlight || backgroundHandled) {
            return;
        }
        Logger.log(Logger.LogLevel.Debug, logTag, "checkMfaLatestRequest()...");
        mfaSdk.mfaCheckLatestRequest(new LatestRequestCallback());
    }

    /**
     * Converts the SDK's account JSON objects to CloudAccount. A null or empty SDK list gives an
     * empty result. An object that CloudAccount cannot parse is skipped after its stack trace is
     * printed, so the result can be shorter than the SDK list but is never null.
     */
    private ArrayList<CloudAccount> loadRegisteredAccounts() {
        ArrayList<CloudAccount> mfaAccounts = new ArrayList<>();
        ArrayList<JSONObject> registeredAccounts = mfaSdk.mfaGetRegisteredAccounts();
        if (registeredAccounts == null || registeredAccounts.isEmpty()) {
            Logger.log(Logger.LogLevel.Debug, logTag, "getMfaRegisteredAccounts()... there is no registered account");
        } else {
            Logger.log(Logger.LogLevel.Debug, logTag, "getMfaRegisteredAccounts()... found: " + registeredAccounts.size());
            for (JSONObject account : registeredAccounts) {
                try {
                    mfaAccounts.add(new CloudAccount(account));
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
        return mfaAccounts;
    }

    /**
     * Pairs a tab title with its fragment; the adapter creates both entries up front.
     */
    private class TabEntry {
        String title;
        Fragment fragment;

        TabEntry(String tabTitle, Fragment tabFragment) {
            this.title = tabTitle;
            this.fragment = tabFragment;
        }
    }

    /**
     * Holds two fixed fragments, computer devices at position 0 and cloud accounts at position 1,
     * but getCount exposes the second only in multi-tab mode. getItem returns the same instance
     * each time, and FragmentPagerAdapter calls it only when no fragment is attached for that
     * position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private List<TabEntry> tabEntries = new ArrayList<>();
        private boolean multiTabEnabled = false;

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            tabEntries.add(new TabEntry(getString(R.string.main_tab_computer_devices), new ComputerDeviceListFragment()));
            tabEntries.add(new TabEntry(getString(R.string.main_tab_cloud_accounts), new CloudAccountListFragment()));
        }

        void setMultiTabEnabled(boolean enabled) {
            multiTabEnabled = enabled;
        }

        @Override
        public Fragment getItem(int position) {
            return tabEntries.get(position).fragment;
        }

        @Override
        public int getCount() {
            // A count of 1 hides the cloud-account page. setTabsEnabled changes the mode and then
            // notifies the pager.
            return multiTabEnabled ? 2 : 1;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabEntries.get(position).title;
        }
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Creates the SDK instance this screen uses, applies the license before any other SDK call,
     * and shares the instance with the application; initViews then hands it to the account-list
     * view model.
     */
    private void initMfa() {
        mfaSdk = new Mfa(this);
        mfaSdk.mfaSetLicenseCode(Globals.getFidoLicense());
        mainApp.setMfa(mfaSdk);
    }

    /**
     * Builds the toolbar, pager, tabs and drawer, then wires the user-scheme observer and the SDK.
     * It must run before handleIntent in onCreate, since handleIntent uses tabLayout,
     * sectionsPagerAdapter, mainApp and mfaSdk, which are set here.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_main);
        ((TextView) findViewById(com.gt.fido.fido2.R.id.action_bar_title)).setText(com.gt.fido.fido2.R.string.app_name);

        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(com.google.android.material.R.id.container);
        tabLayout = findViewById(R.id.tab_layout);
        // The adapter is attached before setupWithViewPager so the tab layout builds its tabs from
        // the adapter's page titles.
        viewPager.setAdapter(sectionsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        mainApp = (MainApplication) getApplication();
        activeActivity = this;
        setStateListener(stateListener);

        drawerLayout = findViewById(R.id.layout_sidebar);
        ActionBarDrawerToggle drawerToggle = new SidebarToggle(this, this, drawerLayout, R.string.openDrawerContent, R.string.closeDrawerContent);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        loadingProgressBar = findViewById(R.id.loading_bar);
        mainLayout = findViewById(R.id.layout_main);
        bluetoothUnavailableLayout = findViewById(R.id.layout_bluetooth_unavailable);
        networkUnavailableLayout = findViewById(R.id.layout_network_unavailable);
        ((TextView)findViewById(R.id.txt_account)).setText(Globals.getPreferenceString(this, "UserId"));

        // Scheme changes are applied through handler code 200 on the main Looper, not directly in
        // the observer.
        mainApp.getUserScheme().observe(this, scheme -> { Message.obtain(mainHandler, 200, scheme).sendToTarget(); });

        // initMfa needs mainApp, assigned above, to share the SDK, and it must run before the view
        // model receives mfaSdk.
        initMfa();
        accountListViewModel = ViewModelProviders.of(this).get(CloudAccountListViewModel.class);
        accountListViewModel.setMfa(mfaSdk);
    }

    private void clearActivity() {
        activeActivity =  null;
    }

    /**
     * Starts registration at once when the camera is already allowed. Otherwise the answer arrives
     * in onRequestPermissionsResult under request code 8001.
     */
    private void checkCameraPermission() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            startMfaRegistration();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    8001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 8001:
                // The startup request in requestPermissions uses the same code 8001. Registration
                // starts only when the first permission in the answered batch is the camera and it
                // was granted.
                if (permissions.length > 0 && Manifest.permission.CAMERA.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startMfaRegistration();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks in one batch for whatever the inherited getMissingPermissions reports; a null or empty
     * array means nothing is requested.
     */
    private void requestPermissions() {
        String[] missingPermissions = getMissingPermissions();
        if (missingPermissions != null && missingPermissions.length > 0) {
            ActivityCompat.requestPermissions(this, missingPermissions, 8001);
        }
    }

    /**
     * Stays up until the user presses one of its two buttons, because the dialog is neither
     * cancelable nor auto-dismissed. Both buttons set U2F_NEW_FEATURE_SHOWN, so the dialog does
     * not appear on later starts until the clear-data path resets the flag. It uses activeActivity
     * as its context, which initViews has set by this point.
     */
    private void showNewFeatureDialog() {
        boolean isNewFeatureShown = Globals.getPreferenceBoolean(this, "U2F_NEW_FEATURE_SHOWN");
        if (isNewFeatureShown) {
            return;
        }
        MaterialDialog fido2Dialog = new MaterialDialog.Builder(activeActivity)
                .customView(R.layout.fido2_new_feature_dialog, false)
                .autoDismiss(false)
                .cancelable(false)
                .show();
        fido2Dialog.getCustomView().findViewById(R.id.btn_close).setOnClickListener(view -> {
            Globals.savePreference(this, "U2F_NEW_FEATURE_SHOWN", true);
            fido2Dialog.dismiss();
        });
        fido2Dialog.getCustomView().findViewById(R.id.btn_more).setOnClickListener(view -> {
            Globals.savePreference(this, "U2F_NEW_FEATURE_SHOWN", true);
            Intent intent = new Intent(activeActivity, Fido2GuideActivity.class);
            startActivity(intent);
            fido2Dialog.dismiss();
        });
    }

    /**
     * The order matters: views and the SDK come first, then the runtime permission request, then
     * the launching intent, and only then the one-time dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Logger.LogLevel.Info, logTag, "CheckPoint #0: onCreate()...");
        setContentView(R.layout.main_activity);

        initViews();
        requestPermissions();
        handleIntent(getIntent());

        showNewFeatureDialog();
        // Unless NOT_REMIND_DEPRECATED_ANNOUNCE is true, the inherited deprecation dialog is shown
        // with true on every start; the banner and subscribe clicks show it with false.
        boolean notRemindDeprecatedAnnounce = Globals.getPreferenceBoolean(this,
                "NOT_REMIND_DEPRECATED_ANNOUNCE");
        if (!notRemindDeprecatedAnnounce) {
            showDeprecatedAnnounceDialog(true);
        }
    }

    /**
     * Re-syncs the tabs with the enterprise preference on every return. When the secure lock is
     * active, it removes the lock dialog, updates the Bluetooth and network banners and refreshes
     * accounts or polls. Otherwise it shows the lock dialog. The report upload is started in both
     * cases.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.w(logTag, "onResume()... isProcessing: " + processing);
        enterpriseEnabled = Globals.getPreferenceBoolean(this, getString(R.string.pref_key_enterprise_feature));
        setTabsEnabled(enterpriseEnabled);
        if (Globals.isSecureLockActivated(this)) {
            dismissSecureLockDialog();
            bluetoothUnavailableLayout.setVisibility(isBTOn ? View.GONE : View.VISIBLE);
            networkUnavailableLayout.setVisibility(isNetworkOn ? View.GONE : View.VISIBLE);
            // Copied first because dismissNetworkDialog ends with showProgress(false), which
            // clears backgroundHandled.
            boolean wasBackgroundHandled = backgroundHandled;
            // While an operation is still running, this reload is skipped.
            if (!processing) {
                dismissNetworkDialog();
            }

            // After a notification action, accounts are reloaded and no poll is made. Otherwise a
            // poll runs when at least one account is known.
            if (wasBackgroundHandled) {
                dismissNetworkDialog();
            } else {
                if (cloudAccounts != null && !cloudAccounts.isEmpty()) {
                    checkLatestRequest();
                }
            }
        } else {
            showSecureLockDialog();
        }

        // Start uploading the report.
        Intent intent = new Intent(this, UploadReportService.class);
        intent.setAction("com.lorvalia.intent.action.ACTION_UPLOAD_REPORT");
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log(Logger.LogLevel.Info, logTag, "onPause()...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(Logger.LogLevel.Info, logTag, "onDestroy()...");
        clearActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(Logger.LogLevel.Info, logTag, "onNewIntent()...");
        handleIntent(intent);
    }

    private void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Registration needs this device's Firebase messaging token; with no token, only a toast is
     * shown. Progress goes up before the SDK's QR scan, and RegistrationCallback takes it down.
     */
    private void startMfaRegistration() {
        String fcmRegId = FirebaseInstanceId.getInstance().getToken();
        Logger.log(Logger.LogLevel.Debug, logTag, "startMfaRegistration()... fcmToken available: "
                + (fcmRegId != null && !fcmRegId.isEmpty()));
        if (fcmRegId == null || fcmRegId.isEmpty()) {
            Toast.makeText(activeActivity, R.string.toast_get_fcm_token_failure, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress(true);
        mfaSdk.mfaScanQrCodeAndRegister(getString(R.string.scan_qr_code_content), fcmRegId, new RegistrationCallback());
    }

    /**
     * On success, reloads the account lists through dismissNetworkDialog. Any failure shows a
     * toast, with the error label appended in debug mode, except when result is 10002 and
     * errorCode is 10003 together; 10002 with any other errorCode still toasts. Progress is hidden
     * in every case that passes the activeActivity check.
     */
    private class RegistrationCallback implements ISdkCallback {
        @Override
        public void onResult(int result, int errorCode, Object object) {
            if (activeActivity == null) {
                return;
            }
            Logger.log(Logger.LogLevel.Debug, logTag,
                    "MfaRegistrationCallback onResult()... resultCode: " + result
                            + ", protocolResultCode: " + MfaResultCode.getErrorLabel(errorCode));
            if (result == 0) {
                Toast.makeText(activeActivity, R.string.toast_mfa_registration_success, Toast.LENGTH_SHORT).show();
                dismissNetworkDialog();
            } else if (result != 10002 || errorCode != 10003) {
                Toast toast;
                if (Globals.isDebugMode()) {
                    String message = getString(R.string.toast_mfa_registration_failed)
                            + ": " + MfaResultCode.getErrorLabel(errorCode);
                    toast = Toast.makeText(activeActivity, message, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(activeActivity, R.string.toast_mfa_registration_failed, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
            showProgress(false);
        }
    }

    /**
     * Toasts on failure but counts every result toward pendingRemovalCount, so a failed removal
     * still lets progress end. With three accounts, the counter goes 3, 2, 1, and the third result
     * brings it to 0, which reloads the accounts and hides progress.
     */
    private class DeRegistrationCallback implements ISdkCallback {
        @Override
        public void onResult(int result, int errorCode, Object object) {
            if (activeActivity == null) {
                return;
            }
            Logger.log(Logger.LogLevel.Debug, logTag,
                    "MfaDeRegistrationCallback onResult()... resultCode: " + result
                            + ", protocolResultCode: " + MfaResultCode.getErrorLabel(errorCode));
            if (result != 0) {
                Toast toast;
                if (Globals.isDebugMode()) {
                    String message = getString(R.string.toast_mfa_de_registration_failed)
                            + ": " + MfaResultCode.getErrorLabel(errorCode);
                    toast = Toast.makeText(activeActivity, message, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(activeActivity, R.string.toast_mfa_de_registration_failed, Toast.LENGTH_SHORT);
                }
                toast.show();
            }

            --pendingRemovalCount;
            if (pendingRemovalCount <= 0) {
                dismissNetworkDialog();
                showProgress(false);
            }
        }
    }

    /**
     * Parses the stored accountInfo back into JSON for the SDK. If it does not parse, the SDK is
     * not called, no progress is shown and no DeRegistrationCallback arrives for that account.
     */
    void deregisterAccount(CloudAccount account) {
        try {
            JSONObject mfaAccount = new JSONObject(account.accountInfo);
            showProgress(true);
            mfaSdk.mfaDeregister(mfaAccount, new DeRegistrationCallback());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears requestInFlight before the activeActivity check, so the flag is reset even after
     * onDestroy. Success posts a success notification. Result 10002 with errorCode 10003 is
     * reported as a denial and also cancelled through code 102. Anything else shows a failure
     * toast, and progress ends in every case past the check.
     */
    private class AuthenticationCallback implements ISdkCallback {
        private String payload;

        AuthenticationCallback(String payload) {
            this.payload = payload;
        }

        @Override
        public void onResult(int result, int errorCode, Object object) {
            requestInFlight = false;
            if (activeActivity == null) {
                return;
            }
            Logger.log(Logger.LogLevel.Debug, logTag,
                    "MfaAuthenticationCallback onResult()... resultCode: " + result
                            + ", protocolResultCode: " + MfaResultCode.getErrorLabel(errorCode));
            if (result == 0) {
                showMfaNotification(R.string.notification_txt_cloud_verification_success, payload);
            } else if (result == 10002 && errorCode == 10003) {
                showMfaNotification(R.string.notification_txt_cloud_verification_denied, payload);
                Message.obtain(mainHandler, 102, payload).sendToTarget();
            } else {
                Toast toast;
                if (Globals.isDebugMode()) {
                    String message = getString(R.string.toast_mfa_auth_failed)
                            + ": " + MfaResultCode.getErrorLabel(errorCode);
                    toast = Toast.makeText(activeActivity, message, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(activeActivity, R.string.toast_mfa_auth_failed, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
            showProgress(false);
        }
    }

    /**
     * Receives the answer to code 102. Like AuthenticationCallback, it clears requestInFlight
     * first. Only a non-zero result is reported, reusing the authentication-failure toast text.
     */
    private class CancelAuthenticationCallback implements ISdkCallback {
        @Override
        public void onResult(int result, int errorCode, Object object) {
            requestInFlight = false;
            if (activeActivity == null) {
                return;
            }
            Logger.log(Logger.LogLevel.Debug, logTag,
                    "MfaCancelAuthenticationCallback onResult()... resultCode: " + result
                            + ", protocolResultCode: " + MfaResultCode.getErrorLabel(errorCode));
            if (result != 0) {
                Toast toast;
                if (Globals.isDebugMode()) {
                    String message = getString(R.string.toast_mfa_auth_failed)
                            + ": " + MfaResultCode.getErrorLabel(errorCode);
                    toast = Toast.makeText(activeActivity, message, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(activeActivity, R.string.toast_mfa_auth_failed, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
            showProgress(false);
        }
    }

    /**
     * Routes the confirmation screen's decision back into the handler: authenticate becomes code
     * 101, and cancel becomes a denial notification plus code 102. A null intent, or any other
     * result code, posts nothing. Request codes 203, 204 and 205 are passed to the SDK unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.log(Logger.LogLevel.Info, logTag,
                "onActivityResult()... requestCode: " + requestCode
                        + ", resultCode: " + resultCode);
        switch (requestCode) {
            case ACTIVITY_REQUEST_AUTH_CONFIRM:
                if (intent != null) {
                    String payload = intent.getStringExtra(EXTRA_RECEIVED_MFA_PAYLOAD);
                    switch (resultCode) {
                        case ACTIVITY_RESULT_AUTHENTICATE:
                            Message.obtain(mainHandler, 101, payload).sendToTarget();
                            break;
                        case ACTIVITY_RESULT_CANCEL:
                            showMfaNotification(R.string.notification_txt_cloud_verification_denied, payload);
                            Message.obtain(mainHandler, 102, payload).sendToTarget();
                            break;
                    }
                }
                break;
            case 203:
            case 204:
            case 205:
                mfaSdk.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * The banner and toolbar-menu ids are handled before the switch. Adding an account or a device
     * checks the inherited network or Bluetooth flag first and shows the matching dialog instead.
     * Unknown ids do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_banner) {
            showDeprecatedAnnounceDialog(false);
            return;
        }
        if (id == R.id.tool_bar_menu) {
            openDrawer();
            return;
        }

        switch (id) {
            case R.id.btn_add_cloud_account:
                if (!isNetworkOn) {
                    showNetworkDialog();
                } else {
                    // This path starts the scan directly, without the camera permission check made
                    // by the intent path.
                    startMfaRegistration();
                }
                break;
            case R.id.btn_add_computer_device:
                if (!isBTOn) {
                    showBluetoothDialog();
                } else {
                    startActivity(new Intent(this, DevicePairingActivity.class));
                }
                break;
            case R.id.sidebar_btn_subscribe:
                closeDrawer();
                showDeprecatedAnnounceDialog(false);
                break;
            case R.id.sidebar_btn_2fa:
                startActivity(new Intent(this, Fido2HistoryActivity.class));
                closeDrawer();
                break;
            case R.id.sidebar_btn_setting:
                startActivity(new Intent(this, SettingActivity.class));
                closeDrawer();
                break;
            case R.id.sidebar_btn_help:
                // The FAQ and website links append the inherited language query to the base URI
                // taken from resources.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_faq) + getLanguageQuery())));
                closeDrawer();
                break;
            case R.id.sidebar_btn_about:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.uri_website) + getLanguageQuery())));
                closeDrawer();
                break;
        }
    }

    /**
     * The sheet is remembered so that handleIntent and the remove dialog can dismiss it; it is
     * built from the account's raw accountInfo.
     */
    public void showCloudAccountDetailFragment(CloudAccount account) {
        accountDetailFragment = CloudAccountDetailFragment.forCloudAccount(account.accountInfo);
        accountDetailFragment.show(getSupportFragmentManager(), logTag);
    }

    /*======================================================================*
     *  Computer Device                                                             *
     *======================================================================*/
    public void showComputerDeviceDetailFragment(ComputerDevice device) {
        deviceDetailFragment = ComputerDeviceDetailFragment.forComputerDevice(device.getMachineId());
        deviceDetailFragment.show(getSupportFragmentManager(), logTag);
    }

    /**
     * Confirming deregisters the account through the SDK and closes the detail sheet without
     * waiting for the callback. pendingRemovalCount is not set first, so the callback's decrement
     * takes it to -1 and still hides progress.
     */
    public void showConfirmRemoveDialog(CloudAccount account) {
        new MaterialDialog.Builder(this)
                .title(R.string.delete_account_dialog_title)
                .titleGravity(GravityEnum.CENTER)
                .content(String.format(getString(R.string.delete_account_dialog_content), account.userName))
                .contentGravity(GravityEnum.CENTER)
                .positiveText(R.string.btn_confirm)
                .negativeText(R.string.btn_cancel)
                .onPositive((dialog, which) -> {
                    deregisterAccount(account);
                    if (accountDetailFragment != null) {
                        accountDetailFragment.dismiss();
                        accountDetailFragment = null;
                    }
                }).show();
    }

    /**
     * Confirming deletes the device's token data and database row and closes its detail sheet. The
     * dialog reuses the account title and content strings, filled with the device's full name.
     */
    public void showConfirmRemoveDialog(ComputerDevice device) {
        new MaterialDialog.Builder(this)
                .title(R.string.delete_account_dialog_title)
                .titleGravity(GravityEnum.CENTER)
                .content(String.format(getString(R.string.delete_account_dialog_content), device.getFullName()))
                .contentGravity(GravityEnum.CENTER)
                .positiveText(R.string.btn_confirm)
                .negativeText(R.string.btn_cancel)
                .onPositive((dialog, which) -> {
                    deleteComputerDevice(device);
                    if (deviceDetailFragment != null) {
                        deviceDetailFragment.dismiss();
                        deviceDetailFragment = null;
                    }
                }).show();
    }

    /**
     * Writes the device back on the disk executor; like deleteComputerDevice, it expects a
     * ComputerDeviceEntity.
     */
    public void updateComputerDevice(ComputerDevice device) {
        AppExecutors executors = new AppExecutors();
        executors.diskIO().execute(() -> mainApp.getRepository().updateComputerDevices((ComputerDeviceEntity) device));
    }

    /*======================================================================*
     *  Cloud Account                                                             *
     *======================================================================*/
    void dismissNetworkDialog() {
        showProgress(true);
        accountListViewModel.loadAccounts();
        refreshEnterpriseAccounts();
        showProgress(false);
    }

    private void refreshEnterpriseAccounts() {
        // Without enterprise mode, cloudAccounts keeps its previous contents.
        if (enterpriseEnabled) {
            cloudAccounts = loadRegisteredAccounts();
        }
    }

}
