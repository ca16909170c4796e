/*
 * Broadcast receiver that shows a short toast with the app name for every broadcast it receives,
 * without checking the intent's action.
 */
package com.lorvalia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.gt.fido.fido2.R;

public class BootReceiver extends BroadcastReceiver {

    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, R.string.app_name, Toast.LENGTH_SHORT).show();
    }

}
