/*
 * Lets the user draw a polygonal farm area by tapping points on the map in draw mode. Each tap
 * adds a marker and a line from the previous point; tapping the first marker closes the shape, and
 * tapping any other marker removes it and every later point. Markers are kept in insertion order,
 * each with the line that ends at it, while tempPointsQueue holds the last point so the next line
 * can start there. Closing checks the edges for crossings with the Shamos-Hoey sweep on exact
 * rational coordinates. Only a valid polygon can be counted, and counting builds the closed shape
 * list that the count, report and save paths all send.
 */
package com.alremex.common.views;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.SimpleCallback;
import com.alremex.common.models.FarmCount;
import com.alremex.common.models.FarmReport;
import com.alremex.common.models.LatLong;
import com.alremex.common.utils.AsyncUtils;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.services.PropertyInfoService;
import com.alremex.common.utils.services.WebServiceFarmReport;
import com.alremex.common.utils.services.WebServiceResult;

import compgeom.RLineSegment2D;
import compgeom.RPoint2D;
import compgeom.Rational;
import compgeom.algorithms.ShamosHoey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.parceler.Parcels;

public class FarmMapPolygon extends FarmMap {

    // Keep the temp points in a queue so that we can draw a polyline between every two, then remove the first, etc.
    private Queue<LatLng> tempPointsQueue;

    // Using a LinkedHashMap to keep insertion order, so removing a marker also removes all markers and lines added after it
    private LinkedHashMap<Marker, Polyline> markers;
    /**
     * First marker of the current shape; tapping it closes the polygon, and its map value becomes
     * the closing line.
     */
    private Marker startMarker;

    /**
     * Set only by validatePolygon after a crossing-free check and cleared by undo and
     * clearPolygon; while it is set, further map taps are refused.
     */
    private boolean validPolygon;
    /**
     * Closed ring of vertices built by getCount and reused by the count, report and save requests.
     */
    private ArrayList<LatLong> shape;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        tempPointsQueue = new LinkedList<>();
        markers = new LinkedHashMap<>();

        // Marker taps are routed to markerClicked.
        setMarkerClickListener(this::markerClicked);

