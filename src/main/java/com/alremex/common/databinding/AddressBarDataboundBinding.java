/*
 * Base type for binding the address_bar_databound layout: it exposes that layout's address text,
 * its bar container and its share button as fields. It holds two bindable variables, a Property
 * and a click listener held under the name fragment. The abstract setters are left to the
 * implementing class, which turns them into view updates. The static inflate and bind methods
 * create or attach a binding through ViewDataBinding, and the overloads without a component pass
 * DataBindingUtil's default component.
 */
package com.alremex.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alremex.common.R;
import com.alremex.common.models.Property;

public abstract class AddressBarDataboundBinding extends ViewDataBinding {
  @NonNull
  public final TextView address;

  @NonNull
  public final RelativeLayout addressBar;

  @NonNull
  public final ImageButton shareBtn;

  /**
   * Read back by getProperty; only the subclass setter writes it.
   */
  @Bindable
  protected Property mProperty;

  @Bindable
  protected View.OnClickListener mFragment;

  /**
   * The three views are handed in already found and are stored once; _localFieldCount is passed
   * through to ViewDataBinding.
   */
  protected AddressBarDataboundBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView address, RelativeLayout addressBar, ImageButton shareBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.address = address;
    this.addressBar = addressBar;
    this.shareBtn = shareBtn;
  }

  /**
   * Implementations store the value, mark it dirty and schedule a rebind.
   */
  public abstract void setProperty(@Nullable Property property);

  @Nullable
  public Property getProperty() {
    return mProperty;
  }

  public abstract void setFragment(@Nullable View.OnClickListener fragment);

  @Nullable
  public View.OnClickListener getFragment() {
    return mFragment;
  }

  /**
   * With attachToRoot true the inflated layout is added to root, as with LayoutInflater.
   */
  @NonNull
  public static AddressBarDataboundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AddressBarDataboundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AddressBarDataboundBinding>inflateInternal(inflater, R.layout.address_bar_databound, root, attachToRoot, component);
  }

  @NonNull
  public static AddressBarDataboundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AddressBarDataboundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AddressBarDataboundBinding>inflateInternal(inflater, R.layout.address_bar_databound, null, false, component);
  }

  /**
   * Attaches a binding to a view that was already inflated from address_bar_databound.
   */
  public static AddressBarDataboundBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AddressBarDataboundBinding bind(@NonNull View view, @Nullable Object component) {
    return (AddressBarDataboundBinding)bind(component, view, R.layout.address_bar_databound);
  }
}
