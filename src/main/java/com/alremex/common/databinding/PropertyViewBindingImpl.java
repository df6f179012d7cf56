/*
 * Binds a property-details screen: the inflated view tree is mapped into 33 indexed slots, two
 * variables (a click listener and a Property model) are held, and an included address-bar binding
 * is forwarded both values. Pending work is tracked in the bitmask mDirtyFlags: 0x1 is an
 * address-bar change, 0x2 the listener, 0x4 the property and 0x8 a full invalidation. Setters,
 * invalidateAll and the address-bar callback each set bits under synchronized(this) and request a
 * rebind. executeBindings then takes and clears the mask, reads Property getters only when their
 * bits are set, pushes text, visibility and listeners to the views, and finally flushes the
 * address bar's own bindings.
 */
package com.alremex.common.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.alremex.common.R;

public class PropertyViewBindingImpl extends PropertyViewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 33 slots, the same count passed to mapBindings; the address_bar_databound layout is
        // included under the root (slot 0) and its binding is stored in slot 23.
        sIncludes = new ViewDataBinding.IncludedLayouts(33);
        sIncludes.setIncludes(0, 
            new String[] {"address_bar_databound"},
            new int[] {23},
            new int[] {com.alremex.common.R.layout.address_bar_databound});
        // Views that have an id but no bound expression get fixed slots 24 to 32, so the
        // superclass can still expose them as fields.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bottom_bar, 24);
        sViewsWithIds.put(R.id.basic_table, 25);
        sViewsWithIds.put(R.id.bed_icon, 26);
        sViewsWithIds.put(R.id.bath_icon, 27);
        sViewsWithIds.put(R.id.price_icon, 28);
        sViewsWithIds.put(R.id.median_beds_icon, 29);
        sViewsWithIds.put(R.id.median_baths_icon, 30);
        sViewsWithIds.put(R.id.median_price_icon, 31);
        sViewsWithIds.put(R.id.section_plat_map, 32);
    }
    // listeners
    private OnClickListenerImpl mFragmentOnClickAndroidViewViewOnClickListener;
    private long mDirtyFlags = -1L;

    public PropertyViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and returns an array of 33 references in the slot
        // order set up in the static block; the private constructor relies on that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    private PropertyViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields: only the address-bar binding, which
        // reaches onFieldChange as localFieldId 0. Each cast assumes the slot holds that widget
        // type, so changing the layout's view types without changing these casts fails with
        // ClassCastException here.
        super(bindingComponent, root, 1
            , (com.alremex.common.databinding.AddressBarDataboundBinding) bindings[23]
            , (android.widget.TableLayout) bindings[11]
            , (android.widget.TableLayout) bindings[25]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[17]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.LinearLayout) bindings[16]
            );
        // Binding tags left on bound views by the layout are cleared so those views carry no stray
        // tag once inflated.
        this.areaTable.setTag(null);
        this.baths.setTag(null);
        this.beds.setTag(null);
        this.calculatorsBtn.setTag(null);
        this.farmBtn.setTag(null);
        this.foreclosure.setTag(null);
        this.mapBtn.setTag(null);
        this.medianBaths.setTag(null);
        this.medianBeds.setTag(null);
        this.medianPrice.setTag(null);
        this.orderTitleBtn.setTag(null);
        this.price.setTag(null);
        this.reportButtonBasic.setTag(null);
        this.reportButtonCompSales.setTag(null);
        this.reportButtonNeighbors.setTag(null);
        this.reportButtonPlatMap.setTag(null);
        this.reportButtonTransHistory.setTag(null);
        this.reportLayout.setTag(null);
        this.saleDate.setTag(null);
        this.sectionBasic.setTag(null);
        this.sectionCompSales.setTag(null);
        this.sectionNeighbors.setTag(null);
        this.sectionTransHistory.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass fills every view, even before
        // any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR replaces any pending bits; 0x8 lies in both the 0xa
                // and 0xc masks, so the next pass runs the listener block and the property block.
                mDirtyFlags = 0x8L;
        }
        // The included binding is invalidated too, so a full refresh also reaches the address bar.
        addressBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Bindings count as pending if either this binding or the included address bar still has
        // dirty work.
        if (addressBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 2 and 3 are the variable ids also passed to notifyPropertyChanged below; any other
        // id leaves everything untouched and returns false. A value of the wrong type throws
        // ClassCastException in the cast.
        if (2 == variableId) {
            setFragment((android.view.View.OnClickListener) variable);
        }
        else if (3 == variableId) {
            setProperty((com.alremex.common.models.Property) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragment(@Nullable android.view.View.OnClickListener Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Bit 0x2 alone matches only the 0xa mask, so the next pass reassigns click listeners
            // without re-reading the property.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setProperty(@Nullable com.alremex.common.models.Property Property) {
        this.mProperty = Property;
        synchronized(this) {
            // Bit 0x4 matches only the 0xc mask, so a new property refreshes texts and
            // visibilities but leaves listeners alone.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same lifecycle owner, so both observe with the same
        // lifecycle.
        addressBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is the single observed field declared in the constructor, the address-bar
        // binding; other ids are ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeAddressBar((com.alremex.common.databinding.AddressBarDataboundBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAddressBar(com.alremex.common.databinding.AddressBarDataboundBinding AddressBar, int fieldId) {
        // Only fieldId 0 is treated as a change. Bit 0x1 is in neither the 0xa nor the 0xc mask,
        // so such a change updates none of this layout's views; only the final executeBindingsOn
        // call acts on it.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared in one locked step, so a setter running during this pass
        // sets fresh bits for the next pass instead of losing them.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener fragment = mFragment;
        com.alremex.common.models.Property property = mProperty;
        java.lang.Boolean propertyDataRestrictedByState = null;
        OnClickListenerImpl fragmentOnClickListener = null;
        java.lang.String propertyBedrooms = null;
        java.lang.String propertyMedianNumBaths = null;
        java.lang.String propertyMedianNumBeds = null;
        java.lang.String propertyMedianValue = null;
        java.lang.String propertyForeclosureStatus = null;
        java.lang.String propertySaleDate = null;
        java.lang.String propertySalesPrice = null;
        java.lang.String propertyBaths = null;
        int areaTableVisibility = 0;
        int foreclosureVisibility = 0;

        // With a null listener, fragmentOnClickListener stays null and every button below loses
        // its click listener.
        if ((dirtyFlags & 0xaL) != 0 && fragment != null) {
            // one reusable wrapper forwards all button clicks to the fragment
            if (mFragmentOnClickAndroidViewViewOnClickListener == null) {
                mFragmentOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
            }
            // The same wrapper instance is reused across passes; setValue swaps in the current
            // listener and returns the wrapper itself.
            fragmentOnClickListener = mFragmentOnClickAndroidViewViewOnClickListener.setValue(fragment);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // With a null property every value stays null: the texts are set to null,
            // dataRestricted unboxes to false (area table VISIBLE), and the foreclosure length
            // counts as 0 (view INVISIBLE).
            if (property != null) {
                // read property.dataRestrictedByState
                propertyDataRestrictedByState = property.getDataRestrictedByState();
                // read property.bedrooms
                propertyBedrooms = property.getBedrooms();
                // read property.saleDate
                propertySaleDate = property.getSaleDate();
                // read property.medianNumBeds
                propertyMedianNumBeds = property.getMedianNumBeds();
                // read property.foreclosureStatus
                propertyForeclosureStatus = property.getForeclosureStatus();
                // read property.salesPrice
                propertySalesPrice = property.getSalesPrice();
                // read property.medianNumBaths
                propertyMedianNumBaths = property.getMedianNumBaths();
                // read property.baths
                propertyBaths = property.baths;
                // read property.medianValue
                propertyMedianValue = property.getMedianValue();
            }

            // safeUnbox turns a null Boolean into false, so a missing flag shows the area table.
            boolean dataRestricted = ViewDataBinding.safeUnbox(propertyDataRestrictedByState);
            if((dirtyFlags & 0xcL) != 0) {
                if(dataRestricted) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

            // the area table is hidden when the state restricts the data
            areaTableVisibility = dataRestricted ? View.GONE : View.VISIBLE;
            // For example, a status of "Active" has length 6 and makes the view VISIBLE; null or
            // "" gives length 0 and INVISIBLE, which keeps its layout space.
            boolean hasForeclosure = (propertyForeclosureStatus != null ? propertyForeclosureStatus.length() : 0) > 0;
            if((dirtyFlags & 0xcL) != 0) {
                if(hasForeclosure) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

            // read property.foreclosureStatus.length() > 0 ? View.VISIBLE : View.INVISIBLE
            foreclosureVisibility = hasForeclosure ? View.VISIBLE : View.INVISIBLE;
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // The address bar receives the raw listener, not the forwarding wrapper used by the
            // buttons below.
            this.addressBar.setFragment(fragment);
            this.calculatorsBtn.setOnClickListener(fragmentOnClickListener);
            this.farmBtn.setOnClickListener(fragmentOnClickListener);
            this.mapBtn.setOnClickListener(fragmentOnClickListener);
            this.orderTitleBtn.setOnClickListener(fragmentOnClickListener);
            this.reportButtonBasic.setOnClickListener(fragmentOnClickListener);
            this.reportButtonCompSales.setOnClickListener(fragmentOnClickListener);
            this.reportButtonNeighbors.setOnClickListener(fragmentOnClickListener);
            this.reportButtonPlatMap.setOnClickListener(fragmentOnClickListener);
            this.reportButtonTransHistory.setOnClickListener(fragmentOnClickListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // The address bar gets the same property object in the same pass, keeping both
            // bindings on one model.
            this.addressBar.setProperty(property);
            this.areaTable.setVisibility(areaTableVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.baths, propertyBaths);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.beds, propertyBedrooms);
            this.foreclosure.setVisibility(foreclosureVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.medianBaths, propertyMedianNumBaths);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.medianBeds, propertyMedianNumBeds);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.medianPrice, propertyMedianValue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.price, propertySalesPrice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.saleDate, propertySaleDate);
        }
        // This runs on every pass, whatever bits were set, so the included binding flushes its own
        // pending changes, including those behind bit 0x1.
        executeBindingsOn(addressBar);
    }

    /**
     * Forwards each click to whatever listener setValue last stored, so all nine buttons follow
     * the current listener through one object.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private android.view.View.OnClickListener value;
        public OnClickListenerImpl setValue(android.view.View.OnClickListener value) {
            this.value = value;
            // A null listener yields null rather than the wrapper, so views get no listener
            // instead of one that would call a null target.
            return value == null ? null : this; 
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0);        }
    }
}
