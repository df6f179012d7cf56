// Stand-in for com.andreabaccega.widget.FormEditText (android-form-edittext), which the registries
// here do not serve. Minimal: lets layouts inflate it; validation members come from its other callers.
package com.andreabaccega.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FormEditText extends androidx.appcompat.widget.AppCompatEditText {
    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
