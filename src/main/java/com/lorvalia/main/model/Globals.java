/*
 * Static helpers shared across the app: reading and writing SharedPreferences (the "Settings" file
 * by default), hex and byte conversion passed on to Util, vibration, lock-screen and debug checks,
 * and finding the FIDO licence without a Context. Notifications all take one path: builder creates
 * the channel first, the caller attaches PendingIntents made by withFlag and activityIntent, and
 * notify posts under the channel's id. A newer notification therefore replaces an older one on the
 * same channel. Background approve and deny actions copy the request's extras and add a boolean
 * flag that the target activity reads. The only mutable state is mIsInForeground.
 */
package com.lorvalia.main.model;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lorvalia.mfa.authenticator.BuildConfig;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.utility.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers: preferences, hex/byte helpers, notifications and device state.
 */
public class Globals {

    /** Set by MainApplication's process lifecycle observer. */
    public static boolean mIsInForeground = false;

    /** The SharedPreferences file that SettingFragment also uses. */
    private static final String PREF_GROUP = "Settings";

    // Activities and extras the notification actions open; named as strings so this class does
    // not depend on the ui package.
    private static final String MAIN_ACTIVITY = "com.lorvalia.main.ui.MainActivity";
    /**
     * Targets are set by class name with setClassName, so a renamed activity must also be renamed
     * here.
     */
    private static final String AUTHENTICATION_ACTIVITY = "com.lorvalia.main.ui.AuthenticationActivity";
    private static final String EXTRA_RECEIVED_MFA_PAYLOAD = "EXTRA_RECEIVED_MFA_PAYLOAD";
    /**
     * The receiving activities look these keys up, so each key must match their text exactly; the
     * flag keys are always put with the value true.
     */
    private static final String EXTRA_MFA_BACKGROUND_ACCEPT = "com.lorvalia.EXTRA_MFA_BACKGROUND_ACCEPT";
    private static final String EXTRA_MFA_BACKGROUND_REJECT = "com.lorvalia.EXTRA_MFA_BACKGROUND_REJECT";
    private static final String EXTRA_BLE_BACKGROUND_ACCEPT = "com.lorvalia.EXTRA_BLE_BACKGROUND_ACCEPT";
    private static final String EXTRA_BLE_BACKGROUND_REJECT = "com.lorvalia.EXTRA_BLE_BACKGROUND_REJECT";
    private static final String EXTRA_FIDO2_BACKGROUND_ACCEPT = "com.lorvalia.EXTRA_FIDO2_BACKGROUND_ACCEPT";
    private static final String EXTRA_FIDO2_BACKGROUND_REJECT = "com.lorvalia.EXTRA_FIDO2_BACKGROUND_REJECT";
    private static final String EXTRA_FINGERPRINT_DESCRIPTION1 = "EXTRA_FINGERPRINT_DESCRIPTION1";

    /**
     * Notification channels. The channel id (as a string) is the notification id's decimal text;
     * ServiceRunning's id is also MainService's startForeground id, so no id is 0.
     */
    public enum NotificationChannels {
        /**
         * Ids 1 to 3 also serve as request codes for showNotification's content intents, which
         * keeps them apart from the 10/11, 20/21 and 30/31 codes that the action notifications
         * use.
         */
        ServiceRunning(1, R.string.notification_channel_service_running),
        DeviceAuthentication(2, R.string.notification_channel_device_authentication),
        MfaAuthentication(3, R.string.notification_channel_mfa_authentication);

        /**
         * Used both as the notification id and, as decimal text, as the channel id:
         * DeviceAuthentication posts id 2 on channel "2".
         */
        public final int mChannelId;
        public final int mNotificationNameId;

        NotificationChannels(int channelId, int notificationNameId) {
            mChannelId = channelId;
            mNotificationNameId = notificationNameId;
        }
    }

    /** User types as the account proxy reports them (pref "UserType"). */
    public enum UserTypes {
        NormalUser(0),
        GTIDInternalUser(1),
        CooperativeCustomer(2),
        PreloadUser(3);

        private final int id;

