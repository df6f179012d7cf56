package com.alremex.common.views;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

/**
 * Wraps the view of a sort spinner (an AdapterView, e.g. a Spinner), so the list screen sets it
 * up without casting.
 */
class SpinnerHelper {

    private final AdapterView<SpinnerAdapter> spinner;

    @SuppressWarnings("unchecked")
    SpinnerHelper(View view) {
        this.spinner = (AdapterView<SpinnerAdapter>) view;
    }

    void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    ViewTreeObserver getViewTreeObserver() {
        return spinner.getViewTreeObserver();
    }

    View getSelectedView() {
        return spinner.getSelectedView();
    }
}
