// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter from databinding-runtime
// (databinding-adapters), which the registries here do not serve. Only setText, which the
// generated bindings call.
package androidx.databinding.adapters;

import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
    /**
     * Sets the text only when it differs, so a rebind does not move the cursor or retrigger text
     * watchers of a field the user is editing. Null counts as empty.
     */
    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        if (!(text instanceof Spanned) && TextUtils.equals(text, oldText)) {
            return;
        }
        view.setText(text);
    }
}
