package com.dalvatix.khabriya;

import android.location.Address;
import android.location.Geocoder;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder: what it finds for any fix. Robolectric's keeps its answer per instance,
 * and the app makes its own, so every Geocoder answers what the test set here.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
  static volatile List<Address> found = Collections.emptyList();

  @Implementation
  protected static boolean isPresent() {
    return true;
  }

  @Implementation
  protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
    return found;
  }
}
