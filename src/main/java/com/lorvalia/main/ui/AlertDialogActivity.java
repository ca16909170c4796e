/*
 * Shows a one-off alert dialog in its own activity that can appear over the lock screen, wake the
 * display, and vibrate. show() starts the activity with the title and message as extras. onCreate
 * applies the window flags, arms a 10-second auto-hide on a shared Handler, and builds the dialog.
 * A later intent delivered to a running instance goes through onNewIntent and builds another
 * dialog without re-arming the timer. onDestroy removes any pending hide so it cannot fire after
 * the activity is gone.
 */
package com.lorvalia.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.WindowManager.LayoutParams;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lorvalia.mfa.authenticator.R;

public class AlertDialogActivity extends BaseActivity {
    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so the hide runnable runs on the main looper.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable = new AlertDialogDismissRunnable(this);

    private void scheduleAutoHide() {
        // These flags let the window show over the keyguard, turn the screen on, and keep it on
        // while the dialog is up.
        getWindow().addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_TURN_SCREEN_ON
                | LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        // Removing first keeps at most one hide pending, and it is posted 10000 ms (10 s) from
        // now.
        this.handler.removeCallbacks(this.hideRunnable);
        this.handler.postDelayed(this.hideRunnable, 10000);
    }

    public static void show(Context context, String title, String msg) {
        Intent intent = new Intent(context, AlertDialogActivity.class);
        intent.putExtra("AlertDialogActivity.EXTRA_KEY_ALERT_TITLE", title);
        intent.putExtra("AlertDialogActivity.EXTRA_KEY_ALERT_MSG1", msg);
        // NEW_TASK lets any Context start this activity, including non-activity ones. setFlags
        // replaces all earlier flags on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alert_dialog_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        scheduleAutoHide();

        showAlertDialog(getIntent().getStringExtra("AlertDialogActivity.EXTRA_KEY_ALERT_TITLE"), getIntent().getStringExtra("AlertDialogActivity.EXTRA_KEY_ALERT_MSG1"));
    }

    @Override
    protected void onDestroy() {
        this.handler.removeCallbacks(this.hideRunnable);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Each new intent creates a fresh dialog. An earlier dialog is not dismissed here.
        showAlertDialog(intent.getStringExtra("AlertDialogActivity.EXTRA_KEY_ALERT_TITLE"), intent.getStringExtra("AlertDialogActivity.EXTRA_KEY_ALERT_MSG1"));
    }

    private void showAlertDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.btn_ok), new AlertDialogClickListener(this))
                .setOnCancelListener(new AlertDialogCancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();
        // Outside touches do not cancel the dialog, but setCancelable(true) still lets Back cancel
        // it through the cancel listener.
        alert.setCanceledOnTouchOutside(false);

        // Vibrates for 1000 ms. Vibration is skipped when no vibrator service is returned.
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(1000);
        }
    }
}
