// Stand-in for Play services' GoogleApiAvailability (the Play services host is absent under Robolectric):
// the location stand-ins in com.google.android.gms.location run on Android's LocationManager, so the
// services count as available where a LocationManager exists. ConnectionResult is the real one
// (play-services-basement).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS
                : ConnectionResult.SERVICE_MISSING;
    }
}