        return rootView;
    }

    private void markerClicked(Marker selectedMarker) {
        if (drawMode) {
            logger.info("onMarkerClick in drawMode, checking if start marker");
            if (selectedMarker.equals(startMarker)) {    // If this is the start marker: mark the end of the shape by adding pointsQueue point
                logger.info("onMarkerClick start marker tapped");
                // Passing false adds no marker: the queued last point and the start position yield
                // the closing line, stored under startMarker, which replaces its null value
                // without changing its place in the order.
                addPoint(selectedMarker.getPosition(), false);
                // More than two markers are needed; with fewer, closing discards the shape. For A,
                // B, C closed on A the map still has three keys, so finishPolygon runs.
                if (markers.size() > 2) {
                    finishPolygon();
                    if (validPolygon) {
                        getMainActivity(a -> a.track("neighborhood_farm", "draw_polygon"));
                    }
                } else {
                    clearPolygon();
                }
            } else {
                logger.info("onMarkerClick not the start marker, undoing");
                undo(selectedMarker);
            }
        }
    }

    @Override
    public void onMapClick(LatLng tappedLocation) {
        if (drawMode) {
            // After a valid polygon is closed, taps only show a message; the base handler still
            // runs in both cases.
            if (validPolygon) {
                Toast.makeText(getActivity(), R.string.search_area_complete, Toast.LENGTH_SHORT).show();
            } else {
                addPoint(tappedLocation, true);
            }
        }
        super.onMapClick(tappedLocation);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.doneBtn) finishPolygon();
        else if (id == R.id.clearBtn) clearPolygon();
        else if (id == R.id.reportCountBtn) getCount();
        else super.onClick(view);
    }

    @Override
    protected void getCount() {

        // All steps run inside the main-activity callback. The shape lists the markers in
        // insertion order and then the start marker again, so A, B, C becomes A, B, C, A. A null
        // key stops the loop before the base count is requested.
        getMainActivity(a -> {
            if (validPolygon) {
                getCountBtn.setEnabled(false);
                a.showProgress(R.string.retrieving_farm_count);
                shape = new ArrayList<>();
                for (Marker m : markers.keySet()) {
                    if (m == null) {
                        logger.warning("Null marker trying to get farm count");
                        return;
                    }
                    Log.d("Polygon Map", m.getPosition().toString());
                    shape.add(convert(m.getPosition()));
                }
                Log.d("Polygon Map", startMarker.getPosition().toString());
                shape.add(convert(startMarker.getPosition()));
                super.getCount();
            } else {
                DialogUtils.Companion.getInstance(a).showDialog(getString(R.string.error_no_search_area), a);
            }
        });
    }

    @Override
    protected void getFarmCountFromService(FragmentActivity activity, GenericCallback<WebServiceResult<FarmCount>> callback, GenericCallback<Throwable> errorCallback) {
        Bundle bundle = new Bundle();
        // The shape goes to the service as a Parceler-wrapped list under "shape", along with the
        // current filter.
        bundle.putParcelable("shape", Parcels.wrap(shape));
        PropertyInfoService.Companion.getInstance(getActivity(), service ->
            service.getFarmCount(farmFilters.getFilter(), bundle, activity, callback, errorCallback)
        );
    }

    @Override
    protected void getFarmReportFromService(FragmentActivity activity, GenericCallback<WebServiceResult<WebServiceFarmReport>> callback, GenericCallback<Throwable> errorCallback) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("shape", Parcels.wrap(shape));
        // When the filters are gone, new ones are built from the root view, the user is warned,
        // and the request continues with them.
        if (farmFilters == null) {
            farmFilters = new FarmFilters(rootView, activity);
            DialogUtils.Companion.getInstance(activity).showDialog("An error occurred and filters have been reset. If your search used filters, please go back and set your filters again.", activity);
        }
        PropertyInfoService.Companion.getInstance(getActivity(), service ->
            service.getFarmReport(farmFilters.getFilter(), bundle, activity, callback, errorCallback)
        );
    }

    @Override
    protected String getHelpText() {
        return getResources().getString(R.string.farm_map_help_polygon);
    }

    @Override
    protected void setUpReportForSave(FarmReport farmReport, String name, WebServiceFarmReport farmData, SimpleCallback callback) {
        setUpReportForSave(farmReport, name, farmData, turnover, shape, callback);
    }

    @Override
    protected void markerMoved() {
        // Moving any marker discards the whole shape and its stored map state.
        clearPolygon();
    }

    private void setUpReportForSave(FarmReport report, String name, WebServiceFarmReport farmData, String turnover, ArrayList<LatLong> shape, SimpleCallback callback) {
        report.setName(name);
        FragmentActivity activity = getActivity();
        // The name is set before the data. Turnover, type, report id and shape are filled in once
        // the data is applied, then the drawing is cleared on the UI thread and the caller is
        // notified.
        report.setData(farmData, activity, () -> {
            report.turnover = turnover;
            report.type = "Farm";
            report.reportId = farmData.getReportId();
            ArrayList<LatLong> fullShape = new ArrayList<>(shape); // The shape already ends with its first point
            report.setShape(fullShape);
            activity.runOnUiThread(this::clearPolygon);
            callback.done();
        });
    }

    private LatLong convert(LatLng latLng) {
        return new LatLong(latLng.latitude, latLng.longitude);
    }

    private void finishPolygon() {
        // An empty shape still leaves draw mode; otherwise draw mode is toggled only when
        // validation passes, and a failing shape stays editable with a message.
        if (markers.size() == 0 || validatePolygon()) {
            toggleDrawMode();
        } else {
            Toast.makeText(getActivity(), R.string.error_invalid_search_area, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks the markers in insertion order, removing the selected one and every later one with the
     * lines ending at them, and remembers the last kept position. For start A then B, C, D,
     * tapping C removes C and D and leaves the queue holding B, so the next tap draws from B.
     */
    private void undo(Marker selectedMarker) {
        Iterator<Map.Entry<Marker, Polyline>> iterator = markers.entrySet().iterator();
        LatLng latLng = null;
        boolean remove = false;
        while (iterator.hasNext()) {
            Map.Entry<Marker, Polyline> entry = iterator.next();
            Marker marker = entry.getKey();
            Polyline polyline = entry.getValue();
            if (!remove && marker.equals(selectedMarker)) remove = true;
            if (remove) {
                marker.remove();
                if (polyline != null) polyline.remove();  // If we remove Marker1, the start marker won't have a polyline
                iterator.remove();
                validPolygon = false;
            } else {
                latLng = marker.getPosition();
            }
        }
        // A closing line stored on the start marker is removed too, and the start goes back to
        // having no line, since the shape is open again.
        Polyline polyline = markers.get(startMarker);
        if (polyline != null) {
            polyline.remove();
            markers.put(startMarker, null);
        }
        tempPointsQueue.clear();
        // With no kept point the queue stays empty, so the next tap becomes a new start marker.
        if (latLng != null) tempPointsQueue.add(latLng);
    }

    private void clearPolygon() {
        logger.info("clearPolygon removing " + markers.size() + " markers");
        // Resets the map, the markers, the queue and the validity flag, and removes the stored
        // center, zoom and shape entries.
        clearMap();
        startMarker = null;
        markers.clear();
        tempPointsQueue.clear();
        validPolygon = false;
        storage.removeItem("farm_map_center");
        storage.removeItem("farm_map_zoom");
        storage.removeItem("farm_map_shape");
    }

    private void addPoint(LatLng latLng, boolean addMarker) {
        boolean addStartMarker = tempPointsQueue.size() == 0;   // If we currently have no points, this will be the start of the line
        tempPointsQueue.add(latLng);
        logger.info("Adding point. Temp queue has " + tempPointsQueue.size() + " entries. createMarker = " + addMarker);
        // The latch is counted down once the start marker is created; the closing branch waits on
        // it through AsyncUtils.await when startMarker is still null.
        CountDownLatch signal = new CountDownLatch(1);
        if (addMarker) {
            // The marker is added asynchronously; its callback records it as the start marker when
            // this is the first point, then links it with a line.
            addMarker(new MapFragment.MarkerBuilder(latLng).anchorDistance(0.5f).markerResource(R.drawable.map_circle), marker -> {
                if (addStartMarker) {   // startMarker can't be null so it's set here
                    logger.info("Start marker not set, setting it now");
                    startMarker = marker;
                    signal.countDown();
                } else {
                    logger.info("Start marker already set");
                }
                addPoint(marker);
            });
        } else {
            if (startMarker == null) AsyncUtils.await(signal, () -> addPoint(startMarker));
            else addPoint(startMarker);
        }
    }

    private void addPoint(Marker marker) {
        FragmentActivity activity = getActivity();
        // Two queued points mean a line is due: the older point is removed and the newer one stays
        // as the start of the next line, and the line callback stores the line under the marker it
        // ends at. With one point the marker is stored with no line, which is how the start marker
        // enters the map.
        if (tempPointsQueue.size() > 1) {
            logger.info("Adding line");
            LatLng p1 = tempPointsQueue.remove();
            LatLng p2 = tempPointsQueue.peek();
            addLine(p1, p2, Color.BLUE, p -> {
                markers.put(marker, p);
                showMarkerInstructions(activity);
                logger.info("Added marker, there are now " + markers.size());
            });
        } else if (marker != null) {
            logger.info("Adding start point of line");
            markers.put(marker, null);
            showMarkerInstructions(activity);
        }
    }

    private void showMarkerInstructions(FragmentActivity activity) {
        // instructionsShown makes the hint appear once, on the first point added.
        if (!instructionsShown) {
            Toast.makeText(activity, R.string.point_delete_instructions, Toast.LENGTH_SHORT).show();
            instructionsShown = true;
        }
    }

    /**
     * Needs more than two markers; otherwise validPolygon stays false. Each stored line gives one
     * segment from its first to its last point, and if the start marker has no closing line yet,
     * the edge from the last marker back to the start is added. The polygon is valid only when
     * ShamosHoey reports no intersection among these segments.
     */
    private boolean validatePolygon() {

        validPolygon = false;

        logger.debug("Validating polygon, with " + markers.size() + " lines");

        if (markers.size() > 2) {

            Set<RLineSegment2D> segmentSet = new LinkedHashSet<>();  // Use a set so we don't have to worry about duplicate points
            Collection<Polyline> lines = markers.values();
            
            for (Polyline line : lines) {
                if (line != null) {
                    List<LatLng> points = line.getPoints();
                    LatLng latLng1 = points.get(0);
                    LatLng latLng2 = points.get(points.size() - 1);

                    RPoint2D p1 = getPoint(latLng1);
                    RPoint2D p2 = getPoint(latLng2);
                    
                    if (p1 != null && p2 != null) {
                        // A zero-length segment makes the shape invalid at once.
                        if (p1.equals(p2)) {
                            logger.warning("Attempt to create a line segment from two equal points: " + latLng1.latitude + ", " + latLng1.longitude + " and " + latLng2.latitude + ", " + latLng2.longitude + ". Marker count: " + markers.size());
                            return false;
                        } else {
                            segmentSet.add(new RLineSegment2D(p1, p2));
                        }
                    } else {
                        // validPolygon was set false at the start, so an unreadable coordinate
                        // returns false.
                        return validPolygon;
                    }
                }
            }

            // If the closing line is not drawn yet, the edge back to the start marker is checked too.
            if (markers.get(startMarker) == null) {
                LatLng last = null;
                // The loop leaves last at the final marker in insertion order.
                for (Marker m : markers.keySet()) last = m.getPosition();
                RPoint2D p1 = getPoint(last);
                RPoint2D p2 = getPoint(startMarker.getPosition());
                if (p1 == null || p2 == null || p1.equals(p2)) return false;
                segmentSet.add(new RLineSegment2D(p1, p2));
            }

            validPolygon = !ShamosHoey.intersectionExists(segmentSet, true);
        }

        logger.debug("Valid polygon: " + validPolygon);

        return validPolygon;
    }

    private RPoint2D getPoint(LatLng latLng) {
        // Each double goes through its decimal string into a Rational, so the segment tests use
        // exact values; latitude becomes x and longitude y.
        Rational lat = new Rational(String.valueOf(latLng.latitude));
        Rational lon = new Rational(String.valueOf(latLng.longitude));
        // A NaN coordinate yields null, which the callers treat as invalid.
        if (!lat.isNaN() && !lon.isNaN()) {
            return new RPoint2D(lat, lon);
        } else {
            logger.warning("Invalid coordinates " + latLng.latitude + ", " + latLng.longitude + " when attempting to create point for polygon validation");
            return null;
        }
    }
}
