/*
 * Abstract base for the property view's binding. It holds final references to the views of
 * R.layout.property_view, the bindable property and click-listener variables, and static factories
 * that inflate or attach that layout. Each inflate overload ends in
 * ViewDataBinding.inflateInternal, and each bind overload ends in ViewDataBinding.bind, always
 * with that layout id. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(). The getters only return the protected fields, which the
 * abstract setters in a subclass are left to assign.
 */
package com.alremex.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alremex.common.R;
import com.alremex.common.models.Property;

public abstract class PropertyViewBinding extends ViewDataBinding {

  /**
   * Following LayoutInflater's rules, attachToRoot true adds the new view to root, while false
   * uses root only for layout parameters.
   */
  public static PropertyViewBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PropertyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because the binding created for property_view is a subclass of this class.
    return (PropertyViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.property_view, root, attachToRoot, component);
  }

  public static PropertyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PropertyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and does not attach, so the caller must add the returned root view itself.
    return (PropertyViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.property_view, null, false, component);
  }

  /**
   * Wraps a view that is already inflated from property_view instead of inflating a new one.
   */
  public static PropertyViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PropertyViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (PropertyViewBinding)bind(component, view, R.layout.property_view);
  }

  @Nullable
  @Bindable
  protected com.alremex.common.models.Property mProperty;

  @Nullable
  @Bindable
  protected android.view.View.OnClickListener mFragment;

  /**
   * Binding of an included layout rather than a plain view.
   */
  public final com.alremex.common.databinding.AddressBarDataboundBinding addressBar;

  public final TableLayout areaTable;

  public final TableLayout basicTable;

  public final ImageView bathIcon;

  public final TextView baths;

  public final ImageView bedIcon;

  public final TextView beds;

  public final LinearLayout bottomBar;

  public final TextView calculatorsBtn;

  public final TextView farmBtn;

  public final ImageView foreclosure;

  public final TextView mapBtn;

  public final TextView medianBaths;

  public final ImageView medianBathsIcon;

  public final TextView medianBeds;

  public final ImageView medianBedsIcon;

  public final TextView medianPrice;

  public final ImageView medianPriceIcon;

  public final TextView orderTitleBtn;

  public final TextView price;

  public final ImageView priceIcon;

  public final TextView reportButtonBasic;

  public final TextView reportButtonCompSales;

  public final TextView reportButtonNeighbors;

  public final TextView reportButtonPlatMap;

  public final TextView reportButtonTransHistory;

  public final RelativeLayout reportLayout;

  public final TextView saleDate;

  public final LinearLayout sectionBasic;

  public final LinearLayout sectionCompSales;

  public final LinearLayout sectionNeighbors;

  public final LinearLayout sectionPlatMap;

  public final LinearLayout sectionTransHistory;

  protected PropertyViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AddressBarDataboundBinding addressBar, TableLayout areaTable, TableLayout basicTable,
      ImageView bathIcon, TextView baths, ImageView bedIcon, TextView beds, LinearLayout bottomBar,
      TextView calculatorsBtn, TextView farmBtn, ImageView foreclosure, TextView mapBtn,
      TextView medianBaths, ImageView medianBathsIcon, TextView medianBeds, ImageView medianBedsIcon,
      TextView medianPrice, ImageView medianPriceIcon, TextView orderTitleBtn, TextView price,
      ImageView priceIcon, TextView reportButtonBasic, TextView reportButtonCompSales,
      TextView reportButtonNeighbors, TextView reportButtonPlatMap,
      TextView reportButtonTransHistory, RelativeLayout reportLayout, TextView saleDate,
      LinearLayout sectionBasic, LinearLayout sectionCompSales, LinearLayout sectionNeighbors,
      LinearLayout sectionPlatMap, LinearLayout sectionTransHistory) {
    // _localFieldCount sizes the base class's table of observed fields, which the subclass fills
    // through updateRegistration.
    super(_bindingComponent, _root, _localFieldCount);
    this.addressBar = addressBar;
    // Registers the included address-bar binding as contained in this one, so the parent binding
    // manages it as part of its own binding work.
    setContainedBinding(this.addressBar);
    this.areaTable = areaTable;
    this.basicTable = basicTable;
    this.bathIcon = bathIcon;
    this.baths = baths;
    this.bedIcon = bedIcon;
    this.beds = beds;
    this.bottomBar = bottomBar;
    this.calculatorsBtn = calculatorsBtn;
    this.farmBtn = farmBtn;
    this.foreclosure = foreclosure;
    this.mapBtn = mapBtn;
    this.medianBaths = medianBaths;
    this.medianBathsIcon = medianBathsIcon;
    this.medianBeds = medianBeds;
    this.medianBedsIcon = medianBedsIcon;
    this.medianPrice = medianPrice;
    this.medianPriceIcon = medianPriceIcon;
    this.orderTitleBtn = orderTitleBtn;
    this.price = price;
    this.priceIcon = priceIcon;
    this.reportButtonBasic = reportButtonBasic;
    this.reportButtonCompSales = reportButtonCompSales;
    this.reportButtonNeighbors = reportButtonNeighbors;
    this.reportButtonPlatMap = reportButtonPlatMap;
    this.reportButtonTransHistory = reportButtonTransHistory;
    this.reportLayout = reportLayout;
    this.saleDate = saleDate;
    this.sectionBasic = sectionBasic;
    this.sectionCompSales = sectionCompSales;
    this.sectionNeighbors = sectionNeighbors;
    this.sectionPlatMap = sectionPlatMap;
    this.sectionTransHistory = sectionTransHistory;
  }

  /**
   * Left abstract so the concrete binding can mark its dirty bits and request a rebind along with
   * storing the value.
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
}
