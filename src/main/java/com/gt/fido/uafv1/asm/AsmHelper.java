/*
 * Static helper shared by the ASM request handlers. It caches the application context on first
 * use, opens one AppRegistrationStore on demand and holds whichever TokenApi was last set. It
 * reads and writes a single private SharedPreferences file for the biometric type, token type,
 * device id and finger-dialog texts, and posts toasts and system notifications. Preference methods
 * return a default or do nothing while no context is available. closeAsmStore drops the store, so
 * the next getAsmStore call opens a new one; FidoService calls it after every message.
 */
package com.gt.fido.uafv1.asm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.lorvalia.biose.BioType;
import com.lorvalia.uafv1.client.R;
import com.gt.fido.uafv1.asm.registration.AppRegistrationStore;
import com.gt.fido.uafv1.client.AppContextHelper;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class AsmHelper {

	/**
	 * These ids are both the switch keys that pick the message text in showNotification and the
	 * ids passed to notify and cancel. NOTIF_ID_ONGOING and NOTIF_ID_OTHER have no text case, so
	 * for them only appendText is shown.
	 */
	public static final int NOTIF_SCREEN_LOCK_NOT_SET = 801;
	public static final int NOTIF_FINGERPRINT_NA = 802;
	public static final int NOTIF_ID_ONGOING = 990;
	public static final int NOTIF_ID_OTHER = 991;
	// notification ID for pkcs11 init failed
	public static final int NOTIF_ID_PKCS11_FAILED = 992;
	
	private final static String TAG = "h";
	private static final String APP_ID = "com.lorvalia.uafv1.client";
	private static final String PREF_BIO_TYPE = "PREF_BIO_TYPE"; // what FIDO Authenticator/Biometric type
	private static final String PREF_DEVICE_ID = "PREF_DEVICE_ID";
	private static final String PREF_FINGER_DIALOG_CONTENT = "PREF_FINGER_DIALOG_CONTENT";
	private static final String PREF_FINGER_DIALOG_TITLE = "PREF_FINGER_DIALOG_TITLE";
	private static final String PREF_PREFNAME = "lorvalia_pref"; // preference filename
	private static final String PREF_TOKEN_TYPE = "PREF_TOKEN_TYPE";
	private static final String SDK_VERSION = "3.6.13";
	
	/**
	 * Null until setTokenApi is called; FidoService closes this object's session after each
	 * message when it is set.
	 */
	private static TokenApi tokenApi = null;
	/**
	 * Filled by getContext on first use. While AppContextHelper returns null it stays null and is
	 * fetched again on the next call.
	 */
	private static Context appContext = null;

	/**
	 * Created by getAsmStore and set back to null by closeAsmStore, so at most one store is open
	 * through this class.
	 */
	private static AppRegistrationStore asmStore = null;

	/**
	 * Returns null when the preference is unset, when there is no context, or when the stored text
	 * is not the name of a BioType constant, because valueOf then throws IllegalArgumentException.
	 */
	public static BioType getBioType() {
		String value = AsmHelper.getPrefString(PREF_BIO_TYPE);
		if (value == null)
			return null;

		try {
			return BioType.valueOf(value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * @return int value of the saved preference, defaultValue if not found
	 */
	public static int getPrefInt(String itemName, int defaultValue) {
		int rs = defaultValue;
		// Without a context the prefs cannot be opened, so the caller's default is returned
		// unchanged.
		if (AsmHelper.getContext() == null) {
			Log.e(TAG, "Application context is null");
			return rs;
		}

		SharedPreferences prefs = AsmHelper.getPrefs();
		rs = prefs.getInt(itemName, defaultValue);
		return rs;
	}

	public static String getPrefString(String itemName) {
		String rs = null;
		if (AsmHelper.getContext() == null) {
			Log.e(TAG, "Application context is null");
			return rs;
		}
		SharedPreferences prefs = AsmHelper.getPrefs();
		rs = prefs.getString(itemName, null);
		return rs;
	}

	/**
	 * Cancels only the ongoing and PKCS11-failure notifications; screen-lock and fingerprint
	 * notices stay posted. There is no null check here, so getContext() must already return a
	 * context.
	 */
	public static void cancelNotifications() {
		int[] ids = new int[]{NOTIF_ID_ONGOING, NOTIF_ID_PKCS11_FAILED};
		for (int id : ids) {
			@SuppressWarnings("static-access")
			NotificationManager mNotificationManager = (NotificationManager) AsmHelper
					.getContext().getSystemService(
							Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(id);
		}
	}

	public static void cancelNotification(int id) {
		@SuppressWarnings("static-access")
		NotificationManager mNotificationManager = (NotificationManager) AsmHelper
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
	}

	public static void showToastById(int resId, int length) {
		if (AsmHelper.getContext() == null)
			return;

		String msg = AsmHelper.getContext().getString(resId);
		AsmHelper.showToast(msg, length);
	}

	/**
	 * Post a system notification.
	 *
	 * @param notifyId   notification id
	 * @param appendText text appended to the standard message for the id
	 */
	public static void showNotification(int notifyId, String appendText) {
		if (AsmHelper.getContext() == null)
			return;

		// An id with no case keeps the empty text, so the notification shows just appendText.
		String contentText = "";
		switch (notifyId) {
			case NOTIF_SCREEN_LOCK_NOT_SET:
				contentText = appContext
						.getString(R.string.gtasm_notif_screen_lock_not_set);
				break;
			case NOTIF_FINGERPRINT_NA:
				contentText = appContext
						.getString(R.string.gtasm_notif_fingerlogin_na);
				break;
			case NOTIF_ID_PKCS11_FAILED:
				contentText = appContext
						.getString(R.string.gtasm_notif_can_not_init_pkcs11);
				break;
			default:
		}
		// append message if passed
		contentText += appendText;
		NotificationManager mNotificationManager = (NotificationManager) AsmHelper
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		String title = appContext.getString(R.string.gtasm_name);
		final Notification.Builder builder;
		builder = new Notification.Builder(
				AsmHelper.getContext())
				.setSmallIcon(R.drawable.fido_microsd)
				.setContentTitle(title)
				.setContentText(contentText)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setPriority(Notification.PRIORITY_MAX)
				.setStyle(
						new Notification.BigTextStyle()
								.bigText(contentText));

		// From API 21 the full text may show on the lock screen.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			builder.setVisibility(Notification.VISIBILITY_PUBLIC);
		}
		
		// From API 26 a notification needs a channel. Creating a channel whose id already exists
		// is allowed and keeps the existing one, so calling this on every post is harmless.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("Fido Authentication", "Fido Authentication", NotificationManager.IMPORTANCE_HIGH);
			mNotificationManager.createNotificationChannel(channel);
			builder.setChannelId("Fido Authentication");
		}

		mNotificationManager.notify(notifyId, builder.build());
	}

	/**
	 * A null bio type removes the preference, and getBioType then returns null.
	 */
	public static void setBioType(BioType bioType) {
		AsmHelper.setPref(PREF_BIO_TYPE,
				(bioType == null) ? null : bioType.toString());
	}

	/**
	 * Sets the current TokenApi.
	 */
	public static void setTokenApi(TokenApi tokenApi) {
		AsmHelper.tokenApi = tokenApi;
	}

	public static void setTokenType(TokenType tokenType) {
		AsmHelper.setPref(PREF_TOKEN_TYPE,
				(tokenType != null) ? tokenType.toString() : null);
	}

	/**
	 * If item value is null, the preference will be removed.
	 */
	public static void setPref(String itemName, String value) {
		// Writes are skipped silently, apart from the log line, when there is no context.
		if (AsmHelper.getContext() == null) {
			Log.e(TAG, "Application context is null");
			return;
		}

		SharedPreferences prefs = AsmHelper.getPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		if (value != null)
			editor.putString(itemName, value); // save the value
		else
			editor.remove(itemName); // delete the value
		// apply() updates the in-memory preferences at once and saves to disk in the background,
		// so a following getPrefString already sees the new value.
		editor.apply();
	}

	/**
	 * Removes both finger-dialog texts, so their getters return null until they are set again.
	 */
	public static void clearDialogPrefs() {
		setPref(PREF_FINGER_DIALOG_TITLE, null);
		setPref(PREF_FINGER_DIALOG_CONTENT, null);
	}

	/**
	 * Only supported int or string prefs
	 */
	public static void setPrefInt(String itemName, int value) {
		if (AsmHelper.getContext() == null) {
			Log.e(TAG, "Application context is null");
			return;
		}

		SharedPreferences prefs = AsmHelper.getPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(itemName, value); // save the value
		editor.apply();
	}

	public static void closeAsmStore() {
		if (asmStore != null) {			
			asmStore.close();
			asmStore = null;
		}
	}

	/**
	 * Display brief message simple toast
	 */
	public static void showToast(String text, int msgSysLength) {
		// The toast is posted to the main looper, so this may be called from any thread; it
		// appears only after the main thread runs the runnable.
		if (AsmHelper.getContext() == null)
			return;

		Handler handler = new Handler(AsmHelper.getContext().getMainLooper());
		handler.post(new ToastRunnable(text, msgSysLength));
	}
	
	// device id built from the Wi-Fi MAC address (random hex when it is hidden) and the build serial
	public static String generateDeviceId() {
		WifiManager manager = (WifiManager) getContext()
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String rs;
		WifiInfo wifiInfo = manager.getConnectionInfo();
		String mac = wifiInfo.getMacAddress();
		// The fallback takes 12 hex characters from a random UUID with its dashes removed, which
		// is the same length as a MAC without colons.
		if (mac == null || "02:00:00:00:00:00".equals(mac))
			mac = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		rs = mac.replace(":", "").toLowerCase() + "::";
		rs += android.os.Build.SERIAL;
		Log.d(TAG,"genDeviceId() = " + rs);
		setPref(PREF_DEVICE_ID, rs); // persist for next loop usage
		return(rs);		
	}

	// appID (not deviceID)
	public static String getAppId() {
		return APP_ID;
	}

	public static Context getContext() {
		// Once a non-null context is cached it is never replaced.
		if (appContext == null)
			appContext = AppContextHelper.getAppContext();
		
		return appContext;
	}
	
	public static AppRegistrationStore getAsmStore(){
		// Callers share this one instance until closeAsmStore is called.
		if(asmStore==null)
			asmStore = new AppRegistrationStore(getContext());

		return asmStore;
	}

	public static String getDeviceId() {
		// The id is generated and stored on the first call only; later calls read the saved value.
		String rs = getPrefString(PREF_DEVICE_ID);
		if (rs == null) {
			rs = generateDeviceId();
		}
		return rs;
	}

	public static String getFingerDialogContent() {
		return (getPrefString(PREF_FINGER_DIALOG_CONTENT));
	}

	public static String getFingerDialogTitle() {
		return (getPrefString(PREF_FINGER_DIALOG_TITLE));
	}

	/**
	 * @return SDK version of this app
	 */
	public static String getSdkVersion() {
		return SDK_VERSION;
	}

	/**
	 * This dereferences getContext() directly, so the pref helpers check it for null before
	 * calling here.
	 */
	public static SharedPreferences getPrefs() {
		return AsmHelper.getContext().getSharedPreferences(PREF_PREFNAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * @return current time as a "yyyy-MM-dd HH:mm:ss" string
	 */
	public static String getCurrentTime() {
		// The time is formatted in the device's default time zone, on a 24-hour clock with
		// zero-padded fields.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdfDate.format(Calendar.getInstance().getTime());
	}

	public static TokenApi getTokenApi() {
		return AsmHelper.tokenApi;
	}

	/**
	 * @return null if pref not set or not valid
	 */
	public static TokenType getTokenType() {
		String value = AsmHelper.getPrefString(PREF_TOKEN_TYPE);
		if (value == null)
			return null;

		try {
			return TokenType.valueOf(value);
		} catch (IllegalArgumentException e) {
			return null;

		}
	}

	/**
	 * Removes both saved types, so getTokenType and getBioType return null afterwards.
	 */
	public static void clearTokenAndBioPrefs() {
		setPref(PREF_TOKEN_TYPE, null);
		setPref(PREF_BIO_TYPE, null);
	}

}
