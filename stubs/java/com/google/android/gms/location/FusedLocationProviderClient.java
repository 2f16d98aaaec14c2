/*
 * Stand-in for Google Play services' fused location client (see LocationServices.java): location
 * updates come from Android's LocationManager (GPS, then network provider).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        Looper target = looper != null ? looper : Looper.getMainLooper();
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, request.getIntervalMillis(), 0f, listener, target);
            }
        }
        callback.onLocationAvailability(new LocationAvailability(locationManager.isLocationEnabled()));
        for (String provider : PROVIDERS) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                // Unlike Play services' client, which delivers results on the given looper, this
                // stub hands the first last-known fix found (GPS, then network) to the callback at
                // once, on the calling thread.
                listener.onLocationChanged(last);
                break;
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
