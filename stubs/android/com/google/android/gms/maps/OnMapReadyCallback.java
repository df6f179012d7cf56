// Stand-in for Google Play services maps' OnMapReadyCallback (the real maps library needs the Play
// services app on the device).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
