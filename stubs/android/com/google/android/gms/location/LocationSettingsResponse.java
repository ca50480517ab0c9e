// Stand-in for Play services location (the Play services host is absent under Robolectric): the answer of
// a successful settings check (the callers read nothing from it).
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
