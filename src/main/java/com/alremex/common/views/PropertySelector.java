/*
 * Lets the user pick one of several locations held by a Property passed in the arguments. onResume
 * builds a two-line address for each location and attaches a click listener. A tap builds an
 * Address from that location's state, county and APN, and starts a web service query by APN
 * through PropertyQueryManager. The list is rebuilt on each resume.
 */
package com.alremex.common.views;

import android.location.Address;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alremex.common.R;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.models.Property;
import com.alremex.common.utils.PropertyQueryManager;
import com.alremex.common.utils.RepConstants;
import com.alremex.common.utils.services.PropertyInfoService;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class PropertySelector extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.multiple_properties_view, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        ArrayList<RecycleAdapter.Datum> searchTerms = new ArrayList<>();
        Bundle args = this.getArguments();

        // The arguments must hold a wrapped Property under this key. Its locations list sets the
        // row order that the click index relies on.
        Property property = Parcels.unwrap(args.getParcelable("com.alremex.common.propertyData"));
        List<Property.PropertyLocation> locations = property.getLocations();
        String streetLine;

        for(Property.PropertyLocation location:locations) {
            // Both lines go through the address_line format and Html.fromHtml, so markup becomes
            // plain text. unitNumber must be non-null, because it is trimmed.
            streetLine = Html.fromHtml(getResources().getString(R.string.address_line, location.address)).toString();
            Spanned unitLine = Html.fromHtml(getResources().getString(R.string.address_line, location.unitNumber.trim()));

            // The unit is appended only when its formatted text is not empty.
            if(unitLine.length() > 0) {
                streetLine += (" " + unitLine);
            }

            // For example, address "12 Oak St", unit "B", city "Austin", state "TX" and zip
            // "78701" give "12 Oak St B\nAustin, TX 78701".
            String address = streetLine + "\n" + location.city + ", " + location.state + " " + location.zip;
            searchTerms.add(new RecycleAdapter.Datum(address));
        }

        RecyclerView view = rootView.findViewById(R.id.MultiplePropertyListView);
        RecyclerViewBuilder builder = new RecyclerViewBuilder(activity, view);

        // Index i matches locations because searchTerms was filled in the same order.
        builder.setClickListener((i) -> {
            Address location = new Address(RepConstants.LOCALE);
            Property.PropertyLocation searchTerm = locations.get(i);

            location.setAdminArea(searchTerm.state);
            location.setSubAdminArea(searchTerm.county);

            Bundle extras = new Bundle();
            // The APN goes into the Address extras under "apn", and only state and county are set
            // on the Address.
            extras.putString("apn", searchTerm.apn);
            location.setExtras(extras);

            // Tracks the pick as "|county|state||", with the city and zip slots left empty.
            activity.track("property_selection", "property_selected", "|" + searchTerm.county + "|" + searchTerm.state + "||", null);
            showProperty(location);
        });

        builder.setLayoutResource(R.layout.white_prop_list_small)
               .setViewIds(android.R.id.text1)
               .setData(searchTerms)
               .build();

        // Hides the activity's progress once the list is built.
        getMainActivity(MainActivity::hideProgress);
    }

    /**
     * Starts a new web service lookup with the APN address type, using the Address built from the
     * chosen location.
     */
    private void showProperty(Address address) {
        logger.info("Querying web service from property list");
        MainActivity activity = (MainActivity) getActivity();
        new PropertyQueryManager(activity).queryWebService(address, PropertyInfoService.EAddressType.APN);
    }

}
