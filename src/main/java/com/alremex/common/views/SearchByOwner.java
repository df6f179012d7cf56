/*
 * Form fragment for a property search by owner name. It reads first and last name, county, state
 * and ZIP, requires the last name, county and state, then saves the query, tracks it and passes an
 * OWNER-type Address to startSearch. The names ride in the address extras under "firstName" and
 * "lastName", while county, state and ZIP go into the sub-admin area, admin area and postal code.
 * Saved owner data, when present, is refilled on creation.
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

public class SearchByOwner extends SearchFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewId = R.layout.enter_owner;
        rootView = (View) super.onCreateView(inflater, container, savedInstanceState);

        final MainActivity context=(MainActivity)getActivity();

        setClearButtons();

        Button btn =rootView.findViewById(R.id.EnterOwnerSubmitBtn);
        if (btn != null)
            btn.setOnClickListener(arg0 -> search());

        AppUtils appUtils = AppUtils.Companion.getInstance(context);

        // Refills only when saved owner data exists.
        if ( appUtils.getSavedQueryData().getHasOwnerData() ) loadSavedQueryData();

        return  rootView;
    }

    private void search() {

        MainActivity context=(MainActivity)getActivity();
        Address address=new Address(new Locale ("US"));
        EditText etLname=rootView.findViewById(R.id.AddrEditLastName);
        EditText etFname=rootView.findViewById(R.id.AddrEditFirstName);
        EditText etCty=rootView.findViewById(R.id.AddrEditCounty);
        EditText etZip=rootView.findViewById(R.id.AddrEditZip);

        String fname = etFname.getText().toString();
        String lname = etLname.getText().toString();
        String cty = etCty.getText().toString();
        // First name and ZIP may be empty and are passed on as typed.
        String zip=etZip.getText().toString();
        String state = getSelectedState();
        PropertyInfoService.EAddressType searchType= PropertyInfoService.EAddressType.OWNER;

        boolean  noCtyOrState;
        // A blank county or a missing or empty state blocks the search; state is null-checked
        // before its length is read.
        noCtyOrState =cty.length()<=0 || state == null || state.length()<=0;

        // Last name is the only required name part: with a last name and a county but no state
        // selected, error_owner still appears.
        if (lname.length()==0 || noCtyOrState)
            Toast.makeText(context,R.string.error_owner, Toast.LENGTH_LONG).show();
        else {

            Bundle extras = new Bundle();
            extras.putString("firstName", fname);
            extras.putString("lastName", lname);
            address.setExtras(extras);
            address.setSubAdminArea(cty);
            address.setAdminArea(state);
            address.setPostalCode(zip);

            // Stored in full, including the optional first name and ZIP, so a reload restores
            // every field.
            AppUtils.Companion.getInstance(context).getSavedQueryData().storeOwnerSearch(fname,lname,cty,state,zip);

            doneEnteringData(); // Do before startSearch

            // The track label is pipe-separated county, state and ZIP; the names are not included.
            context.track("search","owner_name_search","|" + cty + "|" + state + "|" + zip,null);

            startSearch(address,searchType);
        }
    }

    /**
     * One clear button per text field, each emptying its matching EditText.
     */
    private void setClearButtons() {

        rootView.findViewById(R.id.clearFNameBtn).setOnClickListener(v -> {

            EditText et = rootView.findViewById(R.id.AddrEditFirstName);
            et.setText("");
        });

        rootView.findViewById(R.id.clearLNameBtn).setOnClickListener(v -> {

            EditText et = rootView.findViewById(R.id.AddrEditLastName);
            et.setText("");
        });

        rootView.findViewById(R.id.clearCountyBtn).setOnClickListener(v -> {

            EditText et = rootView.findViewById(R.id.AddrEditCounty);
            et.setText("");
        });

        rootView.findViewById(R.id.clearZipBtn).setOnClickListener(v -> {

            EditText et = rootView.findViewById(R.id.AddrEditZip);
            et.setText("");
        });
    }

    /**
     * Fills all four fields from the saved query at once, then restores the state choice.
     */
    private void loadSavedQueryData() {

        EditText etLname = rootView.findViewById(R.id.AddrEditLastName);
        EditText etFname = rootView.findViewById(R.id.AddrEditFirstName);
        EditText etCty = rootView.findViewById(R.id.AddrEditCounty);
        EditText etZip = rootView.findViewById(R.id.AddrEditZip);

        AppUtils appUtils = AppUtils.Companion.getInstance(getActivity());
        QueryDataContainer savedData = appUtils.getSavedQueryData();

        etFname.setText(savedData.getFirstName());
        etLname.setText(savedData.getLastName());
        etCty.setText(savedData.getCounty());
        etZip.setText(savedData.getZip());

        setStateSelection();

        // Called last, so it runs with every field already restored.
        doneEnteringData();
    }
}
