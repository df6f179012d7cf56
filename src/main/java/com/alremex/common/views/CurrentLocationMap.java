package com.alremex.common.views;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.alremex.common.GenericCallback;
import com.alremex.common.PermissionHandler;
import com.alremex.common.R;
import com.alremex.common.utils.mapping.GeocoderDelegate;

/**
 * Map fragment that asks for location permission, centres on the device and optionally drops a
 * marker there. Subclasses decide about the marker through dropMarkerOnStartup.
 */
public abstract class CurrentLocationMap extends MapFragment {

    /**
     * Returned from getRequestCode so the permission result can be matched to this request.
     */
    public static final int PERMISSION_REQUEST_LOCATION = 260;
    public static final String LOCATION_PERMISSION_RATIONALE = "We need location permission in order to locate the closest property";

    private static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    boolean mLocationPermissionGranted;

    private Location mLastKnownLocation;

    private FusedLocationProviderClient mFusedLocationProviderClient;

    /** Set once a lookup of this view has found no fix, so progress is put away only then. */
    private boolean locationRetried;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        getMainActivity(mainActivity -> {
            // Construct the FusedLocationProviderClient.
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mainActivity);

            // Prompt the user for permission.
            locationRetried = false;
            mainActivity.showProgress();
            // Progress shown above is hidden by getDeviceLocation once a lookup ends.
            getLocationPermission();

            // tell the user how to use the map marker
            Toast.makeText(mainActivity, R.string.map_marker_instructions, Toast.LENGTH_SHORT).show();
        });

        // Return the View for the fragment's UI
        return rootView;
    }

    /**
     * Centres the map on the last known device location. Without permission it only hides
     * progress.
     */
    final void getDeviceLocation() {
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        try {
            getMainActivity(mainActivity -> {

                if (mLocationPermissionGranted) {
                    mFusedLocationProviderClient.getLastLocation()
                            .addOnCompleteListener(mainActivity, task -> getMap(map -> {
                                if (task.isSuccessful()) {
                                    // Set the map's camera position to the current location of the device.
                                    mLastKnownLocation = task.getResult();
                                    // getLastLocation can succeed with a null result while no fix
                                    // is cached (location services off). Progress is then put away
                                    // once, and the whole lookup is rescheduled every 500 ms while
                                    // this map is shown, until a location arrives.
                                    if (mLastKnownLocation == null) {
                                        if (!locationRetried) {
                                            locationRetried = true;
                                            mainActivity.hideProgress();
                                        }

                                        // try again after 1/2 second until we get the location
                                        Handler handler = new Handler();
                                        handler.postDelayed(() -> {
                                            if (isAdded()) {
                                                CurrentLocationMap.this.getDeviceLocation();
                                            }
                                        }, 500);
                                    }
                                    else {

                                        // Zoom 16 is used both here and for the DEFAULT_LOCATION
                                        // fallback.
                                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                                new LatLng(mLastKnownLocation.getLatitude(),
                                                        mLastKnownLocation.getLongitude()), 16.0F));

                                        // Both geocoder outcomes hide progress. If the address
                                        // can't be resolved, a plain marker at the raw coordinates
                                        // is added instead.
                                        if (dropMarkerOnStartup()) {

                                            new GeocoderDelegate(mainActivity).getFromLocation(mainActivity,
                                                    mLastKnownLocation.getLatitude(),
                                                    mLastKnownLocation.getLongitude(),
                                                    address -> {
                                                        markAddress(address, mLastKnownLocation);
                                                        mainActivity.hideProgress();
                                                    },
                                                    throwable -> {
                                                        // add a marker instead of showing the address
                                                        addMarker(new MarkerBuilder(mLastKnownLocation), null);
                                                        mainActivity.hideProgress();
                                                    });
                                        }
                                        else {
                                            mainActivity.hideProgress();
                                        }
                                    }
                                } else {
                                    // A failed task falls back to DEFAULT_LOCATION and hides the
                                    // my-location button, since no device position is known.
                                    logger.info("Current location is null. Using defaults.");
                                    logger.severe("Exception: %s", task.getException());
                                    map.moveCamera(CameraUpdateFactory
                                            .newLatLngZoom(DEFAULT_LOCATION, 16.0F));
                                    map.getUiSettings().setMyLocationButtonEnabled(false);
                                    // no location, so turn off progress bar
                                    mainActivity.hideProgress();
                                }
                            }));
                }
                else {
                    // no permission, so turn off progress bar
                    mainActivity.hideProgress();
                }
            });

        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * False until a non-null location has been received, and again after updateLocationUI runs
     * without permission.
     */
    boolean isLocationDetermined() {
        return mLastKnownLocation != null;
    }

    void isLocationEnabled(GenericCallback<Boolean> callback) {
        getMap(googleMap -> callback.done(googleMap.isMyLocationEnabled()));
    }

    /**
     * Prompts the user for permission to use the device location.
     */
    private void getLocationPermission() {
        getMainActivity(mainActivity -> {
                    mainActivity.checkPermission(PERMISSION_ACCESS_FINE_LOCATION, LOCATION_PERMISSION_RATIONALE, new PermissionHandler() {

                        @Override
                        public void permissionResult(boolean granted) {
                            if (granted) {
                                mLocationPermissionGranted = true;
                                getDeviceLocation(); // permission granted, so get the device location
                            }
                            // Runs whether or not permission was granted, so the map's my-location
                            // layer follows the flag.
                            updateLocationUI();
                        }

                        @Override
                        public int getRequestCode() {
                            return PERMISSION_REQUEST_LOCATION;
                        }
                    });
                }
        );
    }

    /**
     * Syncs the my-location layer and button with mLocationPermissionGranted. setMyLocationEnabled
     * throws SecurityException when the permission is missing, hence the catch.
     */
    final void updateLocationUI() {
        getMap(googleMap -> {
            try {
                if (mLocationPermissionGranted) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                } else {
                    googleMap.setMyLocationEnabled(false);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    // Clearing the cached location makes isLocationDetermined report false while
                    // permission is absent.
                    mLastKnownLocation = null;
                }
            } catch (SecurityException e) {
                Log.e("Exception: %s", e.getMessage());
            }
        });
    }

    protected abstract boolean dropMarkerOnStartup();
}
