/*
 * Runs the app's start-up under Robolectric and prints what each screen shows, asserting nothing.
 * It marks the device lock as set and Bluetooth as on, starts the local servers, points
 * CustomBaseUrl at the proxy and may store a user ID. Then it creates MainService from the start
 * intent the application queued and builds the launcher activity. It waits for that activity to
 * start another one and builds that too. Both servers are stopped at the end.
 */
package com.lorvalia.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvalia.main.model.Globals;
import com.lorvalia.main.proxy.server.AccountProxyServer;
import com.lorvalia.main.ui.LoadingActivity;

import localserver.mfa.MfaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, under Robolectric: the application (created by Robolectric
 * before this runs), MainService, then the launcher activity and the screen it moves on to,
 * printing the texts each screen shows. The local account proxy and MFA servers run on
 * 127.0.0.1 and the app's proxy setting points at the proxy. Run: mvn -B -q test-compile exec:exec
 * (-Dapp.user=NAME starts as a signed-in user).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // Created with port 0; the URL below is built from getPort.
        AccountProxyServer proxy = new AccountProxyServer(0);
        proxy.start();
        MfaServer mfa = new MfaServer(0).start();
        Globals.savePreference(app, "CustomBaseUrl", "http://127.0.0.1:" + proxy.getPort());
        System.out.println("Account proxy: http://127.0.0.1:" + proxy.getPort() + ", MFA server: " + mfa.url());
        String user = System.getProperty("app.user");
        // Only a non-empty app.user property stores a user ID.
        if (user != null && !user.isEmpty()) Globals.savePreference(app, "UserId", user);

        // The application queued this service start while it was being created, before the test
        // ran.
        Intent serviceStart = shadowOf(app).getNextStartedService();
        System.out.println("Service started: " + serviceStart.getComponent().getClassName());
        // startCommand receives flags 0 and start ID 1.
        Robolectric.buildService(MainService.class, serviceStart).create().startCommand(0, 1);

        Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        print(screen);
        Intent next = null;
        // Up to 600 rounds of 50 ms, about 30 seconds, idling the main looper each time so posted
        // work runs, until the launcher starts another activity.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next != null) {
            // The class is resolved from the intent's component, so whichever screen the launcher
            // picked is built.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
            // Idling once more lets work posted during setup run before the screen is printed.
            shadowOf(Looper.getMainLooper()).idle();
            print(screen);
        }
        mfa.stop();
        proxy.stop();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // An empty field shows its hint instead, so the hint is printed.
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) {
                System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of nesting adds two spaces of indent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
