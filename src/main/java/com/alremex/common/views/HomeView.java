/*
 * Home screen built on the current-location map, adding buttons to start a new farm or open the
 * saved farm reports. onCreateView inflates the home layout, runs the parent setup, registers this
 * fragment as the activity's click listener and shows or hides the farm buttons from settings.
 * Clicks on the two farm buttons are handled here and all others go to the parent; getMapState
 * reports the camera center and zoom as JSON.
 */
package com.alremex.common.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.utils.Settings;

public class HomeView extends CurrentLocationMap {
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The parent's returned view is ignored; this inflated layout is what the fragment
        // returns.
        rootView = inflater.inflate(R.layout.home, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        getMainActivity(activity -> activity.registerClickListener(this));
        enableFarm();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity(activity -> activity.track("search", "all_map_ui_view"));
    }

    @Override
    public void onClick(final View v) {
        getMainActivity(activity -> {
            if (v.getId() == R.id.new_farm_btn) {
                FarmMap.openFarmMap(activity);
            } else if (v.getId() == R.id.saved_farms_btn) {
                activity.replaceFragment(new FarmReportList());
            } else {
                HomeView.super.onClick(v);
            }
        });
    }

    @Override
    protected boolean tintEditText() {
        return false;
    }

    @Override
    protected boolean dropMarkerOnStartup() {
        return true;
    }

    /**
     * With farming enabled both buttons get accent-tinted drawables; otherwise the label and both
     * buttons are hidden.
     */
    private void enableFarm() {
        if (rootView == null) return;

        final FragmentActivity a = getActivity();
        final Settings settings = new Settings(a);

        if (settings.isFarmEnabled()) {
            tintTextDrawable(R.id.new_farm_btn, R.color.accent, rootView);
            tintTextDrawable(R.id.saved_farms_btn, R.color.accent, rootView);
        } else {
            rootView.findViewById(R.id.walking_farm_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.new_farm_btn).setVisibility(View.GONE);
            rootView.findViewById(R.id.saved_farms_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Passes null while the location is not yet determined; otherwise an object such as {"lat":
     * 40.7, "lon": -74.0, "zoom": 15.0} built from the camera position.
     */
    public void getMapState(GenericCallback<JsonObject> callback) {
        getCamera(position -> {
            if (!isLocationDetermined()) {
                callback.done(null);
                return;
            }

            final double lat = position.target.latitude;
            final double lon = position.target.longitude;
            final JsonObject obj = new JsonObject();

            obj.addProperty("lat", lat);
            obj.addProperty("lon", lon);
            obj.addProperty("zoom", position.zoom);
            callback.done(obj);
        });
    }
}
