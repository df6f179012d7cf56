// Stand-in for Google Play services maps' MapView (the real maps library needs the Play services
// app on the device). It draws no tiles: a plain background with the circles, polylines and
// markers of its GoogleMap, placed by the linear Projection. A tap hits the marker under it or
// else clicks the map, a long press long-clicks the map, a drag pans while scroll gestures are
// enabled, and an info window is shown as a child view that forwards its clicks.
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapView extends FrameLayout {
    private static final double METRES_PER_DEGREE = 111320.0;
    private static final String STATE_LATITUDE = "MapView.latitude";
    private static final String STATE_LONGITUDE = "MapView.longitude";
    private static final String STATE_ZOOM = "MapView.zoom";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Map<Integer, Drawable> icons = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final int defaultMarkerSize;
    private GoogleMap map;
    private Marker infoWindowMarker;
    private View infoWindow;

    /** The app's layouts make the map views. */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new Gestures());
        defaultMarkerSize = Math.round(24 * context.getResources().getDisplayMetrics().density);
    }

    /** Makes the map, with the camera saved by onSaveInstanceState if there is one. */
    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            map.camera = new CameraPosition(new LatLng(savedInstanceState.getDouble(STATE_LATITUDE),
                    savedInstanceState.getDouble(STATE_LONGITUDE)), savedInstanceState.getFloat(STATE_ZOOM));
        }
        for (OnMapReadyCallback callback : pending) {
            getMapAsync(callback);
        }
        pending.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            outState.putDouble(STATE_LATITUDE, map.camera.target.latitude);
            outState.putDouble(STATE_LONGITUDE, map.camera.target.longitude);
            outState.putFloat(STATE_ZOOM, map.camera.zoom);
        }
    }

    // The other lifecycle calls have no work in the stand-in.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** Calls back on the main thread, once onCreate has made the map. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
        } else {
            mainHandler.post(() -> callback.onMapReady(map));
        }
    }

    void cameraMoved() {
        placeInfoWindow();
        invalidate();
    }

    void markerRemoved(Marker marker) {
        if (marker == infoWindowMarker) {
            hideInfoWindow();
        }
        invalidate();
    }

    void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View window = null;
        if (map.infoWindowAdapter != null) {
            window = map.infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // The contents view is used here as the whole window, with no frame around it,
                // unlike the real map, which puts the contents inside its default window frame.
                window = map.infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            if (marker.getTitle() == null && marker.getSnippet() == null) {
                return;
            }
            TextView text = new TextView(getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle()
                    : marker.getTitle() == null ? marker.getSnippet() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.WHITE);
            text.setPadding(defaultMarkerSize / 2, defaultMarkerSize / 2, defaultMarkerSize / 2, defaultMarkerSize / 2);
            window = text;
        }
        window.setOnClickListener(v -> {
            if (map.infoWindowClickListener != null) {
                map.infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindowMarker = marker;
        infoWindow = window;
        // The view is added here as a live child, so its own child views can take touches, unlike
        // the real map, which draws the info window as a static image and passes on only a click
        // on the whole window.
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    /** Above the marker's image, centred on it. */
    private void placeInfoWindow() {
        if (infoWindow == null) {
            return;
        }
        Rect marker = markerBounds(map.markers.get(infoWindowMarker), map.getProjection());
        infoWindow.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        infoWindow.setTranslationX(marker.centerX() - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(marker.top - infoWindow.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeInfoWindow();
    }

    private Drawable icon(MarkerOptions options) {
        if (options.getIcon() == null) {
            return null;
        }
        int id = options.getIcon().getResourceId();
        if (!icons.containsKey(id)) {
            Drawable drawable;
            try {
                drawable = getContext().getDrawable(id);
            } catch (Resources.NotFoundException e) {
                drawable = null;
            }
            icons.put(id, drawable);
        }
        return icons.get(id);
    }

    private Rect markerBounds(MarkerOptions options, Projection projection) {
        Point point = projection.toScreenLocation(options.getPosition());
        Drawable icon = icon(options);
        int width = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : defaultMarkerSize;
        int height = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : defaultMarkerSize;
        int left = Math.round(point.x - options.getAnchorU() * width);
        int top = Math.round(point.y - options.getAnchorV() * height);
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean normal = map == null || map.getMapType() == GoogleMap.MAP_TYPE_NORMAL;
        canvas.drawColor(normal ? Color.rgb(242, 239, 233) : Color.rgb(46, 59, 46));
        if (map == null) {
            return;
        }
        Projection projection = map.getProjection();
        double metresPerPixel = Projection.degreesPerPixel(map.camera.zoom) * METRES_PER_DEGREE;
        paint.setStyle(Paint.Style.STROKE);
        for (CircleOptions circle : map.circles.values()) {
            Point center = projection.toScreenLocation(circle.getCenter());
            paint.setColor(circle.getStrokeColor());
            paint.setStrokeWidth(circle.getStrokeWidth());
            canvas.drawCircle(center.x, center.y, (float) (circle.getRadius() / metresPerPixel), paint);
        }
        for (PolylineOptions line : map.polylines.values()) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Point previous = null;
            for (LatLng latLng : line.getPoints()) {
                Point point = projection.toScreenLocation(latLng);
                if (previous != null) {
                    canvas.drawLine(previous.x, previous.y, point.x, point.y, paint);
                }
                previous = point;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        for (MarkerOptions marker : map.markers.values()) {
            Rect bounds = markerBounds(marker, projection);
            Drawable icon = icon(marker);
            if (icon != null) {
                icon.setBounds(bounds);
                icon.draw(canvas);
            } else {
                // A marker without an icon is drawn here as a plain filled red dot, whereas the
                // real default marker is a pin image.
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void tap(int x, int y) {
        Projection projection = map.getProjection();
        Marker hit = null;
        for (Map.Entry<Marker, MarkerOptions> entry : map.markers.entrySet()) {
            if (markerBounds(entry.getValue(), projection).contains(x, y)) {
                hit = entry.getKey();   // the last one drawn is on top
            }
        }
        if (hit != null) {
            if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(hit)) {
                hit.showInfoWindow();
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(hit.getPosition(), map.camera.zoom));
            }
        } else {
            hideInfoWindow();
            if (map.mapClickListener != null) {
                map.mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
            }
        }
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return map != null;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            tap((int) e.getX(), (int) e.getY());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (map != null && map.mapLongClickListener != null) {
                map.mapLongClickListener.onMapLongClick(
                        map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!map.getUiSettings().isScrollGesturesEnabled()) {
                return false;
            }
            double degreesPerPixel = Projection.degreesPerPixel(map.camera.zoom);
            LatLng target = map.camera.target;
            map.camera = new CameraPosition(new LatLng(target.latitude - distanceY * degreesPerPixel,
                    target.longitude + distanceX * degreesPerPixel), map.camera.zoom);
            cameraMoved();
            return true;
        }
    }
}
