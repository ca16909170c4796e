package com.lorvalia.main.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager.LayoutParams;

import androidx.appcompat.app.AlertDialog;

import com.lorvalia.mfa.authenticator.R;

/**
 * Shown by MainService when a user without Premium tries to register the phone as a security key
 * for another website: a dialog over the lock screen that asks to upgrade and closes on any
 * button.
 */
public class Fido2UpgradeNowActivity extends BaseActivity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_TURN_SCREEN_ON
                | LayoutParams.FLAG_KEEP_SCREEN_ON);

        new AlertDialog.Builder(this)
                .setTitle(R.string.fido2_upgrade_now_title)
                .setMessage(R.string.fido2_upgrade_now_message)
                .setPositiveButton(R.string.btn_ok, new FinishOnClickListener(this))
                .setOnCancelListener(new FinishOnCancelListener(this))
                .show();

        // The screen is kept on only for a while.
        handler.postDelayed(new ClearWindowFlagsRunnable(this), 10000);
    }
}
