// Stand-in for androidx.databinding.DataBindingUtil from databinding-runtime, which the registries
// here do not serve. Written from its callers in this project: the screens inflate their bound
// layouts with it, and the app's binding classes ask it for the default component.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    /** The app's bound layouts are all its own module's. */
    private static final com.alremex.common.DataBinderMapperImpl layouts = new com.alremex.common.DataBinderMapperImpl();

    /** The app's layouts use static binding adapters only, so there is no component. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // Attached, the inflater returns the parent; the layout's root is the child it added last.
        View root = attachToParent && parent != null ? parent.getChildAt(parent.getChildCount() - 1) : view;
        return bind(null, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        return (T) layouts.getDataBinder(component, root, layoutId);
    }
}
