// Stand-in for Google Play services maps' Polyline (the real maps library needs the Play services
// app on the device). The stand-in GoogleMap makes it and is told of remove.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Polyline {
    private final List<LatLng> points;
    private final Consumer<Polyline> onRemove;

    public Polyline(PolylineOptions options, Consumer<Polyline> onRemove) {
        this.points = new ArrayList<>(options.getPoints());
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        onRemove.accept(this);
    }
}
