/*
 * Drives cloud MFA account work end to end from the app's screens and services against a local
 * MfaServer; the test answers each biometric prompt. setUp runs in a fixed order: it clears static
 * contexts from earlier tests, sets a device id and grants biometrics. It then installs an asset
 * certificate as the package signature, starts the server, signs in and turns on enterprise
 * features. The tests enrol an account from a scanned code, check the results MainService
 * broadcasts for approved, denied and unanswered prompts, and approve a background push from its
 * notification before finding it in the sign-in history.
 */
package com.lorvalia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.client.android.Intents;
import com.gt.fido.uafv1.asm.AsmHelper;
import com.gt.fido.uafv1.client.AppContextHelper;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.MainService;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.push.MyFirebaseMessagingService;
import com.lorvalia.mfa.authenticator.R;
import com.talrelio.mfasdk.BarcodeScanHelperActivity;
import com.talrelio.mfasdk.ScanBarcodeActivity;

import localserver.mfa.MfaServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Cloud account jobs from the app's own entry points against the local MFA server. */
@RunWith(RobolectricTestRunner.class)
public class CloudMfaJobsTest extends UiTest {
    private MfaServer server;

    @Before
    public void setUp() throws Exception {
        // AppContextHelper and AsmHelper hold the application in a static field; without clearing
        // it, this test's new application would meet the previous one's context.
        for (Class<?> c : new Class<?>[] {AppContextHelper.class, AsmHelper.class}) { // statics of an earlier app
            Field context = c.getDeclaredField("appContext");
            context.setAccessible(true);
            context.set(null, null);
        }
        // Drops the token API and the ASM store tied to the previous application so they are
        // rebuilt for this one.
        AsmHelper.setTokenApi(null);
        AsmHelper.closeAsmStore();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        // The package signature is replaced with this certificate's encoding, so code that reads
        // the app's signature sees it.
        byte[] cert = CertificateFactory.getInstance("X.509").generateCertificate(app.getAssets().open("0019#1005.crt")).getEncoded();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature(cert)};
        // Port 0 gives a free port, and the server's own url is later used for enrolment and
        // history.
        server = new MfaServer(0).start();
        signIn();
        Globals.savePreference(app, app.getString(R.string.pref_key_enterprise_feature), true);
    }

    @After
    public void stopServer() {
        server.stop();
        Globals.mIsInForeground = false;
    }

    /** Waits as the user passes each biometric prompt. */
    private static void withBiometrics(BooleanSupplier condition) throws InterruptedException {
        until(() -> {
            // Each poll passes any open prompt, so several prompts in a row are answered while the
            // condition is waited on.
            if (ShadowBiometricPrompt.getCurrentPrompt() != null) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            return condition.getAsBoolean();
        });
    }

    private ActivityController<MainActivity> main() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity shows a licence gate first, and the jobs below need it passed.
        passLicenceGate();
        return c;
    }

    @Test
    public void addsCloudAccountFromMain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> c = main();
        click(c.get(), R.id.btn_add_cloud_account);
        // Clicking add starts BarcodeScanHelperActivity, which in turn asks ScanBarcodeActivity
        // for a result.
        Activity helper = Robolectric.buildActivity(BarcodeScanHelperActivity.class, started(BarcodeScanHelperActivity.class)).create().get();
        Intent scan = shadowOf(helper).getNextStartedActivityForResult().intent;
        assertEquals(ScanBarcodeActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result returned to the helper is the server's enrolment code for the new user.
        shadowOf(helper).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, server.enrol("alice")));
        RecyclerView list = c.get().findViewById(R.id.cloud_account_list);
        // Registration needs biometric approval and finishes asynchronously, so the list is
        // scrolled to the top and checked until the account shows.
        withBiometrics(() -> { list.scrollToPosition(0); return texts(list).contains("alice"); });
    }

    @Test
    public void authenticationReportsSuccessRejectAndTimeout() throws Exception {
        List<Object> results = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Results are collected in arrival order; the indices checked below assume one
                // broadcast per prompt.
                results.add(intent.getSerializableExtra(MainService.EXTRA_AUTHENTICATION_RESULT));
            }
        }, new IntentFilter(MainService.ACTION_AUTHENTICATION_RESULT));
        // MainService's prompt in the foreground: ServiceActivity forwards to the page.
        Intent prompt = new Intent(app, ServiceActivity.class).putExtra(ServiceActivity.EXTRA_KEY_START_ACTIVITY, AuthenticationActivity.class.getName())
                .putExtra(AuthenticationActivity.EXTRA_FINGERPRINT_DESCRIPTION1, "Device: OFFICE")
                .putExtra(AuthenticationActivity.EXTRA_FINGERPRINT_HINT, AuthenticationActivity.AuthenticationScenario.SignIn);
        // ServiceActivity starts the activity named in its extra, and that started intent is then
        // used to build the page.
        Robolectric.buildActivity(ServiceActivity.class, prompt).create();
        ActivityController<AuthenticationActivity> page = Robolectric.buildActivity(AuthenticationActivity.class, started(AuthenticationActivity.class)).setup();
        withBiometrics(() -> results.size() == 1);
        assertEquals(MainService.AuthenticationStatus.Success, results.get(0));
        // A passed prompt goes on to start MainActivity.
        started(MainActivity.class);
        page.pause().stop().destroy();
        // In the background: the notification's Deny action.
        Globals.showBleNotificationWithAction(app, "OFFICE", "ann", new Intent());
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Intent deny = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        // The Deny intent finishes the page immediately and reports Canceled.
        assertTrue(Robolectric.buildActivity(AuthenticationActivity.class, deny).setup().get().isFinishing());
        until(() -> results.size() == 2);
        assertEquals(MainService.AuthenticationStatus.Canceled, results.get(1));
        // A prompt nobody answers times out after 15 s.
        Robolectric.buildActivity(AuthenticationActivity.class, new Intent(app, AuthenticationActivity.class)).setup();
        // Moves the main looper 15 seconds forward so the prompt's timeout fires.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // Index 2 must hold the timeout; any later entries are not checked.
        until(() -> results.size() >= 3); // the cancelled prompt then reports too
        assertEquals(MainService.AuthenticationStatus.Timeout, results.get(2));
    }

    @Test
    public void backgroundPushApprovedFromNotification() throws Exception {
        ActivityController<MainActivity> c = main();
        boolean[] registered = new boolean[1];
        ((MainApplication) app).getMfa().mfaRegister(server.enrol("alice"), "fcm-token", (r, p, d) -> registered[0] = r == 0);
        withBiometrics(() -> registered[0]);
        c.pause().stop();
        // The app is marked as in the background, so the push shows a notification instead of
        // opening the screen.
        Globals.mIsInForeground = false;

        String push = server.push("alice", "203.0.113.7", "Taipei", "Taiwan");
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("data", push).build());
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_txt_cloud_verification_request), n.extras.getString(Notification.EXTRA_TITLE));
        // Hands the notification's approve intent to the existing MainActivity as a new intent and
        // brings the activity back to the front.
        c.newIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent()).restart().resume();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Approval goes through a biometric prompt, and a notification with the success title
        // signals that it finished.
        withBiometrics(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(x -> app.getString(
                R.string.notification_txt_cloud_verification_success).equals(x.extras.getString(Notification.EXTRA_TITLE))));
        String[] history = new String[1];
        ((MainApplication) app).getMfa().mfaGetAccountSigninHistory(new JSONObject().put("username", "alice").put("url", server.url()),
                (r, p, d) -> history[0] = String.valueOf(d));
        until(() -> history[0] != null);
        // The first entry of the returned history must read approved.
        assertEquals("approved", new JSONObject(history[0]).getJSONArray("history").getJSONObject(0).getString("status"));
    }
}