        UserTypes(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /** An unknown id is a normal user. */
        public static UserTypes fromId(int id) {
            // Linear search over the four constants, so fromId(2) gives CooperativeCustomer and
            // fromId(7) falls through to NormalUser.
            for (UserTypes type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return NormalUser;
        }
    }

    public static boolean isDebugMode() {
        return BuildConfig.DEBUG;
    }

    /** True when the device has a secure lock screen (PIN, pattern, password or biometric). */
    public static boolean isSecureLockActivated(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as not secure.
        return keyguardManager != null && keyguardManager.isDeviceSecure();
    }

    /**
     * The FIDO SDK licence code that this build is configured with (string resource
     * fido_license). Mfa refuses its gated calls unless this code validates.
     */
    public static String getFidoLicense() {
        Context application = currentApplication();
        // Gives "" when the application cannot be found, so callers get an empty licence and never
        // null.
        return application != null ? application.getString(R.string.fido_license) : "";
    }

    private static Context currentApplication() {
        try {
            // Reaches ActivityThread.currentApplication by reflection, so no Context is needed;
            // any reflective failure, including an exception thrown by the method, gives null.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // VibrationEffect exists from API 26; older releases take a plain duration. Both branches
        // vibrate for 200 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(200);
        }
    }

    // ---- preferences ----

    private static SharedPreferences getPreferences(Context context, String group) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public static void savePreference(Context context, String key, String value) {
        savePreference(context, PREF_GROUP, key, value);
    }

    public static void savePreference(Context context, String group, String key, String value) {
        // apply() returns at once and writes to disk in the background, but it updates the
        // in-memory copy first, so a read straight after sees the new value.
        getPreferences(context, group).edit().putString(key, value).apply();
    }

    public static void savePreference(Context context, String key, int value) {
        // The int and boolean variants always use the "Settings" file; only the string variants
        // take a group.
        getPreferences(context, PREF_GROUP).edit().putInt(key, value).apply();
    }

    public static void savePreference(Context context, String key, boolean value) {
        getPreferences(context, PREF_GROUP).edit().putBoolean(key, value).apply();
    }

    /** Returns "" when the key is not set. */
    public static String getPreferenceString(Context context, String key) {
        return getPreferenceString(context, PREF_GROUP, key);
    }

    /** Returns "" when the key is not set. */
    public static String getPreferenceString(Context context, String group, String key) {
        // The "" default makes an unset key look the same as one saved as ""; ProxyHandler relies
        // on this when it falls back from "CustomBaseUrl".
        return getPreferences(context, group).getString(key, "");
    }

    public static int getPreferenceInt(Context context, String key) {
        // An unset key reads as 0 here and as false in getPreferenceBoolean.
        return getPreferences(context, PREF_GROUP).getInt(key, 0);
    }

    public static boolean getPreferenceBoolean(Context context, String key) {
        return getPreferences(context, PREF_GROUP).getBoolean(key, false);
    }

    // ---- bytes ----

    /** Upper-case hex, two digits a byte. */
    public static String convertToHexString(byte[] data) {
        return Util.bytesToHex(data);
    }

    /** The bytes of a hex string; spaces and dashes are ignored. */
    public static byte[] convertToByteArray(String hex) {
        return Util.hexToBytes(hex);
    }

    /** A hex dump for logs. */
    public static String convertToByteString(byte[] data) {
        return Util.showBytes(data);
    }

    public static byte[] combineByteArray(byte[] first, byte[] second) {
        // Example: {0x01, 0x02} and {0x03} give {0x01, 0x02, 0x03}. Neither argument may be null.
        byte[] combined = new byte[first.length + second.length];
        System.arraycopy(first, 0, combined, 0, first.length);
        System.arraycopy(second, 0, combined, first.length, second.length);
        return combined;
    }

    // ---- notifications ----

    private static void createChannel(Context context, NotificationChannels channel) {
        // Channels exist only from API 26; on earlier releases the builder's channel id is
        // ignored.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs before every notification; creating a channel again under the same id does not add
        // a second one. IMPORTANCE_HIGH lets requests appear as heads-up alerts.
        manager.createNotificationChannel(new NotificationChannel(Integer.toString(channel.mChannelId),
                context.getString(channel.mNotificationNameId), NotificationManager.IMPORTANCE_HIGH));
    }

    private static NotificationCompat.Builder builder(Context context, NotificationChannels channel, String title, String text) {
        createChannel(context, channel);
        // BigTextStyle shows multi-line text such as "device\naccount" in full when expanded, and
        // auto-cancel removes the notification when it is tapped.
        return new NotificationCompat.Builder(context, Integer.toString(channel.mChannelId))
                .setSmallIcon(R.drawable.notification_ic)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
    }

    private static PendingIntent activityIntent(Context context, int requestCode, Intent intent) {
        // The system treats PendingIntents with the same request code and an equal intent as one;
        // FLAG_UPDATE_CURRENT puts the newest extras in it, so a later request's payload replaces
        // an earlier one's. FLAG_IMMUTABLE stops the receiver from filling in fields.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static Intent withFlag(Context context, Intent source, String activity, String extra) {
        // Copies the source intent so its action, data and extras carry over, then points it at
        // the named activity.
        Intent intent = new Intent(source).setClassName(context, activity);
        // NEW_TASK is needed to start an activity from outside one; SINGLE_TOP hands the intent to
        // an instance already on top through onNewIntent instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(extra, true);
        return intent;
    }

    private static void notify(Context context, NotificationChannels channel, NotificationCompat.Builder builder) {
        // Posting under the channel's id replaces whatever that channel already shows.
        NotificationManagerCompat.from(context).notify(channel.mChannelId, builder.build());
    }

    /** A plain notification; tapping it opens MainActivity. */
    public static void showNotification(Context context, NotificationChannels channel, String title, String text) {
        Intent main = new Intent().setClassName(context, MAIN_ACTIVITY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notify(context, channel, builder(context, channel, title, text)
                .setContentIntent(activityIntent(context, channel.mChannelId, main)));
    }

    public static void cancelNotification(Context context, NotificationChannels channel) {
        // Removes the notification by the same per-channel id that notify used.
        NotificationManagerCompat.from(context).cancel(channel.mChannelId);
    }

    /**
     * A computer's unlock request while the app is in the background: approve or deny opens
     * AuthenticationActivity with the prompt intent's extras and EXTRA_BLE_BACKGROUND_ACCEPT/REJECT.
     */
    public static void showBleNotificationWithAction(Context context, String device, String account, Intent intent) {
        // Accept and reject differ only in their extras, which intent equality ignores, so they
        // need separate request codes (10 and 11); with one shared code, deny would carry the
        // accept flag.
        Intent accept = withFlag(context, intent, AUTHENTICATION_ACTIVITY, EXTRA_BLE_BACKGROUND_ACCEPT);
        Intent reject = withFlag(context, intent, AUTHENTICATION_ACTIVITY, EXTRA_BLE_BACKGROUND_REJECT);
        NotificationChannels channel = NotificationChannels.DeviceAuthentication;
        // Tapping the body does the same as Approve, since both use code 10 with the accept
        // intent.
        notify(context, channel, builder(context, channel,
                context.getString(R.string.notification_txt_device_verification_request), device + '\n' + account)
                .setContentIntent(activityIntent(context, 10, accept))
                .addAction(0, context.getString(R.string.btn_approve), activityIntent(context, 10, accept))
                .addAction(0, context.getString(R.string.btn_deny), activityIntent(context, 11, reject)));
    }

    /**
     * A FIDO2 request while the app is in the background: approve or deny opens
     * AuthenticationActivity with EXTRA_FIDO2_BACKGROUND_ACCEPT/REJECT.
     */
    public static void showFido2NotificationWithAction(Context context, Intent intent) {
        Intent accept = withFlag(context, intent, AUTHENTICATION_ACTIVITY, EXTRA_FIDO2_BACKGROUND_ACCEPT);
        Intent reject = withFlag(context, intent, AUTHENTICATION_ACTIVITY, EXTRA_FIDO2_BACKGROUND_REJECT);
        NotificationChannels channel = NotificationChannels.MfaAuthentication;
        // The body is the prompt intent's EXTRA_FINGERPRINT_DESCRIPTION1 text, which is null when
        // the intent lacks it.
        notify(context, channel, builder(context, channel,
                context.getString(R.string.notification_txt_fido2_verification_request),
                intent.getStringExtra(EXTRA_FINGERPRINT_DESCRIPTION1))
                .setContentIntent(activityIntent(context, 20, accept))
                .addAction(0, context.getString(R.string.btn_approve), activityIntent(context, 20, accept))
                .addAction(0, context.getString(R.string.btn_deny), activityIntent(context, 21, reject)));
    }

    /**
     * An MFA push while the app is in the background: approve or deny opens MainActivity with the
     * payload in EXTRA_RECEIVED_MFA_PAYLOAD and EXTRA_MFA_BACKGROUND_ACCEPT/REJECT.
     */
    public static void showMfaNotificationWithAction(Context context, String payload) {
        // Starts from an empty intent, so MainActivity gets only the payload and the flag.
        Intent accept = withFlag(context, new Intent(), MAIN_ACTIVITY, EXTRA_MFA_BACKGROUND_ACCEPT)
                .putExtra(EXTRA_RECEIVED_MFA_PAYLOAD, payload);
        Intent reject = withFlag(context, new Intent(), MAIN_ACTIVITY, EXTRA_MFA_BACKGROUND_REJECT)
                .putExtra(EXTRA_RECEIVED_MFA_PAYLOAD, payload);
        // As MainActivity shows it: the body of a JSON webAppName, else the site and the account.
        String text = "";
        // Traces: with {"webAppName":"Mail","username":"a"} the text is "Mail\na", because "Mail"
        // is not JSON and the second parse throws. With a webAppName of {"body":"Sign in?"} the
        // text becomes "Sign in?". A payload that is not JSON leaves "".
        try {
            JSONObject json = new JSONObject(payload);
            String webAppName = json.optString("webAppName", "");
            text = webAppName + '\n' + json.optString("username", "");
            text = new JSONObject(webAppName).getString("body");
        } catch (JSONException e) {
        }
        NotificationChannels channel = NotificationChannels.MfaAuthentication;
        notify(context, channel, builder(context, channel,
                context.getString(R.string.notification_txt_cloud_verification_request), text)
                .setContentIntent(activityIntent(context, 30, accept))
                .addAction(0, context.getString(R.string.btn_approve), activityIntent(context, 30, accept))
                .addAction(0, context.getString(R.string.btn_deny), activityIntent(context, 31, reject)));
    }
}
