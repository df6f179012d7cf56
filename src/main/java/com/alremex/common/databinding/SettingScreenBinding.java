/*
 * Declares the abstract binding type for the setting_screen layout: final fields give typed access
 * to the layout's views, and two bindable variables hold a SettingsScreen fragment and a Settings
 * model. The constructor takes every view reference in a fixed order and stores each once, so the
 * views stay the same for the life of the binding. Setters for the two variables are abstract and
 * must be supplied by a concrete subclass, while the getters only return the stored fields. Static
 * inflate and bind methods create instances either by inflating setting_screen or by attaching to
 * a view already inflated from it, using the default binding component unless one is passed in.
 */
package com.alremex.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.andreabaccega.widget.FormEditText;
import com.alremex.common.R;
import com.alremex.common.utils.Settings;
import com.alremex.common.views.SettingsScreen;

/**
 * Callers obtain instances only through inflate or bind, because the constructor is protected.
 */
public abstract class SettingScreenBinding extends ViewDataBinding {
  @NonNull
  public final ScrollView TopLayout;

  @NonNull
  public final FormEditText agentCompanyTxt;

  @NonNull
  public final TextView agentEmailTxt;

  @NonNull
  public final FormEditText agentNumTxt;

  @NonNull
  public final Button alertsButton;

  @NonNull
  public final Button analyticsButton;

  @NonNull
  public final TextView custServHeader;

  @NonNull
  public final TextView custServNumTxt;

  @NonNull
  public final FormEditText firstName;

  @NonNull
  public final ImageButton hideCodeBtn;

  @NonNull
  public final ImageButton hidePasswordBtn;

  @NonNull
  public final FormEditText lastName;

  @NonNull
  public final Button licencesButton;

  @NonNull
  public final TextView loginLabel;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TableRow myInfo;

  @NonNull
  public final TableRow orderTitleEmailRow;

  @NonNull
  public final TextView orderTitleEmailTxt;

  @NonNull
  public final TableRow passwordRow;

  @NonNull
  public final EditText passwordTxt;

  @NonNull
  public final Button saveSettingsBtn;

  @NonNull
  public final EditText securityCodeTxt;

  @NonNull
  public final TextView supportLink;

  @NonNull
  public final TextView titleRepCompanyTxt;

  @NonNull
  public final TextView titleRepEmailTxt;

  @NonNull
  public final TextView titleRepFirstNameTxt;

  @NonNull
  public final TextView titleRepLastNameTxt;

  @NonNull
  public final TextView titleRepPhoneNumTxt;

  @NonNull
  public final TextView titleRepText;

  @NonNull
  public final TableRow usernameRow;

  @NonNull
  public final TextView usernameTxt;

  @NonNull
  public final TextView versionStr;

  @NonNull
  public final Button viewLicenceAgreement;

  /**
   * Both variables are null until a subclass setter stores a value; the getters below return
   * whatever was last stored.
   */
  @Bindable
  protected SettingsScreen mFragment;

  @Bindable
  protected Settings mSettings;

  /**
   * The parameter order is the contract with the concrete subclass, which passes views in exactly
   * this sequence; swapping two same-typed arguments would compile but wire the wrong views.
   */
  protected SettingScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ScrollView TopLayout, FormEditText agentCompanyTxt, TextView agentEmailTxt,
      FormEditText agentNumTxt, Button alertsButton, Button analyticsButton,
      TextView custServHeader, TextView custServNumTxt, FormEditText firstName,
      ImageButton hideCodeBtn, ImageButton hidePasswordBtn, FormEditText lastName,
      Button licencesButton, TextView loginLabel, ImageView logo, TableRow myInfo,
      TableRow orderTitleEmailRow, TextView orderTitleEmailTxt, TableRow passwordRow,
      EditText passwordTxt, Button saveSettingsBtn, EditText securityCodeTxt, TextView supportLink,
      TextView titleRepCompanyTxt, TextView titleRepEmailTxt, TextView titleRepFirstNameTxt,
      TextView titleRepLastNameTxt, TextView titleRepPhoneNumTxt, TextView titleRepText,
      TableRow usernameRow, TextView usernameTxt, TextView versionStr,
      Button viewLicenceAgreement) {
    // _localFieldCount tells the base class how many observable fields the subclass will track for
    // change callbacks.
    super(_bindingComponent, _root, _localFieldCount);
    this.TopLayout = TopLayout;
    this.agentCompanyTxt = agentCompanyTxt;
    this.agentEmailTxt = agentEmailTxt;
    this.agentNumTxt = agentNumTxt;
    this.alertsButton = alertsButton;
    this.analyticsButton = analyticsButton;
    this.custServHeader = custServHeader;
    this.custServNumTxt = custServNumTxt;
    this.firstName = firstName;
    this.hideCodeBtn = hideCodeBtn;
    this.hidePasswordBtn = hidePasswordBtn;
    this.lastName = lastName;
    this.licencesButton = licencesButton;
    this.loginLabel = loginLabel;
    this.logo = logo;
    this.myInfo = myInfo;
    this.orderTitleEmailRow = orderTitleEmailRow;
    this.orderTitleEmailTxt = orderTitleEmailTxt;
    this.passwordRow = passwordRow;
    this.passwordTxt = passwordTxt;
    this.saveSettingsBtn = saveSettingsBtn;
    this.securityCodeTxt = securityCodeTxt;
    this.supportLink = supportLink;
    this.titleRepCompanyTxt = titleRepCompanyTxt;
    this.titleRepEmailTxt = titleRepEmailTxt;
    this.titleRepFirstNameTxt = titleRepFirstNameTxt;
    this.titleRepLastNameTxt = titleRepLastNameTxt;
    this.titleRepPhoneNumTxt = titleRepPhoneNumTxt;
    this.titleRepText = titleRepText;
    this.usernameRow = usernameRow;
    this.usernameTxt = usernameTxt;
    this.versionStr = versionStr;
    this.viewLicenceAgreement = viewLicenceAgreement;
  }

  /**
   * Storing the value and scheduling a rebind are left to the subclass; this type only declares
   * the contract.
   */
  public abstract void setFragment(@Nullable SettingsScreen fragment);

  @Nullable
  public SettingsScreen getFragment() {
    return mFragment;
  }

  public abstract void setSettings(@Nullable Settings settings);

  @Nullable
  public Settings getSettings() {
    return mSettings;
  }

  @NonNull
  public static SettingScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component, which may be null when none was installed.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates setting_screen and, following LayoutInflater rules, adds the result to root only
    // when attachToRoot is true; root may be null when attachToRoot is false.
    return ViewDataBinding.<SettingScreenBinding>inflateInternal(inflater, R.layout.setting_screen, root, attachToRoot, component);
  }

  @NonNull
  public static SettingScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the new view is not attached anywhere and the caller must add it
    // to a hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent with attachToRoot false means the root view's layout parameters are
    // not resolved against any container.
    return ViewDataBinding.<SettingScreenBinding>inflateInternal(inflater, R.layout.setting_screen, null, false, component);
  }

  public static SettingScreenBinding bind(@NonNull View view) {
    // Attaches a binding to a view already inflated from setting_screen instead of inflating a new
    // tree.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingScreenBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets the lookup build the concrete binding for setting_screen; the cast
    // assumes view was inflated from that layout.
    return (SettingScreenBinding)bind(component, view, R.layout.setting_screen);
  }
}
