/*
 * Welcome screen that hosts fragments in fragment_content. It shows WelcomeFragment first. The
 * start button pushes LaptopRequiredFragment onto the back stack, and the skip button goes
 * straight to MainActivity and finishes. A new intent delivered to a running instance replaces the
 * content with a fresh WelcomeFragment.
 */
package com.lorvalia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.utility.log.Logger;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    private final String tag = WelcomeActivity.class.getSimpleName();

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id, and any other id does nothing.
        switch (view.getId()) {
            case R.id.btn_start:
                LaptopRequiredFragment fragment = new LaptopRequiredFragment();
                // Because the transaction is on the back stack, back returns to the welcome
                // fragment instead of closing the activity. The tag lets the fragment be looked up
                // by its class name.
                getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack("laptopRequired")
                        .replace(R.id.fragment_content, fragment,
                                LaptopRequiredFragment.class.getSimpleName())
                        .commit();
                break;

            case R.id.btn_skip:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Logger.LogLevel.Info, tag, "onCreate()... savedInstanceState = " + savedInstanceState);

        setContentView(R.layout.welcome_activity);

        // A new fragment is created on every call, but after recreation it is used only if the
        // container came back empty.
        WelcomeFragment fragment = new WelcomeFragment();
        FragmentTransaction tx;
        // On first creation the fragment is added. After recreation, the fragment the manager
        // restored is kept, so the user's page and the back stack stay as they were.
        if (null == savedInstanceState) {
            tx = getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_content, fragment, WelcomeFragment.class.getSimpleName());
        } else {
            tx = getSupportFragmentManager()
                    .beginTransaction();
            // If nothing was restored into the container, a welcome fragment is put in so the
            // screen is not blank.
            if (null == getSupportFragmentManager().findFragmentById(R.id.fragment_content)) {
                tx.replace(R.id.fragment_content, fragment, WelcomeFragment.class.getSimpleName());
            }
        }
        // When nothing was added, this commits a transaction with no operations.
        tx.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(Logger.LogLevel.Info, tag, "onNewIntent()...");

        // The current content is replaced with a new WelcomeFragment without adding a back stack
        // entry.
        WelcomeFragment fragment = new WelcomeFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content, fragment, WelcomeFragment.class.getSimpleName())
                .commit();
    }
}
