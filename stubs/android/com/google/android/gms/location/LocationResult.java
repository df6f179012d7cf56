// Stand-in for Google Play services location's LocationResult (the real fused location provider
// needs the Play services app on the device): the fix of one update.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
