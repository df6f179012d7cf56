/*
 * Lists the user's saved property reports, opens one in PropertyInfoDisplay on a tap, and deletes
 * one on a swipe. getReports loads the reports, fills propertyList in the same order as the
 * adapter rows, and maps each property back to its report. Clicks and swipes index propertyList by
 * adapter position, so the list and the adapter must be changed together. The fragment shows its
 * own progress dialog fragment while loading.
 */
package com.alremex.common.views;

import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.alremex.common.R;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.models.Property;
import com.alremex.common.models.PropertyReport;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.RepConstants;
import com.alremex.common.utils.services.PropertyInfoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class PropertyList extends BaseFragment {
    /**
     * Maps each listed property to the report it came from, so a swipe can delete the stored
     * report too.
     */
    private final Map<Property, PropertyReport> propertyMap = new HashMap<>();
    private RecycleAdapter listAdapter;
    /**
     * Stays null until the first load returns, and is then rebuilt in row order on each load.
     */
    private List<Property> propertyList;
    /**
     * Holds the last dialog that showProgress created, so hideProgress can dismiss it.
     */
    private DialogFragment progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.multiple_properties_view, container, false);

        RecyclerView view = rootView.findViewById(R.id.MultiplePropertyListView);

        RecyclerViewBuilder builder = new RecyclerViewBuilder(getActivity(), view);
        // The click callback gives a row index, cast to int. The swipe uses the view holder's
        // current adapter position.
        listAdapter = builder.setClickListener((i) -> this.propertyClicked((int) i))
                .setSwipeListener((viewHolder) -> delete(viewHolder.getAdapterPosition()))
                .build();

        TextView txtVw = rootView.findViewById(R.id.MultiplePropertyTxtVw);
        txtVw.setText(R.string.previous_properties);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Progress is shown before the asynchronous load, and getReports hides it on both success
        // and error.
        showProgress();
        getMainActivity(this::getReports);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        Toast.makeText(activity, R.string.swipe_delete, Toast.LENGTH_SHORT).show();
        // This hides the activity's progress, which is separate from the dialog this fragment
        // shows while loading.
        activity.hideProgress();
        activity.track("previous_searches", "screen_view");
    }

    private void getReports(MainActivity activity) {
        PropertyReport.getReports(activity, (queryResults) -> {
            propertyList = new ArrayList<>();

            // With no saved reports, a dialog says so and the adapter is given no data.
            if (queryResults.size() == 0) {
                DialogUtils.Companion.getInstance(activity).showDialog(R.string.no_reports, activity);
            } else {
                List<RecycleAdapter.Datum> searchTerms = new ArrayList<>();

                for (PropertyReport query : queryResults) {
                    Property property = query.getReportContent();
                    // Each row shows the property text and its primary owner name, in the same
                    // order as propertyList.
                    searchTerms.add(new RecycleAdapter.Datum(property.toString(), property.getPrimaryOwnerName()));
                    propertyList.add(property);
                    propertyMap.put(property, query);
                }

                listAdapter.setData(searchTerms);
            }

            hideProgress();
        }, (e) -> {
            logger.severe("Error getting property reports", e);
            hideProgress();
            DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
        });
    }

    @Override
    public void showProgress() {
        FragmentManager fragmentManager = ((FragmentActivity) getActivity()).getSupportFragmentManager();
        // A new dialog is created on each call, and it replaces the reference hideProgress uses.
        progressDialog = new DialogUtils.ProgressDialog();
        progressDialog.show(fragmentManager, "progress");
    }

    /**
     * The dialog is dismissed allowing state loss, so it also closes after the state is saved; a
     * failed dismiss is ignored.
     */
    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismissAllowingStateLoss();
            } catch (IllegalStateException | NullPointerException e) {
                // Ignored
            }
        }
    }

    /**
     * Removes the property from propertyList first, then removes the adapter row at the same
     * index, so the two stay aligned. The row is removed whether or not the report is found or
     * deleted, and the background delete only logs its result.
     */
    private void delete(int position) {
        Property property = propertyList.remove(position);
        PropertyReport report = propertyMap.get(property);

        if (report == null) {
            logger.severe(property.getAddressString() + " not found in report map");
        } else {
            report.deleteInBackground((ParseException e) -> {
                if (e == null) {
                    logger.debug("Deleted property report " + report.getObjectId());
                } else {
                    logger.severe("Error deleting property report " + report.getObjectId());
                }
            });
        }

        listAdapter.delete(position);
    }

    private Property getItem(int position) {
        return propertyList.get(position);
    }

    /**
     * Builds an Address from the saved property, adding the unit to the street line when it is not
     * empty. For example, "12 Oak St" with unit "B" becomes "12 Oak St B".
     */
    private void propertyClicked(int position) {
        Address address = new Address(RepConstants.LOCALE);
        Property property = getItem(position);

        String streetAddress = property.getStreetAddress();
        String unit = property.getUnit();
        String city = property.getCity();
        String state = property.getState();
        String zip = property.getZip();

        if (unit != null && unit.length() > 0) {
            streetAddress += " " + unit;
        }

        address.setAddressLine(0, streetAddress);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setPostalCode(zip);

        PropertyInfoService.EAddressType addressType = PropertyInfoService.EAddressType.ZIP;
        // For example, city "Austin", state "TX" and zip "78701" give "Austin||TX|78701" for
        // tracking.
        String locationInfo = city + "||" + state + "|" + zip;

        MainActivity activity = (MainActivity) getActivity();
        activity.track("property_selection", "property_selected", locationInfo, null);

        showProperty(address, addressType, property);
    }

    /**
     * Passes the address, the address type and the saved property, with queryWebservice and
     * preQuery both set to false. PropertyInfoDisplay reads the property under the propertyData
     * key.
     */
    private void showProperty(Address address, PropertyInfoService.EAddressType addressType, Property property) {
        Bundle args = new Bundle();
        args.putParcelable("com.alremex.common.propertyAddress", address);
        args.putSerializable("com.alremex.common.addressType", addressType);
        args.putParcelable("com.alremex.common.propertyData", Parcels.wrap(property));
        args.putBoolean("com.alremex.common.queryWebservice", false);
        args.putBoolean("com.alremex.common.preQuery", false);

        MainActivity activity = (MainActivity) getActivity();
        PropertyInfoDisplay propertyInfoDisplay = new PropertyInfoDisplay();
        propertyInfoDisplay.setArguments(args);
        activity.replaceFragment(propertyInfoDisplay);}

}
