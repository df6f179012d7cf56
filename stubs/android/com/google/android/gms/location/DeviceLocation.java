// Part of the stand-in for Google Play services location (the real fused location provider needs
// the Play services app on the device): the device's location from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.function.Consumer;

final class DeviceLocation {
    private DeviceLocation() {
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix of the enabled providers, or null when there is none. */
    static Location last(Context context) {
        LocationManager manager = manager(context);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Sends each fix of the enabled providers (the passive one aside) to sink on looper's thread,
     * or on the main thread when looper is null, at the request's interval.
     */
    static LocationListener request(Context context, LocationRequest request, Looper looper, Consumer<Location> sink) {
        LocationManager manager = manager(context);
        LocationListener listener = sink::accept;
        for (String provider : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                        looper != null ? looper : Looper.getMainLooper());
            }
        }
        return listener;
    }

    static void remove(Context context, LocationListener listener) {
        manager(context).removeUpdates(listener);
    }
}
