/*
 * Runs the token initialization once the secure lock check passes, then routes the user to the
 * first screen. onResume gates all work on the secure lock, and initializeAndNavigate starts one
 * background thread that initializes the token. On success that thread picks mail login or the
 * main screen from the stored UserId; it then finishes this activity.
 */
package com.lorvalia.main.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lorvalia.main.model.GTPkcs11Token;
import com.lorvalia.main.model.Globals;
import com.lorvalia.mfa.authenticator.R;

public class LoadingActivity extends BaseActivity {
    private LoadingActivity selfRef;
    /**
     * Set on the first call so that later resumes do not start a second initialization thread.
     */
    private boolean initStarted;

    private void initializeAndNavigate() {
        if (initStarted) return;
        initStarted = true;
        Thread thread = new Thread(() -> {
            boolean res = GTPkcs11Token.getInstance(selfRef).initialize();
            LoadingActivity activity = selfRef;
            // selfRef is cleared in onDestroy, so a thread that outlives the activity stops here
            // without navigating.
            if (activity == null) return;
            // If initialization fails, no next screen is started and the activity just finishes.
            if (res) {
                String userId = Globals.getPreferenceString(activity, "UserId");
                if (userId == null || userId.isEmpty())
                    startActivity(new Intent(activity, MailLoginActivity.class));
                else
                    startActivity(new Intent(activity, MainActivity.class));
            }
            finish();
        });
        thread.start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfRef = this;
        setContentView(R.layout.loading_activity);
    }

    @Override
    protected void onDestroy() {
        selfRef = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume: without a lock the dialog is shown, and initialization
        // waits until the user comes back with one set.
        if (!Globals.isSecureLockActivated(this))
            showSecureLockDialog();
        else {
            dismissSecureLockDialog();
            initializeAndNavigate();
        }
    }
}
