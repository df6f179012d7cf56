// Stand-in for Google Play services location's FusedLocationProviderClient (the real one needs the
// Play services app on the device): the device's location from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final Context context;
    private final Map<LocationCallback, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The newest fix the device has; the result is null when it has none. */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(DeviceLocation.last(context));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        listeners.put(callback, DeviceLocation.request(context, request, looper,
                location -> callback.onLocationResult(new LocationResult(location))));
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            DeviceLocation.remove(context, listener);
        }
        return Tasks.forResult(null);
    }
}
