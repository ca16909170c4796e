/*
 * Opens SettingActivity from MainActivity's sidebar and taps its preferences through the
 * PreferenceFragment's ListView. One test clears the app's data. It follows the confirm dialog to
 * a MainActivity that carries the clear flag, then checks that this activity sends the user to
 * MailLoginActivity with the user id blanked and the devices gone. The other registers a user with
 * the local account proxy and taps the version row five times, which brings UserType back from the
 * proxy. It then turns the enterprise feature on and off through their dialogs.
 */
package com.lorvalia.main.ui;

import static com.lorvalia.main.DbTestSupport.onDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.proxy.AccountInfo;
import com.lorvalia.main.proxy.Command;
import com.lorvalia.main.proxy.ProxyHandler;
import com.lorvalia.mfa.authenticator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends UiTest {

    @Before
    public void setUp() {
        // Runs after UiTest's set-up, so the sign-in preferences are stored before any activity
        // starts.
        signIn();
    }

    /** Main's sidebar opens the settings. */
    private SettingActivity settings() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.sidebar_btn_setting);
        // Robolectric does not launch the activity itself; the intent MainActivity fired is
        // captured by started and used to build it.
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup().get();
        // The adapter is there only once the preference fragment has laid out its list.
        until(() -> list(a).getAdapter() != null);
        return a;
    }

    private static ListView list(SettingActivity a) {
        // The settings use framework fragments, so this goes through getFragmentManager rather
        // than the support one.
        return a.getFragmentManager().findFragmentById(R.id.setting_content).getView().findViewById(android.R.id.list);
    }

    private static void tap(SettingActivity a, int key) {
        // The preference is found by its key string, then matched to its list row.
        Preference p = ((PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.setting_content)).findPreference(a.getString(key));
        ListView list = list(a);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity; if no row holds the preference, nothing is tapped and
            // the test fails later on a wait.
            if (list.getAdapter().getItem(i) == p) list.performItemClick(null, i, i);
        }
    }

    @Test
    public void clearDataEmptiesTheAppAndReturnsToSignIn() throws Exception {
        MainApplication main = (MainApplication) app;
        // A stored device gives the clear step something to remove.
        onDisk(() -> { main.getRepository().insertComputerDevice(new ComputerDeviceEntity("0a0b", "OFFICE", "ann", 1, 0)); return null; });
        SettingActivity a = settings();
        tap(a, R.string.pref_key_clear_data);
        // The clear-data dialog is added under the tag "SettingFragment", hence the cast below.
        until(() -> a.getFragmentManager().findFragmentByTag("SettingFragment") != null);
        ((ClearDataDialogFragment) a.getFragmentManager().findFragmentByTag("SettingFragment")).getView().findViewById(R.id.btn_clear).performClick();
        // Clearing only starts MainActivity with EXTRA_CLEAR_DATA, and the test builds that
        // activity from the captured intent to run the clearing.
        Intent clear = started(MainActivity.class);
        assertTrue(clear.getBooleanExtra(MainActivity.EXTRA_CLEAR_DATA, false));

        MainActivity m = Robolectric.buildActivity(MainActivity.class, clear).setup().get();
        Intent login = started(MailLoginActivity.class);
        assertTrue(m.isFinishing());
        // UserId reads back as an empty string once cleared.
        assertEquals("", Globals.getPreferenceString(app, "UserId"));
        until(() -> { try { return onDisk(() -> main.getRepository().loadComputerDevicesSync()).isEmpty(); } catch (Exception e) { throw new RuntimeException(e); } });
        MailLoginActivity l = Robolectric.buildActivity(MailLoginActivity.class, login).setup().get();
        // The login screen shows the clear-data title after a clear.
        until(() -> text(l.getWindow().getDecorView(), R.id.txt_title).equals(app.getString(R.string.clear_data_title)));
    }

    @Test
    public void enterpriseSwitchAndVersionRowTaps() throws Exception {
        // The proxy listens on a free port and CustomBaseUrl points the app at it.
        startProxy();
        CountDownLatch registered = new CountDownLatch(1);
        AccountInfo ann = new AccountInfo();
        ann.setAccountData("ann@example.com", "00", false, "device", null);
        new ProxyHandler(app).sendCommand(Command.REGISTER, ann, (code, json) -> registered.countDown());
        // Blocks with no time limit until the register callback counts the latch down.
        registered.await();
        // Any value other than 0 works here, so the later drop to 0 can only come from the proxy's
        // answer.
        Globals.savePreference(app, "UserType", 7);
        storeCloudAccount("alice", "Acme");
        // storeCloudAccount turns the feature on, so it is turned off afterwards, leaving an
        // account in place while the switch starts off.
        Globals.savePreference(app, app.getString(R.string.pref_key_enterprise_feature), false);
        SettingActivity a = settings();
        passLicenceGate();
        for (int i = 0; i < 5; i++) tap(a, R.string.pref_key_app_version);
        until(() -> Globals.getPreferenceInt(app, "UserType") == 0); // the proxy's answer for a normal user

        // With the switch off, tapping it asks to enable the feature.
        tap(a, R.string.pref_key_enterprise_feature);
        until(() -> dialog() != null && dialog().isShowing());
        assertEquals(app.getString(R.string.enable_enterprise_feature_dialog_title), dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // With the switch now on, tapping it again asks to remove the MFA accounts, and confirming
        // hands that work to a new MainActivity.
        tap(a, R.string.pref_key_enterprise_feature);
        until(() -> dialog().isShowing() && dialog().getContentView().getText().toString()
                .equals(app.getString(R.string.ensure_remove_mfa_accounts_dialog_message)));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(started(MainActivity.class).getBooleanExtra(MainActivity.EXTRA_REMOVE_ALL_MFA_ACCOUNTS, false));

    }
}
