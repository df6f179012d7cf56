/*
 * Abstract fragment base that hosts a Google Maps MapView, forwards the fragment lifecycle to it
 * and gives subclasses asynchronous helpers to move the camera, draw markers, lines and circles,
 * and read the camera, bounds and projection. Readiness is tracked by the volatile mapReady flag,
 * which the getMapAsync setup callback sets last; getMap either asks the MapView directly or polls
 * on a background task until the flag is set and then returns to the UI thread. Search text, long
 * presses and info-window taps go through GeocoderDelegate: searches feed updateLocation, which
 * moves the camera, reverse-geocodes and hands the result to markAddress to replace the tracked
 * marker, while info-window taps send the looked-up address to PropertyQueryManager. onStart
 * registers a local broadcast receiver that onStop unregisters, so the two must stay paired.
 */
package com.alremex.common.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bolts.Task;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.SimpleCallback;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.AddressUtils;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.PropertyQueryManager;
import com.alremex.common.utils.mapping.GeocoderAdapter;
import com.alremex.common.utils.mapping.GeocoderDelegate;
import com.alremex.common.utils.services.PropertyInfoService;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for map taps, long presses, marker taps and info-window taps;
 * setUpMap registers this instance for each of them. onClick handles the search and map-type
 * buttons by view id.
 */
public abstract class MapFragment extends BaseFragment implements View.OnClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLongClickListener {
    /**
     * Minimum distance in meters (Location.distanceTo returns meters) that a new location must be
     * from prevLocation before updateLocation acts. For example, a point 15 m away is ignored and
     * one 25 m away moves the camera.
     */
    private static final float MIN_LOCATION_DIFF = 20f;
    /**
     * Zoom level that moveToDefault pairs with DEFAULT_LOCATION when the map first loads.
     */
    private static final int ZOOM_US = 2;

    /**
     * Zoom used by every moveCamera overload that is not given an explicit zoom.
     */
    static final float DEFAULT_ZOOM = 16f;
    /**
     * Multiplied by the radius in addCircle to turn a value in miles into the meters CircleOptions
     * expects. For example, 0.5 becomes 804.67 m.
     */
    static final float milesToMeters = 1609.34f;
    /**
     * Camera target the map opens on before any location is known.
     */
    static final LatLng DEFAULT_LOCATION = new LatLng(39.833333, -98.583333);

    // State
    Marker marker;
    /**
     * Last location accepted by updateLocation. It is used for the distance check and is replayed
     * with forceUpdate in onResume.
     */
    Location prevLocation;
    /**
     * Volatile because getMap's background polling thread reads it while the UI thread writes it.
     */
    private volatile boolean mapReady;
    /**
     * One-shot flag: when true, the next "drawer_closed" broadcast shows the marker instructions
     * toast and clears it.
     */
    boolean toast;
    boolean markerMoved;

    /**
     * Created in onCreateView's activity callback. onInfoWindowClick, search and the long-press
     * addMarker all rely on that callback having already run.
     */
    private GeocoderDelegate geo;
    private BroadcastReceiver messageReceiver;
    /**
     * When non-null, onMarkerClick hands marker taps to this callback instead of opening the info
     * window.
     */
    private GenericCallback<Marker> markerClickListener;
    /**
     * Created in onStart together with messageReceiver and used again in onStop to unregister it.
     */
    private LocalBroadcastManager broadcastManager;
    private MapView mapView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The inflated layout is kept across view recreations, so it is only inflated the first
        // time.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.map_view, parent, false);

        // Runs before the activity callback so that mapView is assigned before any later code
        // touches it.
        setUpMap(savedInstanceState);

        getMainActivity(activity -> {
            geo = new GeocoderDelegate(activity);
            AutoCompleteTextView autoCompView = rootView.findViewById(R.id.searchTxt);
            if (autoCompView != null) {
                // The adapter supplies autocomplete suggestions for searchTxt. setLines(2) gives
                // room for longer entries.
                GeocoderAdapter geocoderAdapter = new GeocoderAdapter(activity);
                autoCompView.setLines(2);
                autoCompView.setAdapter(geocoderAdapter);
            }

            // Use the dark search icon on light themes
            if (!Resource.getBoolean(activity, R.bool.theme_dark)) {
                ImageButton imageButton = rootView.findViewById(R.id.searchBtn);
                if (imageButton != null) {
                    imageButton.setImageResource(R.drawable.search_black);
                }
            }
        });

