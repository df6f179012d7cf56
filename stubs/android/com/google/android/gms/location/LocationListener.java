// Stand-in for Google Play services location's LocationListener (the real fused location provider
// needs the Play services app on the device).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
