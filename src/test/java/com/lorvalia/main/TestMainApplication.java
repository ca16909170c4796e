package com.lorvalia.main;

import android.provider.Settings;

import java.security.SecureRandom;

/**
 * Robolectric starts this in place of MainApplication (it looks for Test + the application's class
 * name). It gives the emulated phone what every real one has before an app starts, an ANDROID_ID
 * (64 random bits in hex, fixed per install), then starts the app as it is. Each test's app is a
 * new process on a phone, so the database singletons of an earlier test's app are dropped first.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        try {
            DbTestSupport.forget();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID,
                    String.format("%016x", new SecureRandom().nextLong()));
        }
        super.onCreate();
    }
}
