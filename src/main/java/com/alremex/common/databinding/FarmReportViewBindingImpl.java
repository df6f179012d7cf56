/*
 * Binds a farm report screen: a FarmReport model and a FarmReportFragment are pushed into text
 * views, and nine clickable views are routed back to fragment methods. Setters and model change
 * notifications OR bits into mDirtyFlags under the instance lock and request a rebind.
 * executeBindings later takes and clears those bits and updates only the views whose bits are set.
 * Bit 0x1 marks a new farm, 0x2 a new fragment, 0x4 a change reported for the farm's field 4, and
 * 0x8 a full refresh. Clicks go through callback ids 1 to 9 into _internalCallbackOnClick, which
 * reads the current fragment at click time.
 */
package com.alremex.common.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alremex.common.R;

/**
 * Implementing the callback Listener lets every click listener below share one method,
 * _internalCallbackOnClick, which tells the views apart by the source id each listener was built
 * with.
 */
public class FarmReportViewBindingImpl extends FarmReportViewBinding implements com.alremex.common.generated.callback.OnClickListener.Listener {

    /**
     * Null because this layout has no included layouts to map.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have ids but no binding expressions, mapped to their slots 26 to 39 in the
     * 40-slot bindings array so mapBindings can place them there.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.export_alerts_line, 26);
        sViewsWithIds.put(R.id.toggle_alerts_line, 27);
        sViewsWithIds.put(R.id.corefact_line, 28);
        sViewsWithIds.put(R.id.grid, 29);
        sViewsWithIds.put(R.id.median_price_icon, 30);
        sViewsWithIds.put(R.id.snapshot_text, 31);
        sViewsWithIds.put(R.id.median_beds_icon, 32);
        sViewsWithIds.put(R.id.median_baths_icon, 33);
        sViewsWithIds.put(R.id.median_sqft_icon, 34);
        sViewsWithIds.put(R.id.sqft_range_icon, 35);
        sViewsWithIds.put(R.id.occupied_icon, 36);
        sViewsWithIds.put(R.id.walking_farm_bar, 37);
        sViewsWithIds.put(R.id.toggle_alerts, 38);
        sViewsWithIds.put(R.id.alert_status, 39);
    }

    // views
    private final LinearLayout infoRow;

    // listeners
    private final View.OnClickListener corefactListener;
    /**
     * Each listener holds this binding and a fixed source id set in the constructor. The same
     * instances are installed again on every full refresh rather than being recreated.
     */
    private final View.OnClickListener walkingFarmListListener;
    private final View.OnClickListener pdfListener;
    private final View.OnClickListener toggleAlertsListener;
    private final View.OnClickListener editNameListener;
    private final View.OnClickListener labelsListener;
    private final View.OnClickListener exportAlertsListener;
    private final View.OnClickListener csvListener;
    private final View.OnClickListener walkingFarmMapListener;

