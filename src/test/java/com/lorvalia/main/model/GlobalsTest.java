/*
 * Checks Globals helpers against the Android state they touch. These are preferences read back
 * from the Settings shared-preferences file, hex and byte conversion of machine ids, and the
 * build's licence code. The last test covers the MFA notification, whose two actions hold intents
 * for MainActivity. Each test runs on its own Robolectric application, so preferences and
 * notifications start empty.
 */
package com.lorvalia.main.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {

    @Test
    public void preferencesLiveInSettingsAndMissingStringIsEmpty() {
        Context context = RuntimeEnvironment.getApplication();

        // An unset key reads as an empty string, not null, both in the default file and in a named
        // file such as PREF_TYPE.
        assertEquals("", Globals.getPreferenceString(context, "UserId"));
        assertEquals("", Globals.getPreferenceString(context, "PREF_TYPE", "InitialSecret"));

        Globals.savePreference(context, "UserId", "alice@example.com");
        // User types are stored as their int id and mapped back with fromId, so the round trip
        // must give the same enum constant.
        Globals.savePreference(context, "UserType", Globals.UserTypes.PreloadUser.getId());
        // SettingFragment reads and writes the same file.
        assertEquals("alice@example.com", context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("UserId", null));
        assertEquals(Globals.UserTypes.PreloadUser, Globals.UserTypes.fromId(Globals.getPreferenceInt(context, "UserType")));
    }

    @Test
    public void machineIdHexRoundTripsToTheSameLabel() {
        // Machine ids are stored as hex and turned back into bytes to find the token's labels.
        String machineId = Globals.convertToHexString(new byte[] {0x01, (byte) 0xAB, 0x7F, (byte) 0x80});
        // Each byte becomes two upper-case hex digits with leading zeros kept: 0x01 gives 01, and
        // 0x80 gives 80, not a sign-extended value.
        assertEquals("01AB7F80", machineId);
        assertEquals(machineId, Globals.convertToHexString(Globals.convertToByteArray(machineId)));
    }

    @Test
    public void buildCarriesNoLicenceCode() {
        assertEquals("", Globals.getFidoLicense());
    }

    @Test
    public void mfaNotificationActionsReachMainActivityWithThePayload() {
        Context context = RuntimeEnvironment.getApplication();
        String payload = "{\"protocol\":\"gtfido_v1\",\"username\":\"alice\",\"webAppName\":\"Mail\",\"expired\":1}";

        Globals.showMfaNotificationWithAction(context, payload);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(Globals.NotificationChannels.MfaAuthentication.mChannelId);
        // Accept is the first action and reject the second; the indices below rely on that order.
        assertEquals(2, notification.actions.length);
        Intent accept = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Intent reject = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals("com.lorvalia.main.ui.MainActivity", accept.getComponent().getClassName());
        assertTrue(accept.getBooleanExtra("com.lorvalia.EXTRA_MFA_BACKGROUND_ACCEPT", false));
        assertTrue(reject.getBooleanExtra("com.lorvalia.EXTRA_MFA_BACKGROUND_REJECT", false));
        // The reject intent carries the payload text unchanged.
        assertEquals(payload, reject.getStringExtra("EXTRA_RECEIVED_MFA_PAYLOAD"));

        // Cancelling by channel removes the notification posted under that channel's id, so none
        // remain.
        Globals.cancelNotification(context, Globals.NotificationChannels.MfaAuthentication);
        assertEquals(0, shadowOf(manager).size());
    }
}
