/*
 * Checks which screen the app opens first: MailLoginActivity on a fresh install and MainActivity
 * when a UserId preference is stored. setUp marks the device lock as set. firstScreen builds
 * LoadingActivity and polls for the next started activity whose class sits in a ".ui." package. It
 * then builds that screen, checks that it is not finishing right away and returns its class name.
 */
package com.lorvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorvalia.main.model.Globals;
import com.lorvalia.main.ui.LoadingActivity;
import com.lorvalia.main.ui.MailLoginActivity;
import com.lorvalia.main.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
    }

    /** Launches the launcher activity, then the screen it moves on to, and returns that screen. */
    private String firstScreen() throws Exception {
        // The controller is not kept; only the intents the launcher starts matter.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent next = null;
        // Up to 600 rounds of 50 ms, about 30 seconds, idling the main looper each round.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            // Started intents outside ".ui." are dropped, so only a screen ends the wait.
            while (next != null && !next.getComponent().getClassName().contains(".ui.")) {
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        // null means no screen started within the time allowed.
        if (next == null) return null;
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // A screen that finishes during setup would be a redirect, not the screen the user stays
        // on.
        assertFalse(Robolectric.buildActivity(screen, next).setup().get().isFinishing());
        return screen.getName();
    }

    @Test
    public void freshInstallStartsAtMailLogin() throws Exception {
        // The Robolectric application must be the app's own MainApplication, so its start-up code
        // has run.
        assertTrue(app instanceof MainApplication);
        assertEquals(MailLoginActivity.class.getName(), firstScreen());
    }

    @Test
    public void storedUserStartsAtMain() throws Exception {
        // The user ID is stored before the launch so that LoadingActivity finds it.
        Globals.savePreference(app, "UserId", "user@example.com");
        assertEquals(MainActivity.class.getName(), firstScreen());
    }
}