    /**
     * mapBindings walks the root view and fills a 40-element array with the layout's views, using
     * sViewsWithIds for the id-only slots, before the private constructor unpacks it.
     */
    public FarmReportViewBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 40, sIncludes, sViewsWithIds));
    }

    private FarmReportViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, matching the single registration slot 0
        // used for the farm. The casts must follow the base class constructor's parameter order,
        // so reordering either side puts the wrong view in a field.
        super(bindingComponent, root, 1,

                (android.widget.TextView) bindings[16],
                (android.widget.ImageView) bindings[39],
                (android.widget.TextView) bindings[8],
                (android.widget.TextView) bindings[22],
                (android.view.View) bindings[28],
                (android.widget.TextView) bindings[3],
                (android.widget.TextView) bindings[23],
                (android.widget.ImageButton) bindings[2],
                (android.widget.TextView) bindings[20],
                (android.view.View) bindings[26],
                (android.widget.GridLayout) bindings[29],
                (android.widget.TextView) bindings[24],
                (android.widget.TextView) bindings[13],
                (android.widget.TextView) bindings[6],
                (android.widget.TextView) bindings[11],
                (android.widget.ImageView) bindings[33],
                (android.widget.TextView) bindings[10],
                (android.widget.ImageView) bindings[32],
                (android.widget.TextView) bindings[5],
                (android.widget.ImageView) bindings[30],
                (android.widget.TextView) bindings[12],
                (android.widget.ImageView) bindings[34],
                (android.widget.TextView) bindings[14],
                (android.widget.TextView) bindings[7],
                (android.widget.ImageView) bindings[36],
                (android.widget.TextView) bindings[15],
                (android.widget.TextView) bindings[25],
                (android.widget.TextView) bindings[4],
                (android.widget.TextView) bindings[1],
                (android.widget.ScrollView) bindings[0],
                (android.widget.TextView) bindings[31],
                (android.widget.ImageView) bindings[35],
                (android.widget.RelativeLayout) bindings[38],
                (android.widget.TextView) bindings[21],
                (android.view.View) bindings[27],
                (android.widget.TextView) bindings[9],
                (android.widget.RelativeLayout) bindings[37],
                (android.widget.TextView) bindings[17],
                (android.widget.TextView) bindings[18]
                );

        // Clearing these tags leaves the views without the layout's binding tags once they have
        // been mapped.
        this.absenteeOwner.setTag(null);
        this.areaSalesCount.setTag(null);
        this.corefactButton.setTag(null);
        this.createDate.setTag(null);
        this.csvBtn.setTag(null);
        // editReportName is the one view given the tag "tint" instead of having its tag cleared,
        // so any code that reads this view's tag will see that string.
        this.editReportName.setTag("tint");
        this.exportAlertsBtn.setTag(null);
        this.labelBtn.setTag(null);
        this.maxArea.setTag(null);
        this.maxPrice.setTag(null);

        // bindings[19] is held only in this class, not in the base, and gets no binding
        // expressions in executeBindings.
        this.infoRow = (android.widget.LinearLayout) bindings[19];
        this.infoRow.setTag(null);

        this.medianBaths.setTag(null);
        this.medianBeds.setTag(null);
        this.medianPrice.setTag(null);
        this.medianSqFt.setTag(null);
        this.minArea.setTag(null);
        this.minPrice.setTag(null);
        this.ownerOccupied.setTag(null);
        this.pdfBtn.setTag(null);
        this.propertyCount.setTag(null);
        this.reportName.setTag(null);
        this.scrollView.setTag(null);
        this.toggleAlertsBtn.setTag(null);
        this.turnover.setTag(null);
        this.walkingFarmList.setTag(null);
        this.walkingFarmMap.setTag(null);

        // Tags the root with this binding so the binding can later be looked up from the root
        // view.
        setRootTag(root);
        // listeners
        corefactListener = new com.alremex.common.generated.callback.OnClickListener(this, 6);
        walkingFarmListListener = new com.alremex.common.generated.callback.OnClickListener(this, 2);
        pdfListener = new com.alremex.common.generated.callback.OnClickListener(this, 9);
        toggleAlertsListener = new com.alremex.common.generated.callback.OnClickListener(this, 5);
        editNameListener = new com.alremex.common.generated.callback.OnClickListener(this, 1);
        labelsListener = new com.alremex.common.generated.callback.OnClickListener(this, 8);
        exportAlertsListener = new com.alremex.common.generated.callback.OnClickListener(this, 4);
        csvListener = new com.alremex.common.generated.callback.OnClickListener(this, 7);
        walkingFarmMapListener = new com.alremex.common.generated.callback.OnClickListener(this, 3);
        // Called last, once the listeners exist, so that the first executeBindings pass installs
        // them and fills every text view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, replacing any pending bits with 0x8 alone. 0x8 is inside
            // every mask tested in executeBindings (0xa, 0xd, 0x9, 0x8), so the next pass updates
            // everything.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Checks only this binding's own flags, and reports true while any bit is still waiting
        // for executeBindings.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 2 and 5 are the variable ids this layout accepts. Any other id leaves nothing set and
        // returns false.
        if (2 == variableId) {
            setFragment((com.alremex.common.views.FarmReportFragment) variable);
        } else if (5 == variableId) {
            setFarm((com.alremex.common.models.FarmReport) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Sets only bit 0x2, which refreshes the two turnover texts. The click listeners need no
     * reinstall, because they read mFragment when clicked.
     */
    public void setFragment(@Nullable com.alremex.common.views.FarmReportFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setFarm(@Nullable com.alremex.common.models.FarmReport Farm) {
        // Moves observation slot 0 onto the new farm, so its change notifications reach
        // onFieldChange with localFieldId 0. A null farm leaves the slot without a source.
        updateRegistration(0, Farm);
        this.mFarm = Farm;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the only registered source. Other ids return false, so no rebind is
                // requested.
                return onChangeFarm((com.alremex.common.models.FarmReport) object, fieldId);
        }
        return false;
    }

    private boolean onChangeFarm(com.alremex.common.models.FarmReport Farm, int fieldId) {
        // Field id 0 is handled like a whole new farm (bit 0x1, every farm text). Field id 4 sets
        // only 0x4, which refreshes just the report name. Returning true asks for a rebind, and
        // other field ids are ignored.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits in one locked step means changes arriving while this pass
        // runs set fresh bits and are applied on the next pass rather than lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Values stay null when their source is null, and the nulls are still passed to setText.
        java.lang.String fragmentTurnoverMessage = null;
        com.alremex.common.views.FarmReportFragment fragment = mFragment;
        com.alremex.common.models.FarmReport farm = mFarm;
        java.lang.String farmMaxPrice = null;
        java.lang.String farmName = null;
        java.lang.String farmMaxArea = null;
        java.lang.String farmMedianBeds = null;
        java.lang.String farmMinPrice = null;
        java.lang.String farmMedianPrice = null;
        java.lang.String farmAbsenteeOwnerCount = null;
        java.lang.String farmOwnerOccupiedCount = null;
        java.lang.String farmCreateDate = null;
        java.lang.String farmPropertyCount = null;
        java.lang.String farmMedianArea = null;
        java.lang.String farmMinArea = null;
        java.lang.String farmMedianBaths = null;
        java.lang.String fragmentTurnoverDateMessage = null;

        // 0xa is 0x2 | 0x8: the turnover texts are re-read when the fragment changes or on a full
        // refresh.
        if ((dirtyFlags & 0xaL) != 0) {



                if (fragment != null) {
                    // read fragment.turnoverMessage
                    fragmentTurnoverMessage = fragment.getTurnoverMessage();
                    // read fragment.turnoverDateMessage
                    fragmentTurnoverDateMessage = fragment.getTurnoverDateMessage();
                }
        }
        // 0xd is 0x1 | 0x4 | 0x8. For example, a field-4 change alone gives dirtyFlags 0x4. That
        // passes this test, but 0x4 & 0x9 is 0, so the block below is skipped and only the name is
        // read.
        if ((dirtyFlags & 0xdl) != 0) {



                // Four of these getters take the root view's Context, presumably to build display
                // text, while the rest take no arguments.
                if ((dirtyFlags & 0x9L) != 0 && farm != null) {
                    // read farm.maxPrice
                    farmMaxPrice = farm.getMaxPrice();
                    // read farm.maxArea
                    farmMaxArea = farm.getMaxArea();
                    // read farm.medianBeds
                    farmMedianBeds = farm.getMedianBeds();
                    // read farm.minPrice
                    farmMinPrice = farm.getMinPrice();
                    // read farm.medianPrice
                    farmMedianPrice = farm.getMedianPrice();
                    // read farm.absenteeOwnerCount
                    farmAbsenteeOwnerCount = farm.getAbsenteeOwnerCount(getRoot().getContext());
                    // read farm.ownerOccupiedCount
                    farmOwnerOccupiedCount = farm.getOwnerOccupiedCount(getRoot().getContext());
                    // read farm.createDate
                    farmCreateDate = farm.getCreateDate(getRoot().getContext());
                    // read farm.propertyCount
                    farmPropertyCount = farm.getPropertyCount(getRoot().getContext());
                    // read farm.medianArea
                    farmMedianArea = farm.getMedianArea();
                    // read farm.minArea
                    farmMinArea = farm.getMinArea();
                    // read farm.medianBaths
                    farmMedianBaths = farm.getMedianBaths();
                }
                if (farm != null) {
                    // read farm.name
                    farmName = farm.getName();
                }
        }
        // Same 0x9 mask as the reads above, so these views receive exactly the values just read,
        // or null when farm is null.
        if ((dirtyFlags & 0x9L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.absenteeOwner, farmAbsenteeOwnerCount);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.createDate, farmCreateDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.maxArea, farmMaxArea);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.maxPrice, farmMaxPrice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.medianBaths, farmMedianBaths);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.medianBeds, farmMedianBeds);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.medianPrice, farmMedianPrice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.medianSqFt, farmMedianArea);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.minArea, farmMinArea);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.minPrice, farmMinPrice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ownerOccupied, farmOwnerOccupiedCount);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.propertyCount, farmPropertyCount);
        }
        // Same 0xa mask as the fragment reads.
        if ((dirtyFlags & 0xal) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.areaSalesCount, fragmentTurnoverDateMessage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.turnover, fragmentTurnoverMessage);
        }
        // Only the 0x8 full-refresh bit installs listeners, which happens on the constructor's
        // pass and after any later invalidateAll.
        if ((dirtyFlags & 0x8l) != 0) {

            this.corefactButton.setOnClickListener(corefactListener);
            this.csvBtn.setOnClickListener(csvListener);
            this.editReportName.setOnClickListener(editNameListener);
            this.exportAlertsBtn.setOnClickListener(exportAlertsListener);
            this.labelBtn.setOnClickListener(labelsListener);
            this.pdfBtn.setOnClickListener(pdfListener);
            this.toggleAlertsBtn.setOnClickListener(toggleAlertsListener);
            this.walkingFarmList.setOnClickListener(walkingFarmListListener);
            this.walkingFarmMap.setOnClickListener(walkingFarmMapListener);
        }
        // The wider 0xd mask lets a field-4 change update the report name without touching the
        // other farm texts.
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reportName, farmName);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // sourceId is the number given to each listener in the constructor. For example,
        // editNameListener was built with 1, so a tap on editReportName runs case 1. An id with no
        // case does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.alremex.common.views.FarmReportFragment fragment = mFragment;
                boolean fragmentJavaLangObjectNull = false;
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                // With no fragment set, the click is silently ignored. Every case below follows
                // the same pattern.
                if (fragmentJavaLangObjectNull) {



                    fragment.editReportName();
                }
                break;
            }
            // Source 2 comes from walkingFarmListListener, installed on walkingFarmList.
            case 2: {
                // localize variables for thread safety
                com.alremex.common.views.FarmReportFragment fragment = mFragment;
                boolean fragmentJavaLangObjectNull = false;
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {



                    fragment.showWalkingFarmList();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                com.alremex.common.views.FarmReportFragment fragment = mFragment;
                boolean fragmentJavaLangObjectNull = false;
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {



                    fragment.showWalkingFarmMap();
                }
                break;
            }
            // Source 4 comes from exportAlertsListener on exportAlertsBtn.
            case 4: {
                // localize variables for thread safety
                com.alremex.common.views.FarmReportFragment fragment = mFragment;
                boolean fragmentJavaLangObjectNull = false;
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {



                    fragment.exportAlerts();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                com.alremex.common.views.FarmReportFragment fragment = mFragment;
                boolean fragmentJavaLangObjectNull = false;
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {



                    fragment.toggleAlerts();
                }
                break;
            }
            // Source 6 comes from corefactListener on corefactButton.
            case 6: {
                // localize variables for thread safety
                com.alremex.common.views.FarmReportFragment fragment = mFragment;
                boolean fragmentJavaLangObjectNull = false;
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {



                    fragment.corefactClicked();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                com.alremex.common.views.FarmReportFragment fragment = mFragment;
                boolean fragmentJavaLangObjectNull = false;
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {



                    fragment.shareCsv();
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                com.alremex.common.views.FarmReportFragment fragment = mFragment;
                boolean fragmentJavaLangObjectNull = false;
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {



                    fragment.shareLabels();
                }
                break;
            }
            // Source 9 comes from pdfListener on pdfBtn.
            case 9: {
                // localize variables for thread safety
                com.alremex.common.views.FarmReportFragment fragment = mFragment;
                boolean fragmentJavaLangObjectNull = false;
                // fragment != null
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {



                    fragment.sharePdf();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
