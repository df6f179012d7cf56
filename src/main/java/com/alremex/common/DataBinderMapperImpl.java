/*
 * Maps this module's four data-bound layouts to their binding classes for the AndroidX data
 * binding framework. A layout resource id is first translated through INTERNAL_LAYOUT_ID_LOOKUP
 * into a local constant from 1 to 4. The root view's tag is then checked against the expected
 * "layout/<name>_0" string before the matching binding is constructed. getLayoutId and
 * convertBrIdToString do the reverse lookups, from tag strings and from BR ids. Layouts this
 * mapper does not know yield null, and collectDependencies adds the library's base adapter mapper
 * as a further mapper.
 */
package com.alremex.common;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alremex.common.databinding.AddressBarDataboundBindingImpl;
import com.alremex.common.databinding.FarmReportViewBindingImpl;
import com.alremex.common.databinding.PropertyViewBindingImpl;
import com.alremex.common.databinding.SettingScreenBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local ids start at 1 so that 0, which SparseIntArray.get returns for a missing key, can mean
     * "not one of this module's layouts".
     */
    private static final int LAYOUT_ADDRESSBARDATABOUND = 1;
    private static final int LAYOUT_FARMREPORTVIEW = 2;
    private static final int LAYOUT_PROPERTYVIEW = 3;
    private static final int LAYOUT_SETTINGSCREEN = 4;
    /**
     * Keyed by R.layout id, with the LAYOUT_ constants as values; sized for exactly the four
     * entries put in the static block.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.address_bar_databound, LAYOUT_ADDRESSBARDATABOUND);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.farm_report_view, LAYOUT_FARMREPORTVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.property_view, LAYOUT_PROPERTYVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_screen, LAYOUT_SETTINGSCREEN);
    }

    public DataBinderMapperImpl() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Zero means the layout id is unknown here, so null is returned rather than an error.
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            // The tag is the only evidence that the view was inflated from the expected layout, so
            // a missing tag is an error rather than a null result.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                // Cases 1 to 4 follow the LAYOUT_ constants; e.g. R.layout.property_view maps to 3
                // and then needs the tag "layout/property_view_0", otherwise an
                // IllegalArgumentException is thrown.
                switch(localizedLayoutId) {
                    case 1:
                        if ("layout/address_bar_databound_0".equals(tag)) {
                            return new AddressBarDataboundBindingImpl(bindingComponent, view);
                        }

                        throw new IllegalArgumentException("The tag for address_bar_databound is invalid. Received: " + tag);
                    case 2:
                        if ("layout/farm_report_view_0".equals(tag)) {
                            return new FarmReportViewBindingImpl(bindingComponent, view);
                        }

                        throw new IllegalArgumentException("The tag for farm_report_view is invalid. Received: " + tag);
                    case 3:
                        if ("layout/property_view_0".equals(tag)) {
                            return new PropertyViewBindingImpl(bindingComponent, view);
                        }

                        throw new IllegalArgumentException("The tag for property_view is invalid. Received: " + tag);
                    case 4:
                        if ("layout/setting_screen_0".equals(tag)) {
                            return new SettingScreenBindingImpl(bindingComponent, view);
                        }

                        throw new IllegalArgumentException("The tag for setting_screen is invalid. Received: " + tag);
                }

                return null;
            }
        } else {
            return null;
        }
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array gives null before any lookup; otherwise only the first view's tag
        // is examined.
        if (views != null && views.length != 0) {
            int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
            if (localizedLayoutId > 0) {
                Object tag = views[0].getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public int getLayoutId(String tag) {
        // Null and unknown tags both yield 0; e.g. "layout/setting_screen_0" yields
        // R.layout.setting_screen.
        Integer tmpVal = tag == null ? null : InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    public String convertBrIdToString(int localId) {
        // Gives null for any id outside 0 to 5; e.g. 3 gives "property", matching BR.property.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holder class whose map is built only when getLayoutId first touches it, not when the mapper
     * itself is loaded.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap(4);

        private InnerLayoutIdLookup() {
        }

        static {
            sKeys.put("layout/address_bar_databound_0", R.layout.address_bar_databound);
            sKeys.put("layout/farm_report_view_0", R.layout.farm_report_view);
            sKeys.put("layout/property_view_0", R.layout.property_view);
            sKeys.put("layout/setting_screen_0", R.layout.setting_screen);
        }
    }

    /**
     * These names must stay in step with the BR constants, so both change together when a bindable
     * variable is added.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray(7);

        private InnerBrLookup() {
        }

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "settings");
            sKeys.put(2, "fragment");
            sKeys.put(3, "property");
            sKeys.put(4, "name");
            sKeys.put(5, "farm");
        }
    }
}
