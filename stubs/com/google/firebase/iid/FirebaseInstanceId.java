package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid), whose token comes from Google's
 * servers. It issues this installation's push token itself: random, made once and kept in the
 * app's preferences. The build leaves the library's own class out (build/android-resources.sh).
 */
public class FirebaseInstanceId {

    private static final String PREFS = "FirebaseInstanceIdStandIn";
    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(ActivityThread.currentApplication());
    }

    public String getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            byte[] random = new byte[96];
            new SecureRandom().nextBytes(random);
            token = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
