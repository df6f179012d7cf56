// Stand-in for Google Play services maps' GoogleMap (the real maps library needs the Play services
// app on the device). Markers, polylines, circles, the camera and the listeners are kept in memory
// and drawn by the stand-in MapView; camera moves happen at once, without animation.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    /** Returning false lets the map show the info window and centre on the marker. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** getInfoWindow gives the whole window; when it is null, getInfoContents is asked. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    final Map<Polyline, PolylineOptions> polylines = new LinkedHashMap<>();
    final Map<Circle, CircleOptions> circles = new LinkedHashMap<>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    OnMapClickListener mapClickListener;
    OnMapLongClickListener mapLongClickListener;
    OnMarkerClickListener markerClickListener;
    OnInfoWindowClickListener infoWindowClickListener;
    InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        // Only the type is stored; the view switches its background colour and draws no imagery,
        // whereas the real map changes the tiles it shows.
        this.mapType = mapType;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        // A zoom passed to newLatLngZoom is used here without clamping, whereas the real map keeps
        // zoom within its minimum and maximum levels; a bounds update on a view with no size keeps
        // the zoom here, whereas the real map throws IllegalStateException.
        camera = update.move.apply(camera, view.getWidth(), view.getHeight());
        view.cameraMoved();
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once, unlike the real animateCamera, which moves the camera to its
        // new position over time.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** @throws SecurityException when enabling without a location permission */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled && !granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, m -> {
            markers.remove(m);
            view.markerRemoved(m);
        }, view::showInfoWindow);
        markers.put(marker, options);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, p -> {
            polylines.remove(p);
            view.invalidate();
        });
        polylines.put(polyline, options);
        view.invalidate();
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(c -> {
            circles.remove(c);
            view.invalidate();
        });
        circles.put(circle, options);
        view.invalidate();
        return circle;
    }

    /** Removes every marker, polyline and circle. */
    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        view.hideInfoWindow();
        view.invalidate();
    }
}
