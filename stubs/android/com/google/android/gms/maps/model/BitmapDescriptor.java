// Stand-in for Google Play services maps' BitmapDescriptor (the real maps library needs the Play
// services app on the device): a marker image, here a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in only: the drawable the stand-in MapView draws. */
    public int getResourceId() {
        return resourceId;
    }
}
