/*
 * Connects a settings screen's views to two inputs, a SettingsScreen fragment and a Settings
 * object, and sends view clicks back to the fragment. Each setter stores its input, sets a bit in
 * mDirtyFlags and asks for a rebind. executeBindings later takes and clears those bits under this
 * object's lock and rewrites only the views fed by the changed inputs. Bit 0x1 covers
 * fragment-derived text, visibility and the logo listener, 0x2 covers settings text, and 0x4
 * forces every section, including attaching seven fixed click listeners. Those listeners carry
 * source ids 1 to 7 that _internalCallbackOnClick maps to fragment methods, doing nothing while no
 * fragment is set.
 */
package com.alremex.common.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alremex.common.R;

public class SettingScreenBindingImpl extends SettingScreenBinding implements com.alremex.common.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four views that have ids but no bound values get fixed slots 29 to 32 in the array that
        // mapBindings fills. The private constructor reads them back from the same indices, for
        // example alertsButton from bindings[31], so these numbers and the casts there must stay
        // in step.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.my_info, 29);
        sViewsWithIds.put(R.id.custServHeader, 30);
        sViewsWithIds.put(R.id.alertsButton, 31);
        sViewsWithIds.put(R.id.supportLink, 32);
    }
    /**
     * Each callback field holds a click listener tagged with a source id that the constructor
     * assigns. The id, not the field name, picks the action. For example, mCallback15 has id 6, is
     * attached to analyticsButton, and leads to showAnalyticsOptOut.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    @Nullable
    private final android.view.View.OnClickListener mCallback16;
    @Nullable
    private final android.view.View.OnClickListener mCallback12;
    @Nullable
    private final android.view.View.OnClickListener mCallback13;
    @Nullable
    private final android.view.View.OnClickListener mCallback14;
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    // listeners
    private OnClickListenerImpl mLogoClickListener;

    /**
     * Bitmask of pending work, using the bit meanings in the flag mapping at the end of the class.
     * It starts as -1 (all bits set), but the constructor's invalidateAll overwrites it with 0x4
     * before any binding pass reads it.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks root and fills an array of 33 slots, indices 0 to 32, which the private
     * constructor then unpacks by position.
     */
    public SettingScreenBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    /**
     * Hands each view to the superclass by casting its fixed array slot, so the order of the casts
     * must match the superclass constructor's parameter order. The 0 passed along means no
     * observable fields are tracked, which matches onFieldChange always returning false.
     */
    private SettingScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ScrollView) bindings[0]
            , (com.andreabaccega.widget.FormEditText) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (com.andreabaccega.widget.FormEditText) bindings[13]
            , (android.widget.Button) bindings[31]
            , (android.widget.Button) bindings[27]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[22]
            , (com.andreabaccega.widget.FormEditText) bindings[11]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.ImageButton) bindings[7]
            , (com.andreabaccega.widget.FormEditText) bindings[12]
            , (android.widget.Button) bindings[26]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TableRow) bindings[29]
            , (android.widget.TableRow) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TableRow) bindings[5]
            , (android.widget.EditText) bindings[6]
            , (android.widget.Button) bindings[10]
            , (android.widget.EditText) bindings[8]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TableRow) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[28]
            , (android.widget.Button) bindings[25]
            );
        // After mapping, every bound view's tag is cleared to null except TopLayout and logo,
        // which are given the fixed string tags set here.
        this.TopLayout.setTag("backgroundImage");
        this.agentCompanyTxt.setTag(null);
        this.agentEmailTxt.setTag(null);
        this.agentNumTxt.setTag(null);
        this.analyticsButton.setTag(null);
        this.custServNumTxt.setTag(null);
        this.firstName.setTag(null);
        this.hideCodeBtn.setTag(null);
        this.hidePasswordBtn.setTag(null);
        this.lastName.setTag(null);
        this.licencesButton.setTag(null);
        this.loginLabel.setTag(null);
        this.logo.setTag("logo_image");
        this.orderTitleEmailRow.setTag(null);
        this.orderTitleEmailTxt.setTag(null);
        this.passwordRow.setTag(null);
        this.passwordTxt.setTag(null);
        this.saveSettingsBtn.setTag(null);
        this.securityCodeTxt.setTag(null);
        this.titleRepCompanyTxt.setTag(null);
        this.titleRepEmailTxt.setTag(null);
        this.titleRepFirstNameTxt.setTag(null);
        this.titleRepLastNameTxt.setTag(null);
        this.titleRepPhoneNumTxt.setTag(null);
        this.titleRepText.setTag(null);
        this.usernameRow.setTag(null);
        this.usernameTxt.setTag(null);
        this.versionStr.setTag(null);
        this.viewLicenceAgreement.setTag(null);
        // Records this binding on the root view so the binding can later be found from that view.
        setRootTag(root);
        // listeners
        mCallback15 = new com.alremex.common.generated.callback.OnClickListener(this, 6);
        // The ids do not follow the field-name order: mCallback10 gets 1 and mCallback16 gets 7.
        // The switch in _internalCallbackOnClick keys on these ids.
        mCallback11 = new com.alremex.common.generated.callback.OnClickListener(this, 2);
        mCallback16 = new com.alremex.common.generated.callback.OnClickListener(this, 7);
        mCallback12 = new com.alremex.common.generated.callback.OnClickListener(this, 3);
        mCallback13 = new com.alremex.common.generated.callback.OnClickListener(this, 4);
        mCallback14 = new com.alremex.common.generated.callback.OnClickListener(this, 5);
        mCallback10 = new com.alremex.common.generated.callback.OnClickListener(this, 1);
        // Called last, once all seven callback fields are assigned, so the listeners that the 0x4
        // pass attaches already exist.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough here because every section of executeBindings tests
                // 0x4 (through the 0x5, 0x6 and 0x4 masks). Any bits it overwrites are therefore
                // covered, and all views are rewritten.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means executeBindings still has views to update. The check takes the
            // same lock that the setters and executeBindings use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 2 and 1 match the ids that setFragment and setSettings pass to
        // notifyPropertyChanged. An unknown id returns false and leaves state untouched. A known
        // id given the wrong type fails on the cast.
        if (2 == variableId) {
            setFragment((com.alremex.common.views.SettingsScreen) variable);
        }
        else if (1 == variableId) {
            setSettings((com.alremex.common.utils.Settings) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragment(@Nullable com.alremex.common.views.SettingsScreen Fragment) {
        // Null is accepted. The next pass then writes null text to the fragment views, sets the
        // order-title, username and password rows to GONE, and removes the logo listener.
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setSettings(@Nullable com.alremex.common.utils.Settings Settings) {
        // Sets only bit 0x2, so the next pass rewrites the fourteen settings text views and leaves
        // the fragment-driven views alone.
        this.mSettings = Settings;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying the flags and zeroing them inside one lock means a setter that runs during this
        // pass sets its bit for the next pass instead of having it erased.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reading both fields once into locals lets every expression in this pass see the same
        // fragment and settings, even if a setter replaces them meanwhile.
        com.alremex.common.views.SettingsScreen fragment = mFragment;
        com.alremex.common.utils.Settings settings = mSettings;
        java.lang.String repEmail = null;
        java.lang.String versionStringMFragmentGetVersionString = null;
        java.lang.String agentPhone = null;
        java.lang.String agentCompany = null;
        java.lang.String companyName = null;
        java.lang.String orderTitleEmail = null;
        java.lang.String repLastName = null;
        java.lang.String securityCode = null;
        java.lang.String agentFirstName = null;
        java.lang.String customerServiceNumber = null;
        int mFragmentDisplayOrderTitleMFragmentEmailEmailOrderTitle = 0;
        int mFragmentShowUserNameViewGONEViewVISIBLE = 0;
        boolean mFragmentShowUserName = false;
        android.view.View.OnClickListener mFragmentLogoClickListenerAndroidViewViewOnClickListener = null;
        java.lang.String userNameLabel = null;
        boolean mFragmentDisplayOrderTitle = false;
        java.lang.String userName = null;
        boolean xMFragmentShowUserNameMFragmentDisplayOrderTitle = false;
        java.lang.String agentLastName = null;
        java.lang.String repPhone = null;
        java.lang.String agentEmail = null;
        java.lang.String titleRepLabel = null;
        java.lang.String repFirstName = null;
        java.lang.String userPassword = null;

        // The 0x5 mask is true for a fragment change (0x1) or a full invalidate (0x4). For
        // example, after only setSettings, dirtyFlags is 0x2: 0x2 & 0x5 is 0, so this block is
        // skipped, 0x2 & 0x6 is nonzero, and 0x2 & 0x4 is 0. Only the settings text is rewritten.
        if ((dirtyFlags & 0x5L) != 0) {

                    // read fragment != null
                    xMFragmentShowUserNameMFragmentDisplayOrderTitle = (fragment) != (null);
                    // read fragment != null ? fragment.isOrderTitleEnabled() : false
                    mFragmentDisplayOrderTitle = ((xMFragmentShowUserNameMFragmentDisplayOrderTitle) ? (fragment.isOrderTitleEnabled()) : false);
                    // read fragment != null ? fragment.getVersionString() : null
                    versionStringMFragmentGetVersionString = ((xMFragmentShowUserNameMFragmentDisplayOrderTitle) ? (fragment.getVersionString()) : null);
                    // read fragment != null ? fragment.getUserNameLabel() : null
                    userNameLabel = ((xMFragmentShowUserNameMFragmentDisplayOrderTitle) ? (fragment.getUserNameLabel()) : null);
                    // read fragment != null ? fragment.getUserName() : null
                    userName = ((xMFragmentShowUserNameMFragmentDisplayOrderTitle) ? (fragment.getUserName()) : null);

                    // A null fragment gives a null listener. Otherwise the single cached
                    // OnClickListenerImpl is created once and re-pointed at the current fragment
                    // through setValue, so it is not reallocated on every pass.
                    mFragmentLogoClickListenerAndroidViewViewOnClickListener = (((fragment) == (null)) ? (((android.view.View.OnClickListener)null)) : (((mLogoClickListener == null) ? (mLogoClickListener = new OnClickListenerImpl()) : mLogoClickListener).setValue(fragment)));
                    // read fragment != null ? fragment.getPassword() : null
                    userPassword = ((xMFragmentShowUserNameMFragmentDisplayOrderTitle) ? (fragment.getPassword()) : null);
                    // read fragment != null ? fragment.showUserName() : false
                    mFragmentShowUserName = ((xMFragmentShowUserNameMFragmentDisplayOrderTitle) ? (fragment.showUserName()) : false);
            if((dirtyFlags & 0x5L) != 0) {
                if(mFragmentDisplayOrderTitle) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(mFragmentShowUserName) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                    // read fragment.isOrderTitleEnabled() ? View.VISIBLE : View.GONE
                    mFragmentDisplayOrderTitleMFragmentEmailEmailOrderTitle = ((mFragmentDisplayOrderTitle) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read fragment.showUserName() ? View.VISIBLE : View.GONE
                    mFragmentShowUserNameViewGONEViewVISIBLE = ((mFragmentShowUserName) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Each getter is guarded separately, so a null Settings leaves all fourteen strings null,
        // and their views show null text rather than failing.
        if ((dirtyFlags & 0x6L) != 0) {

                // read settings.getRepEmail()
                repEmail = (settings != null) ? settings.getRepEmail() : null;
                // read settings.getAgentPhone()
                agentPhone = (settings != null) ? settings.getAgentPhone() : null;
                // read settings.getAgentCompany()
                agentCompany = (settings != null) ? settings.getAgentCompany() : null;
                // read settings.getCompanyName()
                companyName = (settings != null) ? settings.getCompanyName() : null;
                // read settings.getOrderTitleEmail()
                orderTitleEmail = (settings != null) ? settings.getOrderTitleEmail() : null;
                // read settings.getRepLastName()
                repLastName = (settings != null) ? settings.getRepLastName() : null;
                // read settings.getSecurityCode()
                securityCode = (settings != null) ? settings.getSecurityCode() : null;
                // read settings.getAgentFirstName()
                agentFirstName = (settings != null) ? settings.getAgentFirstName() : null;
                // read settings.getCustomerServiceNumber()
                customerServiceNumber = (settings != null) ? settings.getCustomerServiceNumber() : null;
                // read settings.getAgentLastName()
                agentLastName = (settings != null) ? settings.getAgentLastName() : null;
                // read settings.getRepPhone()
                repPhone = (settings != null) ? settings.getRepPhone() : null;
                // read settings.getAgentEmail()
                agentEmail = (settings != null) ? settings.getAgentEmail() : null;
                // read settings.getTitleRepLabel()
                titleRepLabel = (settings != null) ? settings.getTitleRepLabel() : null;
                // read settings.getRepFirstName()
                repFirstName = (settings != null) ? settings.getRepFirstName() : null;
        }
        // Uses the same mask as the read block above, so the strings written here are the ones
        // just read and never the null defaults from an unchanged input.
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.agentCompanyTxt, agentCompany);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.agentEmailTxt, agentEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.agentNumTxt, agentPhone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.custServNumTxt, customerServiceNumber);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.firstName, agentFirstName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.lastName, agentLastName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.orderTitleEmailTxt, orderTitleEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.securityCodeTxt, securityCode);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleRepCompanyTxt, companyName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleRepEmailTxt, repEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleRepFirstNameTxt, repFirstName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleRepLastNameTxt, repLastName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleRepPhoneNumTxt, repPhone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleRepText, titleRepLabel);
        }
        // Only the 0x4 bit reaches this block, and only invalidateAll sets it. The setters never
        // reattach these seven listeners, which are bound once and act on whatever fragment is
        // current when clicked.
        if ((dirtyFlags & 0x4L) != 0) {

            this.analyticsButton.setOnClickListener(mCallback15);
            this.hideCodeBtn.setOnClickListener(mCallback11);
            this.hidePasswordBtn.setOnClickListener(mCallback10);
            this.licencesButton.setOnClickListener(mCallback14);
            this.saveSettingsBtn.setOnClickListener(mCallback12);
            this.versionStr.setOnClickListener(mCallback16);
            this.viewLicenceAgreement.setOnClickListener(mCallback13);
        }
        // usernameRow and passwordRow share one visibility value from showUserName, so both rows
        // are shown or hidden together.
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.loginLabel, userNameLabel);
            this.logo.setOnClickListener(mFragmentLogoClickListenerAndroidViewViewOnClickListener);
            this.orderTitleEmailRow.setVisibility(mFragmentDisplayOrderTitleMFragmentEmailEmailOrderTitle);
            this.passwordRow.setVisibility(mFragmentShowUserNameViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordTxt, userPassword);
            this.usernameRow.setVisibility(mFragmentShowUserNameViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.usernameTxt, userName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.versionStr, versionStringMFragmentGetVersionString);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to the callback object in the constructor. Every case reads
        // mFragment into a local and skips the call when it is null, so clicks before setFragment
        // or after setFragment(null) do nothing.
        switch(sourceId) {
        case 1: {
        // localize variables for thread safety
        // fragment
        com.alremex.common.views.SettingsScreen fragment = mFragment;
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;

        fragmentJavaLangObjectNull = ((fragment) != (null));
        if (fragmentJavaLangObjectNull) {

            // Passes the password field together with its toggle button. Case 2 calls the same
            // method with the security-code field and its button.
            fragment.viewButtonClicked(passwordTxt, hidePasswordBtn);
        }
            break;
        }
        case 2: {

        // fragment
        com.alremex.common.views.SettingsScreen fragment = mFragment;
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;

        fragmentJavaLangObjectNull = ((fragment) != (null));
        if (fragmentJavaLangObjectNull) {

            fragment.viewButtonClicked(securityCodeTxt, hideCodeBtn);
        }
            break;
        }
        case 3: {

        // fragment
        com.alremex.common.views.SettingsScreen fragment = mFragment;
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;

        fragmentJavaLangObjectNull = ((fragment) != (null));
        if (fragmentJavaLangObjectNull) {

            // Reached from saveSettingsBtn, which holds mCallback12 with id 3.
            fragment.saveClicked();
        }
            break;
        }
        case 4: {

        // fragment
        com.alremex.common.views.SettingsScreen fragment = mFragment;
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;

        fragmentJavaLangObjectNull = ((fragment) != (null));
        if (fragmentJavaLangObjectNull) {

            // Reached from viewLicenceAgreement through mCallback13 (id 4). Case 5 handles
            // licencesButton through mCallback14.
            fragment.viewEula();
        }
            break;
        }
        case 5: {

        // fragment
        com.alremex.common.views.SettingsScreen fragment = mFragment;
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;

        fragmentJavaLangObjectNull = ((fragment) != (null));
        if (fragmentJavaLangObjectNull) {

            fragment.displayExternalLicenses();
        }
            break;
        }
        case 6: {

        // fragment
        com.alremex.common.views.SettingsScreen fragment = mFragment;
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;

        fragmentJavaLangObjectNull = ((fragment) != (null));
        if (fragmentJavaLangObjectNull) {

            // Reached from analyticsButton through mCallback15 (id 6). Case 7 handles versionStr
            // through mCallback16.
            fragment.showAnalyticsOptOut();
        }
            break;
        }
        case 7: {

        // fragment
        com.alremex.common.views.SettingsScreen fragment = mFragment;
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;

        fragmentJavaLangObjectNull = ((fragment) != (null));
        if (fragmentJavaLangObjectNull) {

            fragment.versionClicked();
        }
            break;
        }
        }
    }
    /**
     * Holds the fragment for the logo's click listener. setValue returns null for a null fragment,
     * so the caller installs no listener at all. For a non-null fragment it returns this, so the
     * assignment expression in executeBindings can use the result directly.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.alremex.common.views.SettingsScreen value;
        public OnClickListenerImpl setValue(com.alremex.common.views.SettingsScreen value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null whenever this listener is attached, because executeBindings only
            // calls setValue with a non-null fragment and installs whatever setValue returns.
            this.value.logoClicked(arg0);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): settings
        flag 2 (0x4L): null
        flag 3 (0x8L): fragment != null ? fragment.isOrderTitleEnabled() : false (false)
        flag 4 (0x10L): fragment != null ? fragment.isOrderTitleEnabled() : false (true)
        flag 5 (0x20L): fragment != null ? fragment.showUserName() : false (false)
        flag 6 (0x40L): fragment != null ? fragment.showUserName() : false (true)
    flag mapping end*/
}
