/*
 * Lets the user pick a circular farm area: one marker sets the center and a slider sets the
 * radius, and the center and radius are sent to PropertyInfoService for a count or a report.
 * Slider progress maps to radius in tenths. A radius change, a marker move in draw mode, or a
 * marker placed from the "center" argument removes the old circle and draws a new one. The new
 * circle's callback updates the diameter label and zooms the camera to fit. Reports are refused
 * with a dialog until a marker exists, and saving copies the center, radius and camera zoom into
 * the FarmReport before the circle and slider are reset.
 */
package com.alremex.common.views;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.SimpleCallback;
import com.alremex.common.models.FarmCount;
import com.alremex.common.models.FarmReport;
import com.alremex.common.models.LatLong;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.RepConstants;
import com.alremex.common.utils.services.PropertyInfoService;
import com.alremex.common.utils.services.WebServiceFarmReport;
import com.alremex.common.utils.services.WebServiceResult;

public class FarmMapCircle extends FarmMap {

    /**
     * Equatorial circumference of the earth in meters; calcZoom divides it by the span to fit to
     * get a zoom level.
     */
    private static final double equator_length = 40075016;
    /**
     * Starting radius, matching slider progress 0 under the (progress + 1) / 10 mapping; clear
     * restores both together.
     */
    private static final float initialRadius = 0.1f;

    /**
     * Current radius, used for the drawn circle, the label, the zoom and the service bundles.
     */
    private float radius = initialRadius;
    private SeekBar seekBar;
    private TextView radiusText;
    /**
     * Circle now on the map, or null; kept so removeCircle can take it off before a redraw.
     */
    private Circle circle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView.findViewById(R.id.clearBtn).setVisibility(View.GONE);

        FragmentActivity activity = getActivity();

