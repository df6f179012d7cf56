// Stand-in for Google Play services maps' Projection (the real maps library needs the Play services
// app on the device). A plain linear projection: the camera target is the centre of the view and
// one pixel is 360 / (256 * 2^zoom) degrees of latitude and of longitude.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final LatLng target;
    private final double degreesPerPixel;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.target = camera.target;
        this.degreesPerPixel = degreesPerPixel(camera.zoom);
        this.width = width;
        this.height = height;
    }

    static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - height / 2.0) * degreesPerPixel,
                target.longitude + (point.x - width / 2.0) * degreesPerPixel);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(width / 2.0 + (location.longitude - target.longitude) / degreesPerPixel),
                (int) Math.round(height / 2.0 - (location.latitude - target.latitude) / degreesPerPixel));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }
}
