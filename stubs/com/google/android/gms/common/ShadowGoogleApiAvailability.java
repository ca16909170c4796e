package com.google.android.gms.common;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/*
 * Stand-in for Google Play services being installed on the phone: a Robolectric shadow (registered
 * in src/test/resources/robolectric.properties) of GoogleApiAvailability, whose availability checks,
 * those of the app and of the Play services libraries, answer SUCCESS. Google's own screens and
 * servers are not rebuilt: a run hands back what Google's sign-in screen would return as that
 * screen's activity result.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
