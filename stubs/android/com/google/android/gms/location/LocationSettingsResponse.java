// Stand-in for Google Play services location's LocationSettingsResponse (the real location library
// needs the Play services app on the device): the answer that the settings are satisfied.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
