// Stand-in for Google Play services maps' Marker (the real maps library needs the Play services app
// on the device). The stand-in GoogleMap makes it and is told of remove and showInfoWindow.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Consumer<Marker> onRemove;
    private final Consumer<Marker> onShowInfoWindow;

    public Marker(MarkerOptions options, Consumer<Marker> onRemove, Consumer<Marker> onShowInfoWindow) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.onRemove = onRemove;
        this.onShowInfoWindow = onShowInfoWindow;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        onShowInfoWindow.accept(this);
    }

    public void remove() {
        onRemove.accept(this);
    }
}
