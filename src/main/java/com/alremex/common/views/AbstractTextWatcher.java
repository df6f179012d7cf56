/*
 * Formats currency input as the user types: after each edit it strips the text with
 * cleanCurrencyString and passes any remaining text to the subclass format method. The watcher
 * removes itself while it edits and adds itself back afterwards, so its own changes do not
 * re-enter afterTextChanged.
 */
package com.alremex.common.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.alremex.common.utils.StringUtilities;

import java.lang.ref.WeakReference;

abstract class AbstractTextWatcher implements TextWatcher {

    /**
     * Weak, so the watcher does not keep the field alive; once the field is collected, edits are
     * ignored.
     */
    private final WeakReference<EditText> editTextWeakReference;

    AbstractTextWatcher(EditText editText) {
        editTextWeakReference = new WeakReference<EditText>(editText);
    }

    public void afterTextChanged(Editable s) {

        EditText editText = editTextWeakReference.get();
        if (editText == null) {
            return;
        }

        // Empty text is left untouched, so a cleared field stays empty.
        if (s.length() == 0) {
            return;
        }

        editText.removeTextChangedListener(this);

        StringUtilities.cleanCurrencyString(s);

        if (s.length() > 0) {
            format(s, editText);
        }

        editText.addTextChangedListener(this);
    }

    protected abstract void format(Editable s, EditText editText);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
