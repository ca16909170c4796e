package com.lorvalia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvalia.main.DbTestSupport;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.db.AppDatabase;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.proxy.server.AccountProxyServer;

import com.lorvalia.mfa.authenticator.R;
import com.talrelio.mfasdk.Mfa;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Common set-up of the screen tests: a secure lock screen, and waits for the app's threads. */
public abstract class UiTest {
    protected Application app;
    protected AccountProxyServer proxy;

    @Before
    public void secureDevice() {
        app = RuntimeEnvironment.getApplication();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
    }

    @After
    public void tearDown() throws Exception {
        if (proxy != null) proxy.stop();
        // The app seeds a new database 4 s after opening it; a seed still asleep would revive the
        // database singleton for the next test with this test's context.
        AppDatabase db = AppDatabase.getInstance(app, null);
        if (db.isOpen()) DbTestSupport.await(db.getDatabaseCreated(), Boolean.TRUE::equals);
        DbTestSupport.reset();
        // Android has one Application per process; the view model factory keeps the first one.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /** Starts the local account proxy on 127.0.0.1 and points the app's setting at it. */
    protected void startProxy() throws Exception {
        proxy = new AccountProxyServer(0);
        proxy.start();
        Globals.savePreference(app, "CustomBaseUrl", "http://127.0.0.1:" + proxy.getPort());
    }

    protected void signIn() {
        Globals.savePreference(app, "UserId", "ann@example.com");
        Globals.savePreference(app, "NOT_REMIND_DEPRECATED_ANNOUNCE", true);
        Globals.savePreference(app, "U2F_NEW_FEATURE_SHOWN", true);
    }

    /** Stores a cloud account as the MFA SDK does when one registers (its store is package-private). */
    protected void storeCloudAccount(String user, String company) throws Exception {
        Globals.savePreference(app, app.getString(R.string.pref_key_enterprise_feature), true);
        Constructor<?> store = Class.forName("com.talrelio.mfasdk.MfaAccountDbHelper").getDeclaredConstructor(Context.class);
        store.setAccessible(true);
        Method save = store.getDeclaringClass().getDeclaredMethod("saveAccount", String.class, String.class,
                String.class, String.class, String.class, int.class);
        save.setAccessible(true);
        save.invoke(store.newInstance(app), user, "http://127.0.0.1:1", "Portal", company, "", 1);
    }

    /** The test itself passes the SDK's licence gate on the app's Mfa (the build has no licence code). */
    protected void passLicenceGate() throws Exception {
        Field license = Mfa.class.getDeclaredField("licenseError");
        license.setAccessible(true);
        license.setInt(((MainApplication) app).getMfa(), 0);
    }

    /** Idles the main looper until the condition holds (threads of the app answer meanwhile). */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(25)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // frames (layout, bindings) too
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    /** The next activity the app starts, waited for; its class must be the one given. */
    protected Intent started(Class<? extends Activity> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Every text the view tree shows, one per line. */
    protected static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
