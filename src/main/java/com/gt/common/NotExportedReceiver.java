package com.gt.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers a receiver for the app's own broadcasts that other apps cannot reach. Before Android 13
 * there is no export flag, so the receiver asks for a signature permission that only this app
 * holds (declared in the manifest), as androidx.core's ContextCompat does in later versions.
 */
public class NotExportedReceiver {
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
}
