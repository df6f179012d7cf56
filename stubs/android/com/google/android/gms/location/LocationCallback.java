// Stand-in for Google Play services location's LocationCallback (the real fused location provider
// needs the Play services app on the device).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
