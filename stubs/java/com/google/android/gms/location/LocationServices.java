/*
 * Stand-in for Google Play services' location API (play-services-location), which needs the
 * Play services app that Robolectric's device lacks. These classes keep the names and members
 * LocationUtils calls and answer from Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
