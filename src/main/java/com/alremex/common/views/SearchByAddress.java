/*
 * Form fragment for a property search by street address, in one of two modes picked by a spinner:
 * street plus ZIP, or street plus city and state. The spinner listener flips isZip and reshapes
 * the form, and search reads isZip to decide which fields to validate and which address parts to
 * fill. A valid search is saved, tracked and passed to startSearch with the matching address type.
 * When saved address data exists, onCreateView restores the spinner mode and refills the fields.
 */
package com.alremex.common.views;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alremex.common.R;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.QueryDataContainer;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.services.PropertyInfoService;

import java.util.Locale;

public class SearchByAddress extends SearchFragment {

    /**
     * Starts true to match spinner position 0, so the first selection of that position does not
     * clear the city/ZIP field.
     */
    private boolean isZip = true;

    private View stateLayout;
    private TextView cityZipLabel;
    private EditText cityZipEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewId = R.layout.enter_address;
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        final MainActivity context = (MainActivity) getActivity();

        // Position 0 of enter_address_items is ZIP mode and position 1 is city/state, as both the
        // listener and loadSavedQueryData assume.
        Spinner spnrSearchType = setUpSpinner(R.id.AddrSpinnerDark, R.id.AddrSpinnerLight, R.array.enter_address_items, context);
        spnrSearchType.setOnItemSelectedListener(new MyOnItemSelectedListener());

        setClearButtons(rootView);

        Button btn = rootView.findViewById(R.id.EnterAddressSubmitBtn);
        if (btn != null)
            btn.setOnClickListener(take -> search(rootView));

        stateLayout = rootView.findViewById(R.id.state_layout);
        cityZipLabel = (TextView)rootView.findViewById(R.id.city_or_zip_label);
        cityZipEdit = rootView.findViewById(R.id.city_zip);

        // The saved mode's position goes to the spinner, whose listener then adjusts the layout to
        // match.
        AppUtils appUtils = AppUtils.Companion.getInstance(context);
        if ( appUtils.getSavedQueryData().getHasAddressData() ) {
            int position = loadSavedQueryData();
            spnrSearchType.setSelection(position);
        }

        return  rootView;
    }

    private void search(View v) {

        MainActivity context = (MainActivity)getActivity();
        Address address=new Address(Locale.US);
        PropertyInfoService.EAddressType searchType;

        EditText stEdit = v.findViewById(R.id.street_address);
        String unit = ((EditText)v.findViewById(R.id.unit)).getText().toString();

        // ZIP mode requires only the street and the ZIP; the unit is optional.
        if (isZip) {

            if (stEdit.getText().length()==0 || cityZipEdit.getText().length()==0) {
                Toast.makeText(context,R.string.error_address_zip, Toast.LENGTH_LONG).show();
                return;
            }

            String address_start = stEdit.getText().toString();
            // The unit is folded into the address line: street "12 Main St" with unit "4B" gives
            // "12 Main St Unit 4B".
            if (StringUtilities.isNotBlank(unit)) address_start += " Unit " + unit;
            address.setAddressLine(0,address_start);
            address.setPostalCode(cityZipEdit.getText().toString());
            searchType = PropertyInfoService.EAddressType.ZIP;

            // Street and unit are stored separately rather than as the joined line, with an empty
            // state in ZIP mode, so a reload refills each field as it was typed.
            AppUtils.Companion.getInstance(context).getSavedQueryData().storeAddressSearch(stEdit.getText().toString(), unit,
                    cityZipEdit.getText().toString(), "", searchType);

            // The track label is pipe-separated, with only the ZIP filled, after three empty
            // slots.
            context.track("search", "zip_search", "|||" + address.getPostalCode(), null);
        } else {

            String s= getSelectedState();
            // City mode also needs a non-empty state from the selector, which is null-checked
            // first.
            if (stEdit.getText().length()==0 || cityZipEdit.getText().length()==0 || s==null || s.length()==0) {
                Toast.makeText(context,R.string.error_address_city, Toast.LENGTH_LONG).show();
                return;
            }

            String address_start = stEdit.getText().toString();
            if (StringUtilities.isNotBlank(unit)) address_start += " Unit " + unit;
            address.setAddressLine(0,address_start);
            address.setLocality(cityZipEdit.getText().toString());
            address.setAdminArea(s);
            searchType= PropertyInfoService.EAddressType.CITYSTATE;

            AppUtils.Companion.getInstance(context).getSavedQueryData().storeAddressSearch(stEdit.getText().toString(), unit,
                    cityZipEdit.getText().toString(), s, searchType);

            context.track("search", "city_state_search", address.getLocality() + "||" + address.getAdminArea() + "||", null);
        }

        startSearch(address,searchType);
    }

    /**
     * Each clear button empties its own field, looking it up again in rootView.
     */
    private void setClearButtons(View view) {

        view.findViewById(R.id.clear_addr_btn).setOnClickListener(v -> {
            EditText stEdit = rootView.findViewById(R.id.street_address);
            stEdit.setText("");
        });

        view.findViewById(R.id.clear_unit_btn).setOnClickListener(v -> {
            EditText unitEdit = rootView.findViewById(R.id.unit);
            unitEdit.setText("");
        });

        view.findViewById(R.id.clear_city_zip_btn).setOnClickListener(v -> {
            EditText cityZip = rootView.findViewById(R.id.city_zip);
            cityZip.setText("");
        });
    }

    private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // Position 0 means ZIP; any other position means city/state.
            boolean isZipNow = pos == 0;
            // Only a real mode change clears the city/ZIP text, so a value typed for one mode is
            // not carried into the other; reselecting the same mode keeps it.
            boolean needsClear = isZipNow != isZip;
            isZip = isZipNow;

            if (needsClear) {
                cityZipEdit.setText("");
            }

            if (isZip) {
                stateLayout.setVisibility(View.GONE);
                cityZipLabel.setText(R.string.zip_code);
                // ZIP mode switches the keyboard to numbers, and city mode switches back to plain
                // text.
                cityZipEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                stateLayout.setVisibility(View.VISIBLE);
                cityZipLabel.setText(R.string.city);
                cityZipEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }

    /**
     * Returns the spinner position for the saved mode, 1 for CITYSTATE and 0 otherwise, and fills
     * the fields later rather than at once.
     */
    private int loadSavedQueryData() {

        AppUtils appUtils = AppUtils.Companion.getInstance(getActivity());
        QueryDataContainer savedData = appUtils.getSavedQueryData();
        int position=0;

        if ( PropertyInfoService.EAddressType.CITYSTATE.equals(savedData.getSearchType()) ) position=1;

        EditText stEdit=rootView.findViewById(R.id.street_address);
        EditText unitEdit=rootView.findViewById(R.id.unit);

        setStateSelection();

        Handler handler=new Handler ();
        // The text is set 500 ms later on this thread's looper instead of now: a mode switch from
        // the spinner clears cityZipEdit, so text set before that switch would be lost. The state
        // selection is restored immediately.
        handler.postDelayed(() -> {
            stEdit.setText(savedData.getAddress());
            unitEdit.setText(savedData.getUnit());
            cityZipEdit.setText(savedData.getZip());
            // Runs only after the delayed fill, so it follows the restored values.
            doneEnteringData();
        }, 500);

        return position;
    }
}
