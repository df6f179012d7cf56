// Stand-in for Google Play services location's LocationServices (the real location library needs
// the Play services app on the device). Locations come from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = LocationServices::requestLocationUpdates;

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    /**
     * The client need not be connected, though the library throws when it is not; updates stop
     * only at the first fix after disconnect.
     */
    private static void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        Context context = client.getContext();
        android.location.LocationListener[] registered = new android.location.LocationListener[1];
        registered[0] = DeviceLocation.request(context, request, null, location -> {
            if (client.isConnected()) {
                listener.onLocationChanged(location);
            } else {
                DeviceLocation.remove(context, registered[0]);
            }
        });
    }
}
