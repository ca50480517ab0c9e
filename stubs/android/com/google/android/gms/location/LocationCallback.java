// Stand-in for Play services location (the Play services host is absent under Robolectric): receives the
// fixes FusedLocationProviderClient gets from LocationManager. Overriding is optional.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
