/*
 * Turns changes to the property and fragment variables into updates of the address text and the
 * click listeners. Each setter sets a bit in mDirtyFlags and requests a rebind. executeBindings
 * then takes and clears those bits under the lock and updates only the views tied to them. The
 * listener is wrapped in one reused OnClickListenerImpl that forwards clicks to the current
 * fragment value.
 */
package com.alremex.common.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AddressBarDataboundBindingImpl extends AddressBarDataboundBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @Nullable
    private OnClickListenerImpl mFragmentOnClickAndroidViewViewOnClickListener;

    /**
     * mapBindings collects the three views of the layout: index 0 is the root RelativeLayout, 1
     * the share button and 2 the address text.
     */
    public AddressBarDataboundBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private AddressBarDataboundBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageButton) bindings[1]
            );
        // Clears the layout tags on the address and the bar; the share button's tag is set to
        // "tint".
        this.address.setTag(null);
        this.addressBar.setTag(null);
        this.shareBtn.setTag("tint");
        setRootTag(root);
        // Runs after the views are stored, so the first binding pass writes both the text and the
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 stands for "rebind everything"; both masks in executeBindings include
                // it, so the first pass updates every view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts ids 3 and 2, the same ids the setters pass to notifyPropertyChanged; any other id
     * returns false and leaves the binding unchanged.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            setProperty((com.alremex.common.models.Property) variable);
        }
        else if (2 == variableId) {
            setFragment((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x1, which only the text update reads, so the click listeners are not touched.
     */
    public void setProperty(@Nullable com.alremex.common.models.Property Property) {
        this.mProperty = Property;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setFragment(@Nullable android.view.View.OnClickListener Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Copies and clears the flags inside the lock, so a setter called during the pass marks the
     * binding dirty again for a later pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String propertyAddressString = null;
        android.view.View.OnClickListener fragmentOnClickAndroidViewViewOnClickListener = null;
        com.alremex.common.models.Property property = mProperty;
        android.view.View.OnClickListener fragment = mFragment;

        // Example: after setProperty alone the flags are 0x1; 0x1 & 0x5 is nonzero, so the text is
        // updated, and 0x1 & 0x6 is 0, so the listeners stay as they are.
        if ((dirtyFlags & 0x5L) != 0) {
                if (property != null) {
                    // read property.addressString
                    propertyAddressString = property.getAddressString();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {
                if (fragment != null) {
                    // The wrapper is created on first use and then reused, with only its target
                    // replaced.
                    fragmentOnClickAndroidViewViewOnClickListener = (((mFragmentOnClickAndroidViewViewOnClickListener == null) ? (mFragmentOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnClickAndroidViewViewOnClickListener).setValue(fragment));
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.address, propertyAddressString);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // The address text and the share button always receive the same listener.
            this.address.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
            this.shareBtn.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private android.view.View.OnClickListener value;
        public OnClickListenerImpl setValue(android.view.View.OnClickListener value) {
            this.value = value;
            // Returning null for a null target lets executeBindings clear the listeners rather
            // than install a wrapper with nothing to forward to.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click to the listener most recently given to setValue.
            this.value.onClick(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): property
        flag 1 (0x2L): fragment
        flag 2 (0x4L): null
    flag mapping end*/
}
