// Stand-in for Google Play services maps' CameraUpdateFactory (the real maps library needs the Play
// services app on the device). Fitting bounds uses the stand-in's linear Projection.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height) -> new CameraPosition(latLng, zoom));
    }

    /** Fits the bounds into the map view, less padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height) -> fit(bounds, width, height, padding, current.zoom));
    }

    /** Fits the bounds into a width x height area, less padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, w, h) -> fit(bounds, width, height, padding, current.zoom));
    }

    /** The largest zoom that shows the bounds; with no room to fit them (no size yet) the zoom stays. */
    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float currentZoom) {
        int w = width - 2 * padding;
        int h = height - 2 * padding;
        float zoom = currentZoom;
        if (w > 0 && h > 0) {
            double degreesPerPixel = Math.max((bounds.northeast.longitude - bounds.southwest.longitude) / w,
                    (bounds.northeast.latitude - bounds.southwest.latitude) / h);
            zoom = degreesPerPixel <= 0 ? MAX_ZOOM
                    : (float) (Math.log(360.0 / (256.0 * degreesPerPixel)) / Math.log(2));
        }
        return new CameraPosition(bounds.getCenter(), Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }
}
