// Stand-in for Play services location (the Play services host is absent under Robolectric), backed by
// Android's LocationManager: the last location is the newest last known fix of the GPS, network and fused
// providers; updates register a LocationListener on those providers and hand each fix to the callback
// as a LocationResult. Task and Tasks are the real ones (play-services-tasks).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String TAG = "FusedLocation";
    private static final List<String> ALL = Arrays.asList(
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER);
    private static final List<String> WITHOUT_GPS = Arrays.asList(
            LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER);

    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The providers of this device that serve the request: GPS only for high accuracy. */
    static List<String> providersFor(LocationManager manager, LocationRequest request) {
        List<String> providers = new ArrayList<>(
                request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? ALL : WITHOUT_GPS);
        providers.retainAll(manager.getAllProviders());
        return providers;
    }

    /** Succeeds with the newest last known fix (null when there is none); fails without permission. */
    public Task<Location> getLastLocation() {
        List<String> present = manager.getAllProviders();
        Location newest = null;
        try {
            for (String provider : ALL) {
                Location location = present.contains(provider) ? manager.getLastKnownLocation(provider) : null;
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(newest);
    }

    /**
     * Each fix reaches the callback on the given looper (the calling thread's when null). Without the
     * location permission nothing is registered.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location ->
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        Looper target = looper != null ? looper
                : Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        try {
            for (String provider : providersFor(manager, request)) {
                manager.requestLocationUpdates(provider, request.getFastestInterval(),
                        request.getSmallestDisplacement(), listener, target);
            }
            listeners.put(callback, listener);
        } catch (SecurityException e) {
            manager.removeUpdates(listener);
            Log.w(TAG, "no location permission, no updates: " + e.getMessage());
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
    }
}
