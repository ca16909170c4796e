/*
 * Drives MainActivity under Robolectric against the app's own repository and MFA SDK, using
 * UiTest's waits to let background work land before each check. One test puts a computer device on
 * disk, then checks its row, the premium dialog behind the trust-mode switch, the detail dialog
 * and deletion, and that the add button starts pairing. The other stores a cloud account, delivers
 * a push payload as a new intent, and answers it once with approve and once with deny. It then
 * feeds the deny result back to get a notification and finally deletes the account.
 */
package com.lorvalia.main.ui;

import static com.lorvalia.main.DbTestSupport.onDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.mfa.authenticator.R;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends UiTest {
    /**
     * The shared Application seen as MainApplication, so the tests can reach its repository and
     * its Mfa instance.
     */
    private MainApplication main;

    @Before
    public void setUp() {
        // UiTest's @Before runs ahead of this one in JUnit 4, so app is already set here.
        main = (MainApplication) app;
        signIn();
    }

    @Test
    public void computerDeviceListDetailAndDelete() throws Exception {
        // Set before the activity is built; the last step of this test relies on it to have the
        // add button open pairing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The device must be on disk before the activity is built so its first list load finds it;
        // the lambda returns null only to fit onDisk's value-returning form.
        onDisk(() -> { main.getRepository().insertComputerDevice(new ComputerDeviceEntity("0a0b", "OFFICE", "ann", 1, 0)); return null; });
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.computer_device_list);
        until(() -> list.getChildCount() == 2); // the device and the footer
        View row = list.getChildAt(0);
        assertTrue(texts(row).contains("ann"));
        row.findViewById(R.id.switch_unlock_mode).performClick(); // Trust mode is premium: try-it dialog
        until(() -> dialog() != null && dialog().isShowing() && dialog().getCustomView().findViewById(R.id.btn_subscribe) != null);
        // Closing the try-it dialog matters because dialog() returns only the latest dialog, and
        // the later waits must see the next one.
        dialog().cancel();
        row.performClick();
        until(() -> dialogFragment(a, ComputerDeviceDetailFragment.class) != null);
        View detail = dialogFragment(a, ComputerDeviceDetailFragment.class).getDialog().findViewById(R.id.btn_delete);
        // Waiting for the bound user name makes sure the detail holds its data before delete is
        // pressed.
        until(() -> text(detail.getRootView(), R.id.txt_user_name).equals("ann"));
        detail.performClick();
        until(() -> dialog() != null && dialog().isShowing());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Checks the database itself rather than the list; onDisk's checked exception is wrapped
        // because a BooleanSupplier cannot throw one.
        until(() -> { try { return onDisk(() -> main.getRepository().loadComputerDevicesSync()).isEmpty(); } catch (Exception e) { throw new RuntimeException(e); } });
        // Only the footer row is left once the device is gone.
        until(() -> list.getChildCount() == 1);
        click(a, R.id.btn_add_computer_device); // Bluetooth is on: pairing opens
        started(DevicePairingActivity.class);
    }

    @Test
    public void cloudAccountListedAndPushApprovedOrDenied() throws Exception {
        storeCloudAccount("alice", "Acme");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The gate is passed after setup, so the pause and resume below give the activity a fresh
        // resume with the gate already open.
        passLicenceGate();
        c.pause().resume();
        RecyclerView list = c.get().findViewById(R.id.cloud_account_list);
        until(() -> { list.scrollToPosition(0); return texts(list).contains("alice"); }); // the row lands above the footer

        // Every shown field except the protocol and event fields is later looked for on the
        // authentication screen, and expired is set one minute past now.
        String payload = new JSONObject().put("protocol", "gtfido_v1").put("event", "e_1000")
                .put("expired", System.currentTimeMillis() + 60_000).put("url", "http://127.0.0.1:1")
                .put("username", "alice").put("webAppName", "Portal").put("ip", "10.1.2.3")
                .put("city", "Taipei").put("country", "TW").toString();
        c.newIntent(new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_RECEIVED_MFA_PAYLOAD, payload));
        Intent request = started(CloudAuthenticationActivity.class);
        CloudAuthenticationActivity auth = null;
        // The same request intent builds a fresh screen for each button, so approve and deny see
        // identical data.
        for (int button : new int[]{R.id.btn_approve, R.id.btn_deny}) {
            auth = Robolectric.buildActivity(CloudAuthenticationActivity.class, request).setup().get();
            String shown = texts(auth.getWindow().getDecorView());
            // The shown text is the failure message, and "Taipei, TW" checks that city and country
            // are joined on one line.
            for (String s : new String[]{"Acme", "alice", "Portal", "10.1.2.3", "Taipei, TW"}) assertTrue(shown, shown.contains(s));
            click(auth, button);
            assertTrue(auth.isFinishing());
            // Approve finishes with result code 301 and deny with 302, and both hand the payload
            // back unchanged.
            assertEquals(button == R.id.btn_approve ? 301 : 302, shadowOf(auth).getResultCode());
            assertEquals(payload, shadowOf(auth).getResultIntent().getStringExtra(MainActivity.EXTRA_RECEIVED_MFA_PAYLOAD));
        }
        shadowOf(c.get()).receiveResult(request, 302, shadowOf(auth).getResultIntent()); // the last answer, deny
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        until(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> app.getString(
                R.string.notification_txt_cloud_verification_denied).equals(n.extras.getString(Notification.EXTRA_TITLE))));

        list.getChildAt(0).performClick();
        until(() -> dialogFragment(c.get(), CloudAccountDetailFragment.class) != null);
        View detail = dialogFragment(c.get(), CloudAccountDetailFragment.class).getDialog().getWindow().getDecorView();
        // texts ends each TextView with a newline, so this checks that the name and the company
        // sit in consecutive text views.
        assertTrue(texts(detail).contains("alice\nAcme\n"));
        detail.findViewById(R.id.btn_delete).performClick();
        until(() -> dialog().isShowing() && dialog().getContentView().getText().toString().contains("alice"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Both the SDK's store and the list must be empty, apart from the footer row.
        until(() -> main.getMfa().mfaGetRegisteredAccounts().isEmpty() && list.getChildCount() == 1);
    }

    /**
     * Gives the first fragment of the given type, or null while none is added yet, which is why
     * callers wrap it in until.
     */
    private static DialogFragment dialogFragment(MainActivity a, Class<? extends DialogFragment> type) {
        return (DialogFragment) a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().orElse(null);
    }
}