        return rootView;
    }

    /**
     * Initializes the map view.  Any exception thrown while setting up the map is caught and
     * reported so the rest of the fragment can keep working.
     */
    private void setUpMap(Bundle savedInstanceState) {
        mapView = rootView.findViewById(R.id.map);
        try {
            mapView.onCreate(savedInstanceState);
            // The map is configured once here: default camera, hybrid type and this fragment as
            // listener. mapReady is set last, so callers waiting in getMap only proceed once the
            // listeners are attached.
            mapView.getMapAsync(map -> {
                moveToDefault(map);
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                map.setOnMapClickListener(this);
                map.setOnInfoWindowClickListener(this);
                map.setOnMarkerClickListener(this);
                map.setOnMapLongClickListener(this);
                mapReady = true;
            });
        } catch (Exception e) {
            logger.severe("Error setting up map", e);
            DialogUtils.Companion.getInstance(getActivity()).reportSystemError(getActivity());
            // The flag is set even on failure so that getMap's polling loop ends instead of
            // sleeping forever.
            mapReady = true;
        }
    }

    /**
     * If the map is ready, the callback goes straight to getMapAsync. Otherwise a Bolts background
     * task checks mapReady every 500 ms, then posts getMapAsync to the UI thread. If the fragment
     * has been detached by then (getActivity() is null), the callback is dropped.
     */
    void getMap(final OnMapReadyCallback callback) {
        if (mapReady) {
            mapView.getMapAsync(callback);
        } else {
            // Set an async background task to wait for the map to be ready then interact with it on the UI thread
            Task.callInBackground(() -> {
                while (!mapReady) {
                    Thread.sleep(500);
                }
                FragmentActivity activity = getActivity();
                if (activity != null) activity.runOnUiThread(() -> mapView.getMapAsync(callback));
                return null;
            });
        }
    }

    void moveCamera(LatLng latLng) {
        moveCamera(latLng, DEFAULT_ZOOM);
    }

    void moveCamera(Location location) {
        moveCamera(getLatLng(location));
    }

    /**
     * Both shorter overloads end up here: Location to LatLng, then DEFAULT_ZOOM, then getMap, then
     * animateCamera.
     */
    void moveCamera(LatLng latLng, float zoom) {
        getMap(map -> moveCamera(latLng, zoom, map));
    }

    /**
     * Takes the map directly, so it can be used inside a map callback without waiting on getMap
     * again.
     */
    void moveCamera(LatLng latLng, float zoom, GoogleMap map) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    private void moveToDefault(GoogleMap map) {
        moveCamera(DEFAULT_LOCATION, ZOOM_US, map);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping the map collapses the map-type menu and shows its toggle button again.
        toggleMapTypeButtons(false);
    }

    /**
     * The menu layout and its toggle button are always shown one at a time. true shows the layout
     * and hides the button; false does the reverse.
     */
    private void toggleMapTypeButtons(boolean makeVisible) {
        View mapTypeLayout = rootView.findViewById(R.id.mapTypeLayout);
        View mapTypeMenuBtn = rootView.findViewById(R.id.mapTypeMenuBtn);

        mapTypeLayout.setVisibility(makeVisible ? View.VISIBLE : View.GONE);
        mapTypeMenuBtn.setVisibility(makeVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.done(marker);
        } else {
            marker.showInfoWindow();
        }

        return true;    // Consume the event
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {
        // Reverse-geocodes the tapped marker's position and passes the Address to displayProperty.
        // When offline, it shows a dialog and does no lookup.
        final FragmentActivity activity = getActivity();
        final LatLng latLng = marker.getPosition();
        final DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
        AppUtils appUtils = AppUtils.Companion.getInstance(activity);

        if (appUtils.isOnline(activity)) {
            geo.getFromLocation(activity, latLng.latitude, latLng.longitude, this::displayProperty, (exception) -> {
                logger.severe("Error geocoding", exception);
                dialogUtils.showDialog("An error occurred while looking up the address", activity);
            });
        } else {
            dialogUtils.showDialog("Unable to look up address, please check internet connection", activity);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id, and ids not listed are ignored. Each map-type button sets the
        // type and then collapses the menu from inside the map callback.
        getMainActivity(activity -> {
            int id = view.getId();
            if (id == R.id.searchBtn) {
                search();
            } else if (id == R.id.mapTypeMenuBtn) {
                toggleMapTypeButtons(true);
            } else if (id == R.id.mapTypeStdBtn) {
                mapView.getMapAsync(map -> {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    toggleMapTypeButtons(false);
                });
            } else if (id == R.id.mapTypeSatBtn) {
                mapView.getMapAsync(map -> {
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    toggleMapTypeButtons(false);
                });
            } else if (id == R.id.mapTypeHybridBtn) {
                mapView.getMapAsync(map -> {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    toggleMapTypeButtons(false);
                });
            }
        });
    }

    /**
     * Does nothing when the search box is empty. Otherwise it hides the keyboard, shows progress
     * and forward-geocodes the text. A null address shows a no-results dialog; a match is wrapped
     * in a Location and passed to updateLocation without forcing, so a result within 20 m of
     * prevLocation does not move the map.
     */
    void search() {
        getMainActivity(
                activity -> {
                    AppUtils.Companion.getInstance(activity).logCurrentMethod(new Object(){});

                    final InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    final TextView textView = rootView.findViewById(R.id.searchTxt);
                    String search = textView.getText().toString();

                    if (search.length() == 0) {
                        return;
                    }

                    final DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
                    if (AppUtils.Companion.getInstance(activity).isOnline(activity)) {
                        activity.showProgress(R.string.searching);

                        inputManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);

                        geo.getFromLocationName(search, activity,
                                address -> {
                                    DialogUtils.Companion.getInstance(activity).hideProgress();
                                    if (address == null) {
                                        dialogUtils.showDialog(getString(R.string.error_no_search_results, search), activity);
                                    } else {
                                        // Only latitude and longitude are copied, which is all
                                        // updateLocation and getLatLng read.
                                        Location location = new Location("");
                                        location.setLatitude(address.getLatitude());
                                        location.setLongitude(address.getLongitude());

                                        updateLocation(location, null, false);
                                    }
                                },
                                (exception) -> {
                                    logger.severe("Error geocoding", exception);
                                    dialogUtils.showDialog("An error occurred performing the search", activity);
                                });
                    } else {
                        dialogUtils.showDialog(getString(R.string.error_search_internet), activity);
                    }
                });
    }

    /**
     * Queries for the property based on the address and redirects to the display activity appropriately
     * @param address the address to look up
     */
    private void displayProperty(Address address) {
        // A null address only shows a toast, and only if the fragment is still attached.
        if (address == null) {
            FragmentActivity current = getActivity();
            if (current != null) Toast.makeText(current, R.string.error_no_address_here, Toast.LENGTH_SHORT).show();
            return;
        }
        // Keeps the first address line up to its first comma. For example, "12 Oak St,
        // Springfield" becomes "12 Oak St" before the query is sent.
        String line = address.getAddressLine(0);
        if (line != null && line.contains(",")) {
            address.setAddressLine(0, line.split(",")[0]);
        }
        // The cast assumes the fragment is hosted by MainActivity.
        final MainActivity activity = (MainActivity) getActivity();

        if (AppUtils.Companion.getInstance(activity).isOnline(activity)) {
            PropertyQueryManager qm = new PropertyQueryManager(activity);
            qm.queryWebService(address, PropertyInfoService.EAddressType.ZIP);
        } else {
            DialogUtils.Companion.getInstance(activity).showDialog(R.string.error_network, activity);
        }
    }

    /**
     * Float.MAX_VALUE always exceeds MIN_LOCATION_DIFF, so a forced update, or the first update
     * with no prevLocation, always proceeds. For example, with forceUpdate false and a point 12 m
     * from prevLocation, nothing happens and prevLocation is left unchanged.
     */
    private void updateLocation(final Location location, Address address, boolean forceUpdate) {
        if (location != null) {
            float distance = Float.MAX_VALUE;
            if (!forceUpdate && prevLocation != null) {
                distance = location.distanceTo(prevLocation);
            }
            if (distance > MIN_LOCATION_DIFF) {
                getMainActivity(
                        activity -> {
                            // prevLocation is only updated once the activity callback runs, so the
                            // distance check compares against the last location that was actually
                            // processed.
                            prevLocation = location;
                            mapView.getMapAsync(
                                    map -> {
                                        logger.info("updateLocation Moving camera");
                                        moveCamera(getLatLng(location));
                                        // With no address supplied, the location is
                                        // reverse-geocoded and the result goes to markAddress. A
                                        // supplied address is marked directly without a lookup.
                                        if (address == null) {
                                            GeocoderDelegate geocodeDelegate = new GeocoderDelegate(activity);
                                            logger.info("updateLocation Reverse geocoding");
                                            geocodeDelegate.getFromLocation(activity, location.getLatitude(), location.getLongitude(),
                                                    (Address result) -> markAddress(result, location),
                                                    (exception) -> {
                                                        logger.severe("Error geocoding", exception);
                                                        FragmentActivity currentActivity = getActivity();        // Looked up again at the time of the error
                                                        DialogUtils.Companion.getInstance(currentActivity).showDialog("An error occurred while determining your location", activity);
                                                    });
                                        } else {
                                            markAddress(address, location);
                                        }
                                    });

                            // Hide any progress dialog that may still be showing
                            activity.hideProgress();
                        });
            }
        }
    }

    /**
     * Both overloads just wrap the position in a MarkerBuilder for the shared implementation
     * below.
     */
    void markAddress(Address address, Location location) {
        markAddress(address, new MarkerBuilder(location));
    }

    private void markAddress(Address address, LatLng latLng) {
        markAddress(address, new MarkerBuilder(latLng));
    }

    /**
     * A null address shows a toast and hides progress. Otherwise the marker title comes from
     * resources and the snippet from formatAddress.
     */
    private void markAddress(final Address address, final MarkerBuilder markerBuilder) {
        logger.info("markAddress Got result " + address);
        getMainActivity(activity -> {
            if (address == null) {
                if (activity == null) return;
                Toast.makeText(activity, R.string.error_no_address_here, Toast.LENGTH_SHORT).show();
                activity.hideProgress();
            } else {
                try {
                    // The try only covers the resource lookup and formatting done right away. The
                    // map callback runs later, outside it.
                    final String title = getResources().getString(R.string.map_marker_title);
                    final String addText = formatAddress(address);
                    mapView.getMapAsync(map -> {
                        // Using a single marker to keep things simple for now
                        // Remove the marker if we are already displaying it
                        if (marker != null) {
                            // Removing the old marker first means this path only ever shows one
                            // address marker. addMarker then reassigns the marker field.
                            marker.remove();
                        }
                        addMarker(markerBuilder.title(title).snippet(addText), null);

                        activity.hideProgress();
                    });
                } catch (Exception e) {
                    logger.severe("Error marking address", e);
                    activity.hideProgress();
                }
            }
        });
    }

    /**
     * Waits for the map through getMap and then delegates to the overload that takes the map.
     */
    void addMarker(MarkerBuilder markerBuilder, GenericCallback<Marker> callback) {
        getMap((map) -> addMarker(markerBuilder, map, callback));
    }

    void addMarker(MarkerBuilder markerBuilder, GoogleMap map, GenericCallback<Marker> callback) {
        logger.info("Adding marker at " + markerBuilder.latLng);

        // Only options the builder actually set are applied: anchorDistance above 0 (used for both
        // anchor axes), markerResource above 0, and non-null title and snippet. Everything else
        // keeps the Maps defaults.
        MarkerOptions markerOptions = new MarkerOptions().position(markerBuilder.latLng);
        if (markerBuilder.anchorDistance > 0) {
            markerOptions.anchor(markerBuilder.anchorDistance, markerBuilder.anchorDistance);
        }
        if (markerBuilder.markerResource > 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerBuilder.markerResource));
        }
        if (markerBuilder.title != null) {
            markerOptions.title(markerBuilder.title);
        }
        if (markerBuilder.snippet != null) {
            markerOptions.snippet(markerBuilder.snippet);
        }

        // Every marker added here becomes the tracked marker, which addCircle centers on and
        // markAddress removes.
        marker = map.addMarker(markerOptions);
        if (markerBuilder.select) {
            marker.showInfoWindow();
        }

        if (callback != null) {
            callback.done(marker);
        }
    }

    /**
     * Draws a two-point, 5-pixel-wide polyline. The callback is called unconditionally, so it must
     * be non-null.
     */
    void addLine(LatLng p1, LatLng p2, int color, GenericCallback<Polyline> callback) {
        getMap(map -> {
            Polyline line = map.addPolyline(new PolylineOptions()
                    .add(p1, p2)
                    .width(5)
                    .color(color));
            callback.done(line);
        });
    }

    /**
     * Centers on the current marker field, so a marker must have been added first. The radius is
     * in miles; for example, 2 becomes 3218.68 m. The callback must be non-null.
     */
    void addCircle(float radius, int color, GenericCallback<Circle> callback) {
        getMap(map -> {
            logger.info("Adding circle at " + marker.getPosition());
            Circle circle = map.addCircle(new CircleOptions()
                    .center(marker.getPosition())
                    .radius(milesToMeters * radius)
                    .strokeColor(color)
                    .strokeWidth(20)
                    .zIndex(1));
            callback.done(circle);
        });
    }

    /**
     * Formats the address to be displayed on the map.  The tag "USA" is removed but besides that
     * string is left as-is.
     *
     * @param address the address to format
     * @return address formatted for the map
     */
    String formatAddress(Address address) {
        if (address == null) return "";

        int len = address.getMaxAddressLineIndex();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i <= len; i ++) {
            String line = address.getAddressLine(i);
            if (line.equals("USA")) {
                break;
            }
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(line);
        }
        return builder.toString();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The MapView is started inside the activity callback. A fresh receiver is created on each
        // start and registered for local "drawer_closed" broadcasts.
        getMainActivity(activity -> {
            try {
                mapView.onStart();
            } catch (Exception e) {
                logger.severe("Error starting map", e);
                DialogUtils.Companion.getInstance(activity).showDialog("An error occurred.  If map functionality is not working please close and restart the app.", activity);
            }
            broadcastManager = LocalBroadcastManager.getInstance(activity);
            messageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (toast) {
                        // Shows the instructions at most once per time the flag is set, because
                        // the flag is cleared right after.
                        Toast.makeText(activity, getResources().getString(R.string.map_marker_instructions), Toast.LENGTH_SHORT).show();
                        toast = false;
                    }
                }
            };
            broadcastManager.registerReceiver(messageReceiver, new IntentFilter("drawer_closed"));
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mapView.onResume();
        } catch (Exception e) {
            logger.severe("Error resuming map", e);
            FragmentActivity activity = getActivity();
            DialogUtils.Companion.getInstance(activity).showDialog("An error occurred.  If map functionality is not working please close and restart the app.", activity);
        }

        // The current location that was pulled when entering the activity has priority.
        if (prevLocation != null) {
            logger.info("Found current location onResume");
            // The forced replay moves the camera back and re-marks the address even if the
            // location has not changed since the last update.
            updateLocation(prevLocation, null, true);
        } else {
            logger.info("No current location");
        }
    }

    @Override
    public void onPause() {
        try {
            // The pause, stop, low-memory and destroy hooks each forward to the MapView inside a
            // try, so a map failure cannot stop the fragment's own super call from running.
            mapView.onPause();
        } catch (Exception e) {
            logger.severe("Error pausing map", e);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            mapView.onStop();
        } catch (Exception e) {
            logger.severe("Error stopping map", e);
        }
        // Unregisters the receiver that onStart's activity callback registered, which requires
        // that callback to have already run.
        broadcastManager.unregisterReceiver(messageReceiver);
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        try {
            mapView.onLowMemory();
        } catch (Exception e) { /* Eat it */ }
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        try {
            // The MapView is destroyed together with the fragment view that contains it.
            mapView.onDestroy();
        } catch (Exception e) {
            logger.severe("Error destroying map", e);
        }

        super.onDestroyView();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // markerMoved runs right away, before the asynchronous reverse geocoding has placed the
        // marker.
        addMarker(latLng, getActivity());
        markerMoved();
    }

    /**
     * Reverse-geocodes the pressed point. A null result or an error falls back to a plain marker
     * with no title or snippet; a success goes through markAddress, which replaces the tracked
     * marker.
     */
    private void addMarker(LatLng latLng, Context context) {
        geo.getFromLocation(context, latLng.latitude, latLng.longitude,
                result -> {
                    // Fall back to a plain marker when the geocoder gives no result
                    if (result == null) {
                        addMarker(new MarkerBuilder(latLng), null);
                        logger.severe("No result from geocoder");
                    } else {
                        AddressUtils.Companion.getInstance().formatAddress(result);
                        markAddress(result, latLng);
                    }
                },
                exception -> {
                    logger.severe("Error geocoding", exception);
                    addMarker(new MarkerBuilder(latLng), null);
                });
    }

    /**
     * Place holder for detecting when the marker has been moved on the map.
     */
    void markerMoved() {}

    /**
     * Passing null restores the default behavior of opening the marker's info window on tap.
     */
    void setMarkerClickListener(GenericCallback<Marker> markerClickListener) {
        this.markerClickListener = markerClickListener;
    }

    /**
     * This and the getters below go through getMap, so they wait for map readiness and deliver
     * their result on the UI thread.
     */
    void getCamera(final GenericCallback<CameraPosition> callback) {
        getMap(map -> callback.done(map.getCameraPosition()));
    }

    void clearMap() {
        clearMap(null);
    }

    /**
     * Removes everything drawn on the map. The callback is optional and runs after the clear.
     */
    void clearMap(final SimpleCallback callback) {
        getMap(map -> {
            map.clear();
            if (callback != null) {
                callback.done();
            }
        });
    }

    void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
        getMap(map -> map.setInfoWindowAdapter(adapter));
    }

    /**
     * Skips getMap because an existing marker means the map is already available.
     */
    void showInfoWindow(Marker marker) {
        marker.showInfoWindow();
    }

    void getUiSettings(final GenericCallback<UiSettings> callback) {
        getMap(map -> callback.done(map.getUiSettings()));
    }

    void getBounds(final GenericCallback<LatLngBounds> callback) {
        getMap(map -> {
            // Returns the bounds of the area currently visible on screen.
            LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

            callback.done(bounds);
        });
    }

    /**
     * Float screen coordinates are truncated to whole pixels by the int cast, so (10.7, 3.2)
     * becomes (10, 3). The output list keeps the input order and size.
     */
    void getLatLngFromScreenPoints(final List<PointF> points, final GenericCallback<List<LatLng>> callback) {
        getMap(map -> {
            List<LatLng> latLngs = new ArrayList<>();

            Projection projection = map.getProjection();
            for (PointF point : points) {
                LatLng latLng = projection.fromScreenLocation(new Point((int)point.x, (int)point.y));
                latLngs.add(latLng);
            }
            callback.done(latLngs);
        });
    }

    private LatLng getLatLng(Location loc) {
        return new LatLng(loc.getLatitude(), loc.getLongitude());
    }

    /**
     * Fluent builder read by addMarker. The default values of zero, null and false mean "not set",
     * and latLng is fixed when the builder is constructed.
     */
    class MarkerBuilder {
        private final LatLng latLng;
        /**
         * Applied to both the horizontal and vertical anchor. A value of 0 leaves the default
         * anchor.
         */
        private float anchorDistance;
        /**
         * A value of 0 keeps the default marker icon.
         */
        private int markerResource;
        private String snippet;
        private String title;
        /**
         * When true, addMarker opens the new marker's info window right after adding it.
         */
        private boolean select;

        MarkerBuilder(LatLng latLng) {
            this.latLng = latLng;
        }

        MarkerBuilder(Location location) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
        }

        MarkerBuilder anchorDistance(float x) {
            this.anchorDistance = x;
            return this;
        }

        MarkerBuilder markerResource(int res) {
            this.markerResource = res;
            return this;
        }

        MarkerBuilder snippet(String snippet) {
            this.snippet = snippet;
            return this;
        }

        MarkerBuilder title(String title) {
            this.title = title;
            return this;
        }

        public MarkerBuilder select(boolean select) {
            this.select = select;
            return this;
        }
    }

}
