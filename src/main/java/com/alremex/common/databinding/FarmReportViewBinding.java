/*
 * Base type for binding the farm_report_view layout: it stores a final reference to each view of
 * that layout that has an id, so callers reach views by field instead of by lookup. The bindable
 * variables are a FarmReport and the FarmReportFragment that hosts it; the abstract setters are
 * left to the implementing class, which applies them to the views. Static inflate and bind methods
 * create a binding from a LayoutInflater or attach one to an existing view, and the overloads
 * without a component pass DataBindingUtil's default component. Each view field is set once in the
 * constructor.
 */
package com.alremex.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alremex.common.R;
import com.alremex.common.models.FarmReport;
import com.alremex.common.views.FarmReportFragment;

public abstract class FarmReportViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView absenteeOwner;

  @NonNull
  public final ImageView alertStatus;

  @NonNull
  public final TextView areaSalesCount;

  @NonNull
  public final TextView corefactButton;

  @NonNull
  public final View corefactLine;

  @NonNull
  public final TextView createDate;

  @NonNull
  public final TextView csvBtn;

  @NonNull
  public final ImageButton editReportName;

  @NonNull
  public final TextView exportAlertsBtn;

  @NonNull
  public final View exportAlertsLine;

  /**
   * Typed as GridLayout, the only grid container among these views.
   */
  @NonNull
  public final GridLayout grid;

  @NonNull
  public final TextView labelBtn;

  @NonNull
  public final TextView maxArea;

  @NonNull
  public final TextView maxPrice;

  @NonNull
  public final TextView medianBaths;

  @NonNull
  public final ImageView medianBathsIcon;

  @NonNull
  public final TextView medianBeds;

  @NonNull
  public final ImageView medianBedsIcon;

  @NonNull
  public final TextView medianPrice;

  @NonNull
  public final ImageView medianPriceIcon;

  @NonNull
  public final TextView medianSqFt;

  @NonNull
  public final ImageView medianSqftIcon;

  @NonNull
  public final TextView minArea;

  @NonNull
  public final TextView minPrice;

  @NonNull
  public final ImageView occupiedIcon;

  @NonNull
  public final TextView ownerOccupied;

  @NonNull
  public final TextView pdfBtn;

  @NonNull
  public final TextView propertyCount;

  @NonNull
  public final TextView reportName;

  /**
   * The only ScrollView held here.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView snapshotText;

  @NonNull
  public final ImageView sqftRangeIcon;

  /**
   * toggleAlerts is a container typed as RelativeLayout; toggleAlertsBtn and toggleAlertsLine are
   * separate fields.
   */
  @NonNull
  public final RelativeLayout toggleAlerts;

  @NonNull
  public final TextView toggleAlertsBtn;

  @NonNull
  public final View toggleAlertsLine;

  @NonNull
  public final TextView turnover;

  @NonNull
  public final RelativeLayout walkingFarmBar;

  @NonNull
  public final TextView walkingFarmList;

  @NonNull
  public final TextView walkingFarmMap;

  /**
   * Current report value, returned by getFarm; only the subclass setter assigns it.
   */
  @Bindable
  protected FarmReport mFarm;

  /**
   * Typed as the concrete FarmReportFragment, not as a plain click listener.
   */
  @Bindable
  protected FarmReportFragment mFragment;

  /**
   * Views arrive in alphabetical order of their field names, and an implementing class must pass
   * them in that exact order because many share the same type; a swapped pair of TextViews would
   * still compile.
   */
  protected FarmReportViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView absenteeOwner, ImageView alertStatus, TextView areaSalesCount,
      TextView corefactButton, View corefactLine, TextView createDate, TextView csvBtn,
      ImageButton editReportName, TextView exportAlertsBtn, View exportAlertsLine, GridLayout grid,
      TextView labelBtn, TextView maxArea, TextView maxPrice, TextView medianBaths,
      ImageView medianBathsIcon, TextView medianBeds, ImageView medianBedsIcon,
      TextView medianPrice, ImageView medianPriceIcon, TextView medianSqFt,
      ImageView medianSqftIcon, TextView minArea, TextView minPrice, ImageView occupiedIcon,
      TextView ownerOccupied, TextView pdfBtn, TextView propertyCount, TextView reportName,
      ScrollView scrollView, TextView snapshotText, ImageView sqftRangeIcon,
      RelativeLayout toggleAlerts, TextView toggleAlertsBtn, View toggleAlertsLine,
      TextView turnover, RelativeLayout walkingFarmBar, TextView walkingFarmList,
      TextView walkingFarmMap) {
    // _localFieldCount is handed to ViewDataBinding before any view is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.absenteeOwner = absenteeOwner;
    this.alertStatus = alertStatus;
    this.areaSalesCount = areaSalesCount;
    this.corefactButton = corefactButton;
    this.corefactLine = corefactLine;
    this.createDate = createDate;
    this.csvBtn = csvBtn;
    this.editReportName = editReportName;
    this.exportAlertsBtn = exportAlertsBtn;
    this.exportAlertsLine = exportAlertsLine;
    this.grid = grid;
    this.labelBtn = labelBtn;
    this.maxArea = maxArea;
    this.maxPrice = maxPrice;
    this.medianBaths = medianBaths;
    this.medianBathsIcon = medianBathsIcon;
    this.medianBeds = medianBeds;
    this.medianBedsIcon = medianBedsIcon;
    this.medianPrice = medianPrice;
    this.medianPriceIcon = medianPriceIcon;
    this.medianSqFt = medianSqFt;
    this.medianSqftIcon = medianSqftIcon;
    this.minArea = minArea;
    this.minPrice = minPrice;
    this.occupiedIcon = occupiedIcon;
    this.ownerOccupied = ownerOccupied;
    this.pdfBtn = pdfBtn;
    this.propertyCount = propertyCount;
    this.reportName = reportName;
    this.scrollView = scrollView;
    this.snapshotText = snapshotText;
    this.sqftRangeIcon = sqftRangeIcon;
    this.toggleAlerts = toggleAlerts;
    this.toggleAlertsBtn = toggleAlertsBtn;
    this.toggleAlertsLine = toggleAlertsLine;
    this.turnover = turnover;
    this.walkingFarmBar = walkingFarmBar;
    this.walkingFarmList = walkingFarmList;
    this.walkingFarmMap = walkingFarmMap;
  }

  /**
   * Implementations store the report, mark it dirty and schedule a rebind.
   */
  public abstract void setFarm(@Nullable FarmReport farm);

  @Nullable
  public FarmReport getFarm() {
    return mFarm;
  }

  /**
   * Works like setFarm but for the hosting fragment; getFragment returns the last value stored.
   */
  public abstract void setFragment(@Nullable FarmReportFragment fragment);

  @Nullable
  public FarmReportFragment getFragment() {
    return mFragment;
  }

  /**
   * With attachToRoot false the caller must add the returned root view to a parent itself.
   */
  @NonNull
  public static FarmReportViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FarmReportViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates farm_report_view and returns its binding, cast to this type.
    return ViewDataBinding.<FarmReportViewBinding>inflateInternal(inflater, R.layout.farm_report_view, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root's layout params are not resolved against a container.
   */
  @NonNull
  public static FarmReportViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FarmReportViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the two-argument inflate, but with an explicit component, no parent and attachToRoot
    // false.
    return ViewDataBinding.<FarmReportViewBinding>inflateInternal(inflater, R.layout.farm_report_view, null, false, component);
  }

  /**
   * For a view already inflated from farm_report_view, such as one inflated without data binding.
   */
  public static FarmReportViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FarmReportViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding class to create for the view; the result
    // is cast to this type.
    return (FarmReportViewBinding)bind(component, view, R.layout.farm_report_view);
  }
}
