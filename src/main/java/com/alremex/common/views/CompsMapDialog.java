/*
 * Shows a list of addresses, plus an optional subject address, as markers on a Google map inside a
 * dialog. onCreateView reads both from the fragment arguments and hands them to populateMap.
 * populateMap waits for the map, adds one marker per address, records each marker's Address in
 * markerMap, and fits the camera to a bounds builder filled along the way. Tapping an info window
 * looks the marker up in markerMap and runs showProperty, which queries the property service and
 * closes the dialog on success. Map-type buttons reach onClick through the host activity between
 * onCreateView and onDestroyView, and each lifecycle callback is passed on to the MapView.
 */
package com.alremex.common.views;

import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alremex.common.R;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.AddressUtils;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.PropertyQueryManager;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.PropertyInfoService;
import com.alremex.common.utils.services.WebServiceResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompsMapDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Links each marker added by addAddress back to its Address so both info-window click paths
     * can find which property to show; keys are the Marker objects returned by addMarker for this
     * dialog's map.
     */
    private final Map<Marker, Address> markerMap = new HashMap<>();
    private com.google.android.gms.maps.MapView mapView;
    private View rootView;
    private RemoteLogger logger;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The host must be a MainActivity: it supplies the logger and forwards view clicks to
        // onClick until onDestroyView unregisters this listener.
        MainActivity activity = (MainActivity) getActivity();
        this.logger = RemoteLogger.Instance.getLogger(activity);
        activity.registerClickListener(this);

        rootView = inflater.inflate(R.layout.map_view, container, false);
        // Dropping the title bar has to happen before the dialog's content is set, which is why it
        // is done here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mapView = rootView.findViewById(R.id.map);
        // MapView needs onCreate with the saved state before getMapAsync or any other lifecycle
        // call; the lifecycle overrides below all rely on mapView being set here.
        mapView.onCreate(savedInstanceState);

        // The shared map_view layout may include a search bar; it is hidden for this dialog, and
        // the null check allows layouts without one.
        View searchBar = rootView.findViewById(R.id.search_bar);
        if (searchBar != null) {
            searchBar.setVisibility(View.GONE);
        }

        // The arguments must carry both keys, since populateMap calls methods on the list and on
        // the subject address.
        Bundle args = getArguments();
        List<Address> addresses = args.getParcelableArrayList("addresses");
        Address subjectAddress = args.getParcelable("subjectAddress");
        populateMap(addresses, subjectAddress);

        return rootView;
    }

    private void populateMap(
            final List<Address> addresses,
            final Address subjectAddress) {
        // Filled by every addAddress call, the subject included, and built only in the branch
        // where at least one listed address was added.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // All map work runs in this callback once the map is ready, so markers appear after
        // onCreateView has already returned.
        mapView.getMapAsync(googleMap -> {
            // This adapter supplies the whole info window; getInfoContents is only consulted when
            // getInfoWindow returns null, and getInfoWindow always returns a new TextView.
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Nullable
                @Override
                public View getInfoWindow(Marker marker) {
                    return CompsMapDialog.this.getInfoWindow(marker);
                }

                @Nullable
                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });

            // Tapping a marker's info window looks up that marker's Address and runs showProperty.
            googleMap.setOnInfoWindowClickListener(marker -> {
                Address address = markerMap.get(marker);
                showProperty(address);
            });

            // The subject gets the target icon only when it has both coordinates; otherwise it is
            // left off the map and out of the bounds.
            boolean includeSubject = subjectAddress.hasLatitude() && subjectAddress.hasLongitude();
            if(includeSubject) {
                addAddress(googleMap, R.drawable.target, subjectAddress, builder);
            }

            // With no listed addresses the camera centers on the subject at zoom 16; if the
            // subject also lacks coordinates, the camera is not moved at all.
            if (addresses.size() == 0) {
                logger.warning("Comps map dialog - no addresses");
                // Move the camera to the subject address
                if (includeSubject) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(subjectAddress.getLatitude(), subjectAddress.getLongitude()),
                            16f
                    ));
                }
            } else {
                // Icons are chosen by list index i through BasicPropertyReportCompsFragment's
                // getMarkerResource.
                for (int i = 0; i < addresses.size(); i++) {
                    int markerResource =
                            BasicPropertyReportCompsFragment.Companion.getMarkerResource(i, getActivity());

                    addAddress(googleMap, markerResource, addresses.get(i), builder);
                }
                // The builder holds at least one point here because the list is non-empty, plus
                // the subject when it was included above.
                moveCamera(builder.build(), googleMap);
            }
        });
    }

    /**
     * Moves the camera to the bounds specified by builder.
     *
     * @param bounds    The bounds to set
     * @param googleMap The map object
     */
    private void moveCamera(@NonNull LatLngBounds bounds, @NonNull GoogleMap googleMap) {
        // The full screen size is passed as the map's dimensions. The padding is 12% of screen
        // width, truncated: on a 1080-pixel-wide screen 1080 * 0.12 = 129.6, so 129 pixels are
        // kept clear at each edge.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int bounding = (int) (screenWidth * 0.12);  // offset from edges of the map

        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight, bounding));
    }

    /**
     * Builds the whole info window: the marker snippet, which holds the formatted address,
     * followed by a clickable "Request Profile" line, drawn black on white with 10dp of padding
     * converted to pixels.
     */
    final TextView getInfoWindow(final Marker marker) {
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(marker.getSnippet());
        addText(spannableStringBuilder, "\nRequest Profile", new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Address address = markerMap.get(marker);
                showProperty(address);
            }
        });
        FragmentActivity activity = getActivity();
        int padding =
                AppUtils.Companion.convertDpToPixel(10f, activity);
        TextView textView = new TextView(activity);
        textView.setText(spannableStringBuilder);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.WHITE);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /**
     * Appends the text and spans exactly the appended range. For a 20-character snippet and the
     * 16-character "\nRequest Profile", start is 20 and end is 36. SPAN_EXCLUSIVE_EXCLUSIVE keeps
     * text inserted at either edge outside the span.
     */
    private SpannableStringBuilder addText(SpannableStringBuilder builder, String text, Object what) {
        final int startIndex = builder.length();
        final int endIndex = startIndex + text.length();
        builder.append(text);
        builder.setSpan(what, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void addAddress(
            GoogleMap googleMap, int markerResource, final Address address,
            LatLngBounds.Builder builder) {
        // The Location only carries the coordinates into addMarker.
        Location location = new Location("");
        location.setLatitude(address.getLatitude());
        location.setLongitude(address.getLongitude());
        String snippet = AddressUtils.Companion.getInstance().formatAddress(address);
        // Markers get an empty title and the formatted address as snippet, which getInfoWindow
        // then displays.
        Marker marker = addMarker(location, "", snippet, markerResource, googleMap);
        // This entry is what lets both click paths turn the tapped marker back into its Address.
        markerMap.put(marker, address);
        builder.include(new LatLng(address.getLatitude(), address.getLongitude()));
    }

    private Marker addMarker(Location location, String title, String snippet, int markerResource, GoogleMap googleMap) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                .title(title)
                .snippet(snippet);
        // A non-positive resource id leaves the map's default marker icon in place.
        if (markerResource > 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerResource));
        }
        return googleMap.addMarker(markerOptions);
    }

    /**
     * Run the property web service to show the property info screen.  Close this dialog only if the
     * profile is generated successfully.  If there is a problem displaying the profile we don't want
     * to close the dialog.
     *
     * @param address The address to use for the service call.
     */
    private void showProperty(Address address) {
        // Tracks the event and then starts the query; the dialog stays open until the success
        // callback runs.
        MainActivity activity = (MainActivity) getActivity();
        activity.track("property_report", "comp_sales_map_profile_view");
        PropertyQueryManager propertyQueryManager = new PropertyQueryManager(activity);
        propertyQueryManager.registerCallback(new PropertyQueryManager.RunOnSuccess() {
            @Override
            public void run(WebServiceResult result) {
                // The success callback can arrive after the fragment is detached, so dismissal is
                // skipped in that case; dismissAllowingStateLoss lets it run even after state has
                // been saved.
                if (!CompsMapDialog.this.isDetached()) {
                    CompsMapDialog.this.dismissAllowingStateLoss();
                }
            }
        });

        // Queries the property service for the given Address using the ZIP address type.
        propertyQueryManager.queryWebService(address, PropertyInfoService.EAddressType.ZIP);
    }

    @Override
    public void onClick(View view) {
        // The activity forwards clicks from any view, so ids not listed here are ignored. The menu
        // button reveals the type buttons; picking a type sets it on the map and hides them again.
        mapView.getMapAsync(googleMap -> {
            int id = view.getId();
            if (id == R.id.mapTypeMenuBtn) {
                toggleMapTypeButtons(true);
            } else if (id == R.id.mapTypeStdBtn) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                toggleMapTypeButtons(false);
            } else if (id == R.id.mapTypeSatBtn) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                toggleMapTypeButtons(false);
            } else if (id == R.id.mapTypeHybridBtn) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                toggleMapTypeButtons(false);
            }
        });
    }

    /**
     * After each call exactly one of the type-button group and the menu button is visible.
     */
    private void toggleMapTypeButtons(boolean showTypeButtons) {
        View typeButtons = rootView.findViewById(R.id.mapTypeLayout);
        View menuButton = rootView.findViewById(R.id.mapTypeMenuBtn);
        typeButtons.setVisibility(showTypeButtons ? View.VISIBLE : View.GONE);
        menuButton.setVisibility(showTypeButtons ? View.GONE : View.VISIBLE);
    }

    //Map View Methods
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        // Stop is forwarded to the map before the fragment stops, the reverse order of onStart and
        // onResume, which call super first.
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Remove the click listener registered in onCreateView
        MainActivity activity = (MainActivity) getActivity();
        // Matches the registration in onCreateView, so the activity stops sending clicks once
        // these views are gone; the map is destroyed together with the view.
        activity.unregisterClickListener(this);
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The map writes its own state into the same bundle, which onCreateView later passes back
        // to mapView.onCreate.
        mapView.onSaveInstanceState(bundle);
    }
}
