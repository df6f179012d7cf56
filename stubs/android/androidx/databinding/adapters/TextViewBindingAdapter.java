// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter (databinding-adapters), which
// the registries here do not serve. Only setText, which the app's binding classes call.
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
    /**
     * Every rebind sets each bound text again; a view that already shows the text is left as it
     * is, so a field being edited keeps its cursor. Null shows as empty.
     */
    public static void setText(TextView view, CharSequence text) {
        if (!TextUtils.equals(view.getText(), text == null ? "" : text)) {
            view.setText(text);
        }
    }
}
