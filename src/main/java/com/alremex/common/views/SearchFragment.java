/*
 * Provides a search screen that inflates the layout in viewId, adds a state spinner and starts
 * property lookups for an address. The chosen state is kept in a static field shared by every
 * instance and saved in LocalStorage under "defaultState", so it carries over between screens and
 * launches. onCreateView must run first, because it creates the storage and the spinner that the
 * static helpers and setStateSelection use. onResume then moves the spinner to the saved state,
 * and startSearch passes an address to PropertyQueryManager.
 */
package com.alremex.common.views;

import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.alremex.common.R;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.LocalStorage;
import com.alremex.common.utils.PropertyQueryManager;
import com.alremex.common.utils.services.PropertyInfoService;

public class SearchFragment extends DataEntryFragment {

    /**
     * Layout resource inflated by onCreateView; it must hold a valid layout id before the view is
     * created.
     */
    int viewId;
    private Spinner stateSpinner;
    /**
     * Cached state name, shared by all instances and null until first loaded from storage.
     */
    private static String selectedState;

    /**
     * Reads storage only while the cache is null, so a state already chosen in this process wins
     * over the stored one; storage must already be set, which onCreateView does before
     * addStateSpinner.
     */
    private static void fetchDefaultState() {
        if (selectedState == null) {
            selectedState = storage.getItem("defaultState");
        }
    }

    static String getSelectedState() {
        return selectedState;
    }

    private static void setSelectedState(String state) {
        storage.setItem("defaultState", state);
        selectedState = state;
    }

    private static LocalStorage storage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(viewId, container, false);

        // Storage is static, so it is built once from the first activity and reused afterwards.
        if (storage == null) {
            storage = AppUtils.Companion.getInstance(getActivity()).getLocalStorage();
        }

        addStateSpinner();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setStateSelection();
    }

    void startSearch(Address address, PropertyInfoService.EAddressType apn) {
        logger.info("Querying web service from search activity");
        MainActivity activity = (MainActivity) getActivity();
        PropertyQueryManager queryManager = new PropertyQueryManager(activity);
        // Only a NETWORK error leads back to the previous screen; any other result is ignored
        // here.
        queryManager.registerCallback(result -> {
            if (result.getError().equals(PropertyInfoService.ErrorCode.NETWORK)) {
                activity.onBackPressed();
            }
        });
        queryManager.queryWebService(address, apn);
    }

    private Spinner addStateSpinner() {
        fetchDefaultState();
        Spinner spinner = setUpSpinner(R.id.state_spinner_dark, R.id.state_spinner_light, R.array.states, getActivity());

        stateSpinner = spinner;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection updates both the stored default and the cache, including the one
                // made by setStateSelection on resume.
                setSelectedState(parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }

    /**
     * Falls back to index 0 when no state is saved or the saved name is not in the array; if the
     * saved name is the third entry, index 2 is selected.
     */
    void setStateSelection() {
        int index = 0;
        if (selectedState != null && selectedState.length() > 0) {
            String[] states = getResources().getStringArray(R.array.states);
            for (int i=0; i< states.length; i++) {
                if (states[i].equals(selectedState)) {
                    index = i;
                    break;
                }
            }
        }
        stateSpinner.setSelection(index);
    }
}
