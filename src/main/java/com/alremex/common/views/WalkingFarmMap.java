/*
 * Shows a farm report's properties as map markers and lets the user walk them in a chosen order.
 * Once the report and its helper load, markers are built on a background task for every property
 * with coordinates, or for one property when an index argument is given, coloured by lead status
 * or owner occupancy and badged when the property has an alert. In order mode the user draws a
 * line over the map; the drawn points become coordinates, and the task picks the nearest visible
 * marker to each point and reorders the report's properties in that sequence before saving the
 * cloud copy. Marker positions and their property indexes are kept in two parallel lists, so a
 * tapped marker can be traced back to its property.
 */
package com.alremex.common.views;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.parse.SaveCallback;
import com.alremex.common.R;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.models.CloudFarmReport;
import com.alremex.common.models.FarmReport;
import com.alremex.common.models.LeadStatus;
import com.alremex.common.utils.AddressUtils;
import com.alremex.common.utils.AsyncUtils;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.FarmReportHelper;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.mapping.DrawView;
import com.alremex.common.utils.services.ParseDotComService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.parceler.Parcels;

public class WalkingFarmMap extends MapFragment {
    /**
     * Positions of the markers now on the map, in the order they were added; entry n pairs with
     * entry n of markerIndexes.
     */
    final List<LatLng> markers = new ArrayList<>();
    /**
     * The property index of each entry of markers: properties without coordinates get no marker,
     * so a marker's list position is not its property's.
     */
    final List<Integer> markerIndexes = new ArrayList<>();
    /**
     * Largest distance in metres, as measured by Location.distanceBetween, at which a marker
     * counts as near a drawn point.
     */
    private static final float MAX_DISTANCE = 50.0f;
    /**
     * True while touches draw on the overlay rather than move the map.
     */
    private boolean drawMode = true;
    private DrawView glass;
    private Button occupiedMode;
    private Button leadMode;
    private MARKER_MODE markerMode;
    private FarmReport report;
    FarmReportHelper helper;
    private static final String LOG_TAG = "WalkingFarmMap";
    private CountDownLatch alertCountDown;
    /**
     * Set when the fragment shows a single property, taken from the "index" argument; null when
     * every property is shown.
     */
    Integer index;
    private boolean alerts;
    /**
     * Property numbers (A000_PropertyNumber values) that have alerts; filled before markers are
     * built, so badges can be chosen.
     */
    private Set<Integer> propsWithAlerts;

    private enum MAP_MODE { Normal, Order }
    private enum MARKER_MODE {
        Owner("owner"), Lead("lead");
        final String event;

        MARKER_MODE(String event) {
            this.event = event;
        }
    }

