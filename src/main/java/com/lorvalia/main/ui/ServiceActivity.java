/*
 * A pass-through activity that never shows its own UI: every intent it receives is forwarded to
 * another activity, and then it finishes. An intent carrying EXTRA_KEY_START_ACTIVITY is
 * retargeted at the named class; any other intent, or a launch from recent apps, goes to
 * MainActivity.
 */
package com.lorvalia.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lorvalia.utility.log.Logger;

public class ServiceActivity extends Activity {
    /**
     * The extra's value must be a class name that resolves inside this app's package, because
     * setClassName is called with this context.
     */
    public static final String EXTRA_KEY_START_ACTIVITY = "FullWebViewActivity.EXTRA_KEY_START_ACTIVITY";

    private final  String tag = ServiceActivity.class.getSimpleName();

    private void handleIntent(Intent intent) {

        // A launch from recents replays the original intent, so its extra is ignored and the user
        // is sent to MainActivity.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // The activity is launched from the recent apps menu. Show the MainActivity
            Logger.log(Logger.LogLevel.Debug, tag, "This activity is called from history.");
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }


        if (intent.hasExtra(EXTRA_KEY_START_ACTIVITY)) {
            // Start the Activity named in the extra
            String className   = intent.getStringExtra(EXTRA_KEY_START_ACTIVITY);
           // Reuses the incoming intent, keeping its extras, action and flags, and changes only
           // its target component.
           intent.setClassName(this, className);
        }else
            intent = new Intent(this, MainActivity.class);

        startActivity(intent);
        // Finishing right after starting the target keeps this activity out of the back stack.
        finish();
    }
    /*------------------------------
     Overrides
    -------------------------------*/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Logger.LogLevel.Info, tag, "onCreate()...");

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.log(Logger.LogLevel.Info, tag, "onNewIntent()...");

        // The activity is brought to the front with a new intent
        handleIntent(intent);
    }
}
