/*
 * Marks a fragment's text as changed when any `EditText` under its root view is edited, and clears
 * that mark when the fragment pauses. `onCreateView` searches the tree under `rootView`
 * depth-first with `findViews`. It turns off long-press selection on each `EditText` found and
 * attaches a watcher that sets `dirtyText` on any change. `rootView` must be set before this
 * method runs; if it is null, no view matches and nothing is set up.
 */
package com.alremex.common.views;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

class DataEntryFragment extends BaseFragment {

    /**
     * Becomes true on any text change in a found field and is reset by `doneEnteringData`.
     */
    private boolean dirtyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        List<View> views = findViews(EditText.class);
        for (View view: views) {

            // disable the long press selection popup
            EditText editField = (EditText)view;
            editField.setLongClickable(false);

            // track that the text has been edited
            editField.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit in any field sets the single shared flag; it does not record which
                    // field changed.
                    DataEntryFragment.this.dirtyText = true;
                }
            });
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing counts as finishing entry, so the changed-text mark does not survive into the
        // next resume.
        doneEnteringData();
    }

    void doneEnteringData() {
        dirtyText = false;
    }

    private List<View> findViews(Class classToFind) {
        List<View> foundViews = new ArrayList<>();
        findViews(this.rootView, classToFind, foundViews);
        return foundViews;
    }

    /**
     * The search is a pre-order walk: a matching view is added before its children. A `ViewGroup`
     * that matches is added and still searched for further matches inside it.
     */
    private void findViews(View view, Class classToFind, List<View> foundViews) {
        if (classToFind.isInstance(view)) {
            foundViews.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = viewGroup.getChildAt(index);
                findViews(child, classToFind, foundViews);
            }
        }
    }
}