    public WalkingFarmMap() {
        // Counts down once, when the alert lookup succeeds or fails, or at once when alerts are
        // off; marker building waits on it.
        alertCountDown = new CountDownLatch(1);
        propsWithAlerts = new HashSet<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set before the superclass runs, as the superclass and the listeners below
        // use it.
        rootView = inflater.inflate(R.layout.walking_farm_map, container, false);
        markerMoved = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // A resource flag decides whether alerts are looked up and badged at all.
        alerts = getResources().getBoolean(R.bool.farm_alerts);

        rootView.findViewById(R.id.drawOrderButtonLayout).setVisibility(View.VISIBLE);
        occupiedMode = rootView.findViewById(R.id.ownerOccupiedBtn);
        leadMode = rootView.findViewById(R.id.leadStatusBtn);

        // The mode buttons are looked up first, since setMarkerMode, reached from the listeners
        // and from onResume, restyles them.
        setClickListeners(rootView);

        Bundle args = getArguments();

        getMainActivity(activity -> {
            try {
                // The report is loaded by the "reportId" argument; a bad id raises
                // IllegalArgumentException, which ends setup after the error dialog.
                report = FarmReport.get(getArguments().getLong("reportId"));
            } catch (IllegalArgumentException ex) {
                logger.severe("Error reading farm report", ex);
                DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                return;
            }

            FarmReportHelper.Companion.getInstance(report, activity, helper -> {
                this.helper = helper;
                final List<JsonObject> propertyListJson = report.getPropertyListJson();
                final CloudFarmReport cloudFarm = this.helper.getCloudFarm();

                // Every branch ends with one countDown, so displayMarkers never waits on alerts
                // that were never requested.
                if (alerts) {
                    cloudFarm.hasAlerts(activity,
                            propsWithAlerts -> {
                                this.propsWithAlerts = propsWithAlerts;
                                alertCountDown.countDown();
                            },
                            e -> {
                                logger.severe("Error checking alerts", e);
                                alertCountDown.countDown();
                            });
                } else {
                    alertCountDown.countDown();
                }

                final View btn = rootView.findViewById(R.id.orderBtn);
                // An "index" argument switches to single-property mode, where reordering makes no
                // sense, so the order button is hidden.
                if (args.containsKey("index")) {
                    index = args.getInt("index");
                    btn.setVisibility(View.GONE);
                } else {
                    index = null;
                    btn.setVisibility(View.VISIBLE);
                }

                setMapMode(MAP_MODE.Normal);
                setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(Marker marker) {
                        View v  = activity.getLayoutInflater().inflate(R.layout.walking_farm_map_info, null);
                        // The marker's position is mapped back to its property index; -1 means no
                        // stored marker matched.
                        int index = propertyIndex(marker.getPosition());
                        // The bounds check guards both -1 and an index past the list, which can
                        // happen if the list changed after markers were placed.
                        if (index < propertyListJson.size() && index >= 0) {
                            final JsonObject property = propertyListJson.get(index);
                            TextView title = v.findViewById(R.id.title);
                            if (WalkingFarmMap.this.index == null) {
                                // Shows the position among all properties, counting from one:
                                // index 4 of a 20-item list reads as 5 of 20.
                                String t = getString(R.string.property_n_of_m, index + 1, propertyListJson.size());
                                title.setText(t);
                            } else {
                                title.setVisibility(View.GONE);
                            }

                            TextView address = v.findViewById(R.id.addressText);
                            address.setText(formatAddress(FarmReportHelper.Companion.getAddress(property)));

                            TextView status = v.findViewById(R.id.statusText);
                            LeadStatus leadType = helper.getStatus(property, activity);
                            status.setText(leadType.getDescription(activity));
                            status.setTextColor(leadType.getColor(activity));

                            ImageView ownerIcon = v.findViewById(R.id.ownerIcon);
                            ownerIcon.setImageResource(getOwnerOccupiedImg(property));
                        } else {
                            logger.severe("Tried to access property number " + index +
                                    " when list has " + propertyListJson.size() + " elements.",
                                    new IllegalStateException().fillInStackTrace());
                            DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                        }
                        // The inflated view is returned even after an error, so the window shows
                        // blank fields rather than nothing.
                        return v;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        // Returning null here leaves getInfoWindow's custom view in charge of the
                        // whole window.
                        return null;
                    }
                });
            }, e -> logger.severe("Error in walking farm map", e));
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        final FragmentActivity activity = getActivity();
        Settings settings = new Settings(activity);
        String type = settings.getWalkingFarmMarkerType();
        // A marker type saved earlier wins; it is stored by enum name, so valueOf turns it back
        // into the mode.
        if (type != null) {
            setMarkerMode(MARKER_MODE.valueOf(type), activity);
        } else if (markerMode == null) {
            setMarkerMode(MARKER_MODE.Lead, activity);
        } else {
            displayMarkers();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        int i = propertyIndex(marker.getPosition());
        // The detail screen receives the index from propertyIndex, so it opens the property the
        // marker stands for, not the marker's list slot.
        showDetail(i);
    }

    private void setMapMode(MAP_MODE mode) {
        final View orderBtn = rootView.findViewById(R.id.orderBtn);
        final View doneBtn = rootView.findViewById(R.id.doneBtn);
        final Button drawBtn = rootView.findViewById(R.id.drawBtn);
        final View clearBtn = rootView.findViewById(R.id.clearBtn);
        boolean normal = mode.equals(MAP_MODE.Normal);
        // Normal mode restores marker taps and all gestures and hides the drawing overlay; order
        // mode starts in draw mode.
        if (normal) { // normal
            setMarkerClickListener(this::showInfoWindow);
            if (glass != null) {
                glass.setVisibility(View.GONE);
            }
            getUiSettings(uiSettings -> {
                uiSettings.setAllGesturesEnabled(true);
            });
        } else { // order
            setDrawMode(drawBtn, true);
        }
        // Done, draw and clear show only in order mode, and the order button only in normal mode.
        doneBtn.setVisibility(normal ? View.GONE : View.VISIBLE);
        drawBtn.setVisibility(normal ? View.GONE : View.VISIBLE);
        clearBtn.setVisibility(normal ? View.GONE : View.VISIBLE);
        orderBtn.setVisibility(normal ? View.VISIBLE : View.GONE);
    }

    private void setDrawMode(Button drawBtn, boolean drawMode) {
        this.drawMode = drawMode;
        // The button names the mode it will switch to: in draw mode it offers to move the map.
        drawBtn.setText(this.drawMode ? R.string.move_map : R.string.draw);

        getUiSettings(uiSettings -> {
            // Scroll and zoom are turned off while drawing so the finger draws the line instead of
            // panning the map.
            uiSettings.setScrollGesturesEnabled(!this.drawMode);
            uiSettings.setZoomGesturesEnabled(!this.drawMode);

            if (WalkingFarmMap.this.drawMode) {
                // The overlay is created once, sized to fill the map container, and then only
                // shown or hidden on later toggles.
                if (glass == null) {
                    glass = new DrawView(WalkingFarmMap.this.getActivity());
                    // Each finished line is handed to lineFinished as screen points.
                    glass.setCallback(points -> WalkingFarmMap.this.lineFinished(points));
                    ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    glass.setLayoutParams(lp);
                    ((ViewGroup) rootView.findViewById(R.id.mapContainer)).addView(glass);
                } else {
                    glass.setVisibility(View.VISIBLE);
                }
            } else {
                if (glass != null) {
                    glass.setVisibility(View.GONE);
                }
            }
        });
    }

    private void clearLine() {
        if (glass != null) {
            glass.clear();
        }
    }

    private void lineFinished(List<PointF> points) {
        getMainActivity(activity -> {
            SortTask task = new SortTask(this);
            // Screen points are converted to map coordinates first, and the sort task runs with
            // them in drawn order.
            getLatLngFromScreenPoints(points, latLngs -> {
                task.execute(latLngs.toArray(new LatLng[points.size()]));
            });
        });
    }

    private void showDetail(int i) {
        getMainActivity(activity -> {
            // Progress is shown before the detail fragment is built and hidden once it has
            // replaced this one.
            activity.showProgress();
            showDetail(i, activity, helper.getCloudFarm());
        });
    }

    private void showDetail(int i, MainActivity activity, CloudFarmReport cloudFarm) {
        Bundle b = new Bundle();
        b.putLong("reportId", report.getId());
        // The cloud farm goes along wrapped with Parceler, so the detail screen receives it
        // through the Bundle.
        b.putParcelable("cloudReport", Parcels.wrap(cloudFarm));
        b.putInt("index", i);
        final Fragment frag = new WalkingFarmDetail();
        frag.setArguments(b);
        activity.replaceFragment(frag);
        activity.hideProgress();
    }

    private void displayMarkers() {
        FragmentActivity a = getActivity();
        // Progress stays up until finishMarkers has placed every marker.
        DialogUtils.Companion.getInstance(a).showProgress(a);

        AsyncUtils.await(alertCountDown, () -> {
            // After alerts are known, the map is cleared and then markers are rebuilt in the
            // background; this order stops old and new markers mixing.
            clearMap(() -> new MarkerTask().execute(this));
        });
    }

    private MarkerInfo getMarkerInfo(int index, JsonObject property) {
        JsonElement latProp = property.get("A041_Latitude");
        JsonElement lonProp = property.get("A042_Longitude");
        // A property with no latitude or longitude key, or a JSON null in either, gets no marker
        // and returns null.
        if (latProp == null || lonProp == null ||
                latProp.isJsonNull() || lonProp.isJsonNull())  {
            logger.warning("Attempt to mark property that is missing latitude and longitude");
            return null;
        }

        String lat = latProp.getAsString();
        String lon = lonProp.getAsString();

        // Blank coordinate strings are also skipped, before getAsDouble would try to parse them.
        if (StringUtilities.isAnyBlank(lat, lon)) {
            logger.warning("Attempt to mark property that is missing latitude and longitude");
            return null;
        }

        double latitude = latProp.getAsDouble();
        double longitude = lonProp.getAsDouble();

        LatLng position = new LatLng(latitude, longitude);
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        // The title depends on whether one property is shown; the number comes from the index
        // argument plus one.
        String title = (this.index == null) ?
                getString(R.string.property) :
                getString(R.string.property_number, index + 1);

        int propertyNumber = property.get("A000_PropertyNumber").getAsInt();
        // A property has an alert only when alerts are enabled and its property number is in
        // propsWithAlerts.
        boolean alert = alerts && propsWithAlerts.contains(propertyNumber);

        int resourceId;
        // Lead mode takes the marker image from the property's lead status; owner mode from
        // occupancy, each with a badged form for alerts.
        if (markerMode == MARKER_MODE.Lead) {
            LeadStatus status = helper.getStatus(property, getActivity());
            resourceId = (alert) ?
                    status.getMapMarkerWithAlert() : status.getMapMarker();
        } else {
            resourceId = getOwnerOccupiedMarker(property, alert, helper);
        }

        return new MarkerInfo(index, position, location, title, resourceId);
    }

    private void finishMarkers(Collection<MarkerInfo> markerInfo) {
        getMap(map -> {
            // Marker positions must line up with the current property order
            markers.clear();
            markerIndexes.clear();
            boolean first = true;
            for (MarkerInfo i : markerInfo) {
                addMarker(new MarkerBuilder(i.location)
                        .title(i.title)
                        .markerResource(i.resourceId), map, null);
                markers.add(i.position);
                // In single-property mode MarkerInfo carries 0, so the fragment's own index is
                // stored instead, keeping lookups pointed at the real property.
                markerIndexes.add(index == null ? i.index : index);
                // The camera moves to the first marker placed, which is the earliest property with
                // coordinates.
                if (first) {
                    moveCamera(i.position);
                    first = false;
                }
            }
            DialogUtils.Companion.getInstance(getActivity()).hideProgress();
        });
    }

    /**
     * The property index of the marker at this position, or -1 for no marker there.
     */
    final int propertyIndex(LatLng position) {
        // Two properties at the same exact position share the first match's index. Example: if
        // only properties 0, 2 and 5 have coordinates, markerIndexes is [0, 2, 5], and the second
        // marker's position gives 2.
        int i = markers.indexOf(position);
        return i < 0 ? -1 : markerIndexes.get(i);
    }

    private void setClickListeners(View view) {
        Context context = view.getContext();
        rootView.findViewById(R.id.ownerOccupiedBtn).setOnClickListener(v -> {
            // Each mode button acts only when the other mode is active, so pressing the current
            // mode does not redraw markers.
            if (markerMode == MARKER_MODE.Lead) {
                setMarkerMode(MARKER_MODE.Owner, context);
            }
        });
        rootView.findViewById(R.id.leadStatusBtn).setOnClickListener(v -> {
            if (markerMode == MARKER_MODE.Owner) {
                setMarkerMode(MARKER_MODE.Lead, context);
            }
        });

        rootView.findViewById(R.id.orderBtn).setOnClickListener(v -> setMapMode(MAP_MODE.Order));
        rootView.findViewById(R.id.doneBtn).setOnClickListener(v -> setMapMode(MAP_MODE.Normal));
        // The draw button flips between drawing and moving the map, keeping its own Button
        // reference for relabelling.
        rootView.findViewById(R.id.drawBtn).setOnClickListener(new View.OnClickListener() {
            private Button b = (Button) rootView.findViewById(R.id.drawBtn);
            @Override
            public void onClick(View v) {
                setDrawMode(b, !drawMode);
            }
        });
        rootView.findViewById(R.id.clearBtn).setOnClickListener(v -> clearLine());
    }

    private void setMarkerMode(final MARKER_MODE type, Context context) {
        // The mode is saved in Settings, so onResume restores it next time.
        markerMode = type;
        Settings s = new Settings(context);
        s.setWalkingFarmMarkerType(markerMode.name());

        // In lead mode the lead button gets the dark style with white text and the owner button
        // the light style with black text; owner mode swaps them.
        final boolean selected = (markerMode == MARKER_MODE.Lead);
        occupiedMode.setBackgroundResource(selected ? R.drawable.button_light : R.drawable.button_dark);
        occupiedMode.setTextColor(getResources().getColor(selected ? android.R.color.black : android.R.color.white));
        leadMode.setBackgroundResource(selected ? R.drawable.button_dark : R.drawable.button_light);
        leadMode.setTextColor(getResources().getColor(selected ? android.R.color.white : android.R.color.black));
        // Changing mode always redraws the markers with the new images.
        displayMarkers();
    }

    final int getOwnerOccupiedImg(JsonObject property) {
        return helper.ownerOccupied(property) ? R.drawable.walking_farm_occupied : R.drawable.walking_farm_non_occupied;
    }

    /**
     * Four images in all: occupied or not, each plain or with an alert badge.
     */
    private static int getOwnerOccupiedMarker(JsonObject property, boolean alert, FarmReportHelper helper) {
        if (alert) {
            return helper.ownerOccupied(property) ? R.drawable.marker_occupied_badge : R.drawable.marker_not_occupied_badge;
        } else {
            return helper.ownerOccupied(property) ? R.drawable.marker_occupied : R.drawable.marker_not_occupied;
        }
    }

    private static class SortTask extends AsyncTask<LatLng, Void, String> {
        /**
         * A weak reference, so the running task does not keep a closed fragment alive; each step
         * checks that it is still there and attached.
         */
        private final WeakReference<WalkingFarmMap> fragmentRef;
        /**
         * Holds the draw, clear and done buttons, disabled while sorting and enabled again
         * afterwards.
         */
        private final View[] buttons;
        /**
         * Released once the visible markers have been collected on the UI thread; the background
         * step waits on it.
         */
        private final CountDownLatch latch;
        /**
         * Maps each marker position inside the current camera bounds to its property index, so
         * only visible markers can be chosen.
         */
        private final Map<LatLng, Integer> displayedMarkers;

        SortTask(WalkingFarmMap fragment) {
            fragmentRef = new WeakReference<>(fragment);
            buttons = new View[3];
            latch = new CountDownLatch(1);
            displayedMarkers = new HashMap<>();
        }

        @Override
        protected void onPreExecute() {
            WalkingFarmMap fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                MainActivity mainActivity = (MainActivity) fragment.getActivity();
                View root = fragment.rootView;
                // If the activity or view is gone, the task skips its setup and the button slots
                // stay empty.
                if (mainActivity == null || root == null) return;
                mainActivity.showProgress(R.string.sorting_properties);
                buttons[0] = root.findViewById(R.id.drawBtn);
                buttons[1] = root.findViewById(R.id.clearBtn);
                buttons[2] = root.findViewById(R.id.doneBtn);
                for (View b : buttons) {
                    b.setEnabled(false);
                }
                // The camera bounds are read through a callback, so the latch marks when
                // displayedMarkers is ready.
                fragment.getBounds(bounds -> {
                    for (LatLng l : fragment.markers) {
                        if (bounds.contains(l)) {
                            displayedMarkers.put(l, fragment.propertyIndex(l));
                        }
                    }
                    latch.countDown();
                });
            }
        }

        private JsonObject getPropertyAt(LatLng position, WalkingFarmMap fragment) {
            return fragment.report.getPropertyListJson().get(
                    displayedMarkers.get(position));
        }

        @Override
        protected String doInBackground(LatLng... chosenPoints) {
            try {
                Thread.sleep(100);
                // Waits for the UI-thread bounds callback before reading displayedMarkers, which
                // it fills.
                latch.await();
            } catch (InterruptedException ex) {
                // continue
            }
            WalkingFarmMap fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) return "An error occurred";

            // Insertion order is the new walking order: the first property added becomes first,
            // and repeats are ignored by addProperty.
            Set<Integer> results = new LinkedHashSet<>();
            AddressUtils au = AddressUtils.Companion.getInstance();

            // For each swiped point, find the displayed properties close
            // enough to it
            int i = 0;
            for (LatLng swipedLocation : chosenPoints) {
                // Points are counted from one for the log messages.
                i++;
                List<LatLng> closeLocations = new ArrayList<>();
                for (LatLng location : displayedMarkers.keySet()){
                    float[] distance = new float[1];
                    Location.distanceBetween(swipedLocation.latitude, swipedLocation.longitude,
                            location.latitude, location.longitude, distance);
                    // A marker 30 m from the drawn point qualifies; one 60 m away does not.
                    if (distance[0] < MAX_DISTANCE) {
                        JsonObject property = getPropertyAt(location, fragment);
                        Log.d(LOG_TAG, "Adding property at " + au.formatAddress(FarmReportHelper.Companion.getAddress(property), true) + " to swiped locations list for point number " + i);
                        closeLocations.add(location);
                    }
                }

                fragment.logger.debug("Found " + closeLocations.size() + " properties close enough to point " + i);

                // Sort nearby locations by distance and add the closest
                // property to the property list
                if (closeLocations.size() > 0) {
                    // Orders candidates by distance from this drawn point, nearest first; the sign
                    // of the difference gives the comparison, equal distances comparing as 0.
                    Collections.sort(closeLocations, (loc1, loc2) -> {
                        float[] firstLoc = new float[1];
                        float[] secondLoc = new float[1];
                        Location.distanceBetween(swipedLocation.latitude, swipedLocation.longitude,
                                loc1.latitude, loc1.longitude, firstLoc);
                        Location.distanceBetween(swipedLocation.latitude, swipedLocation.longitude,
                                loc2.latitude, loc2.longitude, secondLoc);
                        float diff = firstLoc[0] - secondLoc[0];
                        if (diff == 0) {
                            return 0;
                        } else if (diff < 0) {
                            return -1;
                        } else {
                            return 1;
                        }
                    });

                    LatLng lastLocation = null;
                    for (LatLng location : closeLocations) {
                        // The first entry after sorting, the nearest, is always added; a later
                        // entry is added only if its coordinates equal the first one's exactly.
                        if (lastLocation == null
                        || (lastLocation.latitude == location.latitude
                                && lastLocation.longitude == location.longitude)) {
                            addProperty(results, location, fragment);
                        }
                        if (lastLocation == null) {
                            lastLocation = location;
                        }
                    }
                }

            }
            // With at least one match, the report's property list is reordered by the collected
            // indexes, and then the cloud farm receives the new array and is saved with retries.
            if (results.size() > 0) {
                final FragmentActivity activity = fragment.getActivity();

                fragment.report.sortPropertyList(results, () -> {
                    final CloudFarmReport cloudFarm = fragment.helper.getCloudFarm();
                    cloudFarm.setProperties(fragment.report.getPropertyArray());
                    ParseDotComService.Companion.saveWithRetry(cloudFarm, activity, (SaveCallback) e -> {
                        if (e == null) {
                            fragment.logger.debug("Walking farm properties sorted");
                        } else {
                            DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                            fragment.logger.severe("Error saving farm", e);
                        }
                    });
                }, e -> {
                    DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                    fragment.logger.severe("Error sorting properties", e);
                });

                // Null tells onPostExecute there is no error message, so it redraws the markers.
                return null;
            } else {
                // With no matches the user is told the line missed; the resource string is read
                // only while the fragment is attached.
                if (fragment.isAdded()) {
                    return fragment.getResources().getString(R.string.walking_farm_order_miss);
                } else {
                    return "Walking farm error";
                }
            }
        }

