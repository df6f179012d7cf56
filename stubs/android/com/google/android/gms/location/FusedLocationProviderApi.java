// Stand-in for Google Play services location's FusedLocationProviderApi (the real one needs the
// Play services app on the device).
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /** Updates go to listener on the main thread until the client disconnects. */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
