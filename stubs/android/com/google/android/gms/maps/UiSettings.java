// Stand-in for Google Play services maps' UiSettings (the real maps library needs the Play services
// app on the device). The stand-in MapView pans on drag while scroll gestures are enabled; it has
// no zoom gestures and no my-location button to show.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
