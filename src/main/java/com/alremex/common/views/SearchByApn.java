/*
 * Form fragment for a property search by parcel number. County, state and APN are read from the
 * form, checked to be non-empty, then saved, tracked and passed to startSearch as an APN-type
 * Address. The APN travels in the address extras under "apn", because Address has no field for it.
 * When saved APN data exists, the fields and the state selection are refilled directly on
 * creation.
 */
package com.alremex.common.views;

import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alremex.common.R;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.QueryDataContainer;
import com.alremex.common.utils.services.PropertyInfoService;

import java.util.Locale;

public class SearchByApn extends SearchFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewId = R.layout.enter_apn;
        rootView = (View) super.onCreateView(inflater, container, savedInstanceState);

        final MainActivity context = (MainActivity) getActivity();

        setClearButtons();

        Button btn = rootView.findViewById(R.id.EnterApnSubmitBtn);

        if (btn != null)
            btn.setOnClickListener(take -> search());

        AppUtils appUtils = AppUtils.Companion.getInstance(context);

        if ( appUtils.getSavedQueryData().getHasApnData() ) loadSavedQueryData();

        return  rootView;
    }

    private void search() {

        MainActivity context=(MainActivity)getActivity();
        Address address=new Address(new Locale ("US"));
        EditText etCounty=(EditText)rootView.findViewById(R.id.AddrEditCounty);
        EditText etApn=(EditText)rootView.findViewById(R.id.AddrEditApn);

        String county=etCounty.getText().toString();
        String state=getSelectedState();
        String apn=etApn.getText().toString();
        PropertyInfoService.EAddressType searchType= PropertyInfoService.EAddressType.APN;

        // All three values are required; if one is missing, only a toast is shown and nothing is
        // saved.
        if (county.length()==0 || state.length()==0 || apn.length()==0)
            Toast.makeText(context,R.string.error_apn, Toast.LENGTH_LONG).show();
        else {

            // County goes into the sub-admin area and state into the admin area, the same split
            // that SearchByOwner uses.
            address.setSubAdminArea(county);
            address.setAdminArea(state);
            Bundle extras = new Bundle();
            extras.putString("apn",apn);
            address.setExtras(extras);
            // Saved before the search starts so loadSavedQueryData can refill the form later.
            AppUtils.Companion.getInstance(context).getSavedQueryData().storeApnSearch(state, county, apn);

            doneEnteringData(); // Do before startSearch

            context.track("search", "apn_search", "|" + county + "|" + state + "||", null);

            startSearch(address,searchType);
        }
    }

    /**
     * Each button empties its own field.
     */
    private void setClearButtons() {

        rootView.findViewById(R.id.clearCountyBtn).setOnClickListener(view -> {
            EditText et = rootView.findViewById(R.id.AddrEditCounty);
            et.setText("");
        });

        rootView.findViewById(R.id.clearApnBtn).setOnClickListener(view -> {

            EditText et = rootView.findViewById(R.id.AddrEditApn);
            et.setText("");
        });
    }

    /**
     * Unlike SearchByAddress, this fills the fields immediately, since no spinner mode change here
     * can clear them.
     */
    private void loadSavedQueryData() {

        EditText etCounty = rootView.findViewById(R.id.AddrEditCounty);
        EditText etApn = rootView.findViewById(R.id.AddrEditApn);

        AppUtils appUtils = AppUtils.Companion.getInstance(getActivity());
        QueryDataContainer savedData = appUtils.getSavedQueryData();

        etCounty.setText(savedData.getCounty());
        etApn.setText(savedData.apn);

        setStateSelection();

        // Called after the fields and the state are restored, so it follows the refilled values.
        doneEnteringData();
    }
}