        seekBar = rootView.findViewById(R.id.radiusSlider);
        // Progress 0 corresponds to the 0.1 initial radius.
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the radius, so programmatic setProgress calls from
                // setRadius and clear do not redraw the circle.
                if (fromUser) {
                    updateRadiusSlider(progress);
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        radiusText = rootView.findViewById(R.id.radiusText);
        Drawable radiusDrawable = ContextCompat.getDrawable(activity, R.drawable.rounded_rectangle);
        // Tints the rounded background with the graywhite color; SRC_IN keeps the shape and
        // replaces its color.
        radiusDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.graywhite), PorterDuff.Mode.SRC_IN));
        radiusText.setBackground(radiusDrawable);

        return rootView;
    }

    /**
     * Without a marker the user is asked to place one; the radius is still updated, and drawCircle
     * draws nothing until a marker exists.
     */
    private void updateRadiusSlider(int progress) {
        if (marker == null) {
            Toast.makeText(getActivity(), R.string.place_marker_instructions, Toast.LENGTH_SHORT).show();
        }
        // Progress 0 gives 0.1 and progress 9 gives 1.0.
        radius = (float) (progress + 1)/10f;  // Can't be 0
        resetCircle();
    }

    /**
     * Inverse of the slider mapping: radius 0.5 gives Math.round(5) - 1 = 4. The slider moves only
     * once the view exists, and the circle is not redrawn here.
     */
    protected void setRadius(float radius) {
        this.radius = radius;
        if (seekBar != null) seekBar.setProgress( Math.round(radius * 10) - 1 );
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        String centerLoc = null;
        // The optional "center" argument is a JSON string with numeric "lat" and "lon" members;
        // once its marker is added, the callback draws the circle around it.
        if (bundle != null) centerLoc = bundle.getString("center");
        if (centerLoc != null) {
            JsonElement jsonElement = new JsonParser().parse(centerLoc);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            LatLng latLng = new LatLng(jsonObject.get("lat").getAsDouble(), jsonObject.get("lon").getAsDouble());
            addMarker(new MapFragment.MarkerBuilder(latLng), m -> resetCircle());
            moveCamera(latLng);
        }
        // A previous location, when set, gets its own marker with no follow-up drawing.
        if (prevLocation != null) addMarker(new MapFragment.MarkerBuilder(prevLocation), m -> {});
    }

    @Override
    protected void getReport() {
        // The center marker is required because the report bundle reads its position.
        if (marker == null) {
            FragmentActivity activity = getActivity();
            DialogUtils.Companion.getInstance(activity).showDialog(R.string.error_marker_required, activity);
        } else {
            super.getReport();
        }
    }

    @Override
    protected void search() {
        // Drops the center marker before the base search, so a new one must be placed for the next
        // circle.
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        super.search();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.reportCountBtn) {
            // The button stays disabled while the count runs; getFarmReportFromService turns it
            // back on.
            getCountBtn.setEnabled(false);
            getCount();
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void toggleDrawMode() {

        super.toggleDrawMode();

        if (drawMode) {
            seekBar.setVisibility(View.VISIBLE);
            radiusText.setVisibility(View.VISIBLE);
            // Entering draw mode with a marker but no circle draws one right away.
            if (marker != null && circle == null) drawCircle();
        } else {
            seekBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setUpReportForSave(FarmReport farmReport, String name, WebServiceFarmReport farmData, SimpleCallback callback) {
        // Forwards the inherited turnover value to the private overload.
        setUpReportForSave(farmReport, name, farmData, turnover, callback);
    }

    private void setUpReportForSave(FarmReport farmReport, String name, WebServiceFarmReport farmData, String turnover, SimpleCallback callback) {
        // The camera position arrives asynchronously, and the marker position is read only inside
        // that callback, so a marker must still exist then. The report data is set first; type,
        // turnover, center, radius and camera zoom are filled in its completion callback, then the
        // map is cleared on the UI thread and the caller is notified.
        getCamera(position -> {
            LatLng loc = marker.getPosition();
            LatLong center = new LatLong(loc.latitude, loc.longitude);
            farmReport.setName(name);
            FragmentActivity activity = getActivity();
            farmReport.setData(farmData, activity, () -> {
                farmReport.type = "Farm";
                farmReport.turnover = turnover;
                farmReport.setCenter(center);
                farmReport.setRadius(radius);
                farmReport.zoom = position.zoom;
                activity.runOnUiThread(this::clear);
                callback.done();
            });
        });
    }

    @Override
    protected void getFarmCountFromService(FragmentActivity activity, GenericCallback<WebServiceResult<FarmCount>> callback, GenericCallback<Throwable> errorCallback) {
        // The service receives the marker position as a parcelable LatLng under "center", the
        // radius as a float under "radius", and the current filter.
        Bundle bundle = new Bundle();
        bundle.putParcelable("center", marker.getPosition());
        bundle.putFloat("radius", radius);
        PropertyInfoService.Companion.getInstance(getActivity(), service ->
            service.getFarmCount(farmFilters.getFilter(), bundle, activity, callback, errorCallback)
        );
    }

    @Override
    protected void getFarmReportFromService(FragmentActivity activity, GenericCallback<WebServiceResult<WebServiceFarmReport>> callback, GenericCallback<Throwable> errorCallback) {
        FragmentActivity mainActivity = getActivity();
        // Re-enables the count button that onClick disabled, posted to the UI thread where view
        // changes must run.
        mainActivity.runOnUiThread(() -> getCountBtn.setEnabled(true));
        Bundle bundle = new Bundle();
        bundle.putParcelable("center", marker.getPosition());
        bundle.putFloat("radius", radius);
        PropertyInfoService.Companion.getInstance(mainActivity, service ->
            service.getFarmReport(farmFilters.getFilter(), bundle, activity, callback, errorCallback)
        );
    }

    @Override
    protected String getHelpText() {
        return getResources().getString(R.string.farm_map_help_circle);
    }

    @Override
    protected void markerMoved() {
        // Outside draw mode the circle is left as it is when the marker moves.
        if (drawMode) resetCircle();
    }

    private void resetCircle() {
        // Removing first keeps at most one circle on the map.
        removeCircle();
        drawCircle();
    }

    private void clear() {
        removeCircle();
        radius = initialRadius;
        // Progress 0 matches initialRadius 0.1, keeping the slider and the radius in step.
        seekBar.setProgress(0);
    }

    private void removeCircle() {
        if (circle != null) {
            circle.remove();
            circle = null;
        }
    }

    private void drawCircle() {
        if (marker != null) {
            // Once the map adds the circle, the callback stores it, shows the diameter (radius *
            // 2) with one decimal and a mi suffix, recenters on the marker at the zoom from
            // calcZoom, and hides any progress indicator.
            addCircle(radius, Color.BLUE, c -> {
                this.circle = c;
                radiusText.setText(String.format(RepConstants.LOCALE, "%.1f mi", radius * 2));
                moveCamera(marker.getPosition(), calcZoom());
                getMainActivity(a -> a.hideProgress());
            });
        }
    }

    /**
     * Picks the largest whole zoom at which the equator length divided by 2^zoom still covers the
     * diameter, read as miles, with ten percent padding. For radius 0.1: 0.2 * 1.1 = 0.22 mi,
     * times 1609.34 is about 354 m; 40075016 / 354 is about 113190, whose log2 is about 16.8,
     * giving zoom 16. Radius 1.0 gives about 3540 m and zoom 13.
     */
    private int calcZoom() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        double metersRequired = radius * 2;
        metersRequired = metersRequired * 1.1; // Buffer for padding
        float metersPerMile = 1609.34f;
        metersRequired = metersRequired * metersPerMile;
        // Casting to int truncates, which floors the positive log.
        int zoom = (int) (Math.log( equator_length / metersRequired) / Math.log(2));
        int tilesRequiredAt0 = screenWidth / 256;
        int logTilesAt0 = (int) (Math.log(tilesRequiredAt0) / Math.log(2));

        return zoom;
    }
}
