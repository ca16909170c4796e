/*
 * Holds one process-wide application Context in a static field and uses it to read and write a
 * private SharedPreferences file and to post notifications. setAppContext must run before the
 * other helpers do anything useful. Until then the pref getters log an error and return their
 * default or null, the setters log and do nothing, and showNotification returns silently. getPrefs
 * itself has no such guard and dereferences the field directly.
 */
package com.gt.fido.uafv1.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.lorvalia.uafv1.client.R;

public class AppContextHelper
{
    /**
     * Set once by setAppContext and never replaced afterwards; it stores the application context
     * rather than the caller's own context.
     */
    private static Context appContext;

    private static final String LOG_TAG = "a";

    public static final int DEFAULT_NOTIFICATION_ID = 899;
    public static final int TRIAL_EXPIRED_NOTIFICATION_ID = 995;
    public static final int SECOND_NOTIFICATION_ID = 990;


    /**
     * Without a context the default comes back unread. SharedPreferences.getInt throws
     * ClassCastException if the key holds a value of another type.
     */
    public static int getPrefInt(String key, int defaultVal)
    {
        if (appContext == null)
        {
            Log.e(LOG_TAG, "Application context is null");
            return defaultVal;
        }
        else
        {
            return getPrefs().getInt(key, defaultVal);
        }
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    public static String getPrefString(String key)
    {
        if (appContext == null)
        {
            Log.e(LOG_TAG, "Application context is null");
            return null;
        }
        else
        {
            return getPrefs().getString(key, null);
        }
    }

    /**
     * The text is an optional prefix chosen by messageId, followed by msg. Only
     * TRIAL_EXPIRED_NOTIFICATION_ID selects a prefix and its own id; any other value posts msg
     * alone under DEFAULT_NOTIFICATION_ID. For example, messageId 995 with msg "x" shows the
     * expired-trial string followed by "x" under id 995. messageId 990 shows just "x" under id
     * 899. A null msg is appended as the text "null", and posting again under an id replaces the
     * earlier notification.
     */
    public static void showNotification(int messageId, String msg)
    {
        if (appContext == null)
            return;

        int notificationId = DEFAULT_NOTIFICATION_ID;
        String message = "";

        switch (messageId)
        {
            case TRIAL_EXPIRED_NOTIFICATION_ID:
                message = appContext.getString(R.string.trial_version_expired);
                notificationId = messageId;
                break;
        }

        message += msg;

        String title = appContext.getString(R.string.sdk_name);
        Notification.Builder mBuilder =
                new Notification.Builder(appContext)
                        .setSmallIcon(R.mipmap.gt_fido)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_MAX) // head-up
                        .setStyle(new Notification.BigTextStyle().bigText(message));

        // Lock-screen visibility exists only from API 21, so older builds skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    public static void setAppContext(Context context)
    {
        // The first caller wins: later calls are ignored even with a different context, so the
        // stored context never changes once set.
        if (appContext == null) {
            appContext = context.getApplicationContext();
            Log.w(LOG_TAG, "AppContext.setContext(): new Context");
        }
    }

    public static void setPrefInt(String key, int val)
    {
        if (appContext == null)
        {
            Log.e(LOG_TAG, "Application context is null");
            return;
        }
        else
        {
            getPrefs()
                    .edit()
                    .putInt(key, val)
                    .apply();
        }
    }

    public static void setPrefString(String key, String val)
    {
        if (appContext == null)
        {
            Log.e(LOG_TAG, "Application context is null");
            return;
        }
        else
        {
            SharedPreferences.Editor editor = getPrefs()
                    .edit();

            // A null value removes the key instead of storing it, so getPrefString then returns
            // null for it again.
            if (val != null)
            {
                editor.putString(key, val)
                        .apply();
            } else
            {
                editor.remove(key)
                        .apply();
            }
        }
    }

    /**
     * Every helper goes through this one file name in private mode. Calling it before
     * setAppContext throws NullPointerException.
     */
    public static SharedPreferences getPrefs()
    {
        return appContext
                .getSharedPreferences("lorvalia_pref", Context.MODE_PRIVATE);
    }
}