        private void addProperty(Set<Integer> results, LatLng location,
                                 WalkingFarmMap fragment) {
            AddressUtils au = AddressUtils.Companion.getInstance();
            // The index comes from displayedMarkers, so it is the property's position in the
            // report's list, not the marker's slot.
            final int index = displayedMarkers.get(location);
            final JsonObject property = fragment.report.getPropertyListJson().get(index);

            String address = au.formatAddress(FarmReportHelper.Companion.getAddress(property), true);
            Log.d(LOG_TAG, "Property " + address + " is closest");
            // A property already reached from an earlier point keeps its first place; later hits
            // are only logged.
            if (!results.contains(index)) {
                Log.d(LOG_TAG, "Adding property " + address + " at position " + results.size());
                results.add(index);
            } else {
                Log.d(LOG_TAG, "However it has already been added to the list");
            }
        }

        @Override
        protected void onPostExecute(String errorMsg) {
            WalkingFarmMap fragment = fragmentRef.get();
            // Nothing is touched if the fragment was released or detached while sorting ran.
            if (fragment == null || !fragment.isAdded()) return;

            fragment.logger.debug("Running post-sort cleanup tasks (UI thread)");
            for (View b : buttons) {
                b.setEnabled(true);
            }
            // Clear the drawn line
            fragment.glass.clear();

            MainActivity activity = (MainActivity) fragment.getActivity();
            final DialogUtils dialogs = DialogUtils.Companion.getInstance(activity);
            activity.hideProgress();

            // A non-null result is an error or miss message shown in a dialog; null means success,
            // so the markers are rebuilt in the new order.
            if (errorMsg != null) {
                dialogs.showDialog(errorMsg, activity);
            } else {
                fragment.logger.debug("Displaying markers");
                fragment.displayMarkers();
                Toast.makeText(activity, R.string.finished_sorting, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Carries what getMarkerInfo works out in the background to finishMarkers on the UI thread;
     * index is the property's list position, or 0 in single-property mode.
     */
    private static class MarkerInfo {
        int index;
        LatLng position;
        Location location;
        String title;
        int resourceId;

        MarkerInfo(int index, LatLng position, Location location,
                   String title, int resourceId) {
            this.index = index;
            this.position = position;
            this.location = location;
            this.title = title;
            this.resourceId = resourceId;
        }
    }

    /**
     * Builds MarkerInfo for properties off the UI thread, then places the markers on it through
     * finishMarkers.
     */
    private static class MarkerTask extends AsyncTask<WalkingFarmMap, Void, WalkingFarmMap> {
        private List<MarkerInfo> markers;

        @Override
        protected WalkingFarmMap doInBackground(WalkingFarmMap... params) {
            WalkingFarmMap fragment = params[0];
            fragment.logger.debug("Starting map marker background task");
            markers = new ArrayList<>();
            final List<JsonObject> propertyListJson = fragment.report.getPropertyListJson();
            // In full mode each property with coordinates gets an entry, keeping its list index;
            // properties without coordinates are left out.
            if (fragment.index == null) {
                for (int i = 0; i < propertyListJson.size(); i++) {
                    final JsonObject property = propertyListJson.get(i);
                    MarkerInfo info = fragment.getMarkerInfo(i, property);
                    if (info != null) {
                        markers.add(info);
                    }
                }
            } else {
                // In single-property mode only the chosen property is read, and it is given index
                // 0; finishMarkers records the real index.
                final JsonObject property = propertyListJson.get(fragment.index);
                MarkerInfo info = fragment.getMarkerInfo(0, property);
                if (info != null) {
                    markers.add(info);
                }
            }
            return fragment;
        }
        @Override
        protected void onPostExecute(WalkingFarmMap fragment) {
            // The fragment passed in is returned, so placing the markers goes back to the same
            // fragment that started the task.
            fragment.finishMarkers(markers);
            fragment.logger.debug("Finished displaying walking farm map markers");
        }
    }
}
