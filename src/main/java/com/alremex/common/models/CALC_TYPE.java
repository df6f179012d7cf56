/*
 * Defines a fixed set of calculator types, each pairing a service type name with a display-string
 * resource id. Every constructor call registers the instance in a static map keyed by that id, so
 * get can turn a resource id back into its type. The class is annotated for Parceler, which
 * rebuilds instances through the annotated constructor.
 */
package com.alremex.common.models;

import android.content.Context;

import com.alremex.common.R;

import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

@Parcel
public class CALC_TYPE {

    // Lookup of types by their display name resource id
    private static final Map<Integer, CALC_TYPE> byName = new HashMap<>();

    /**
     * These constants must stay below byName: static fields initialize in textual order, and the
     * constructor puts into the map, which would still be null if declared later.
     */
    public static final CALC_TYPE QUICK_BUYER = new CALC_TYPE("QuickBuyerNetSheet", R.string.saved_files_type_quick_buyer);
    public static final CALC_TYPE QUICK_SELLER = new CALC_TYPE("QuickSellerNetSheet", R.string.saved_files_type_quick_seller);
    public static final CALC_TYPE DETAILED_BUYER = new CALC_TYPE("DetailedBuyerNetSheet", R.string.saved_files_type_detailed_buyer);
    public static final CALC_TYPE DETAILED_SELLER = new CALC_TYPE("DetailedSellerNetSheet", R.string.saved_files_type_detailed_seller);
    public static final CALC_TYPE PITI = new CALC_TYPE("CalculatorMonthlyPayment", R.string.saved_files_type_piti);
    public static final CALC_TYPE AFFORDABILITY = new CALC_TYPE("CalculatorMonthlyAffordability", R.string.saved_files_type_affordability);
    public static final CALC_TYPE TITLE_ESTIMATE_LOAN = new CALC_TYPE("TitleEstimatePurchaseLoan", R.string.saved_files_type_estimate_loan);
    public static final CALC_TYPE TITLE_ESTIMATE_CASH = new CALC_TYPE("TitleEstimatePurchaseCash", R.string.saved_files_type_estimate_cash);
    public static final CALC_TYPE TITLE_ESTIMATE_SELLER = new CALC_TYPE("TitleEstimateSeller", R.string.saved_files_type_estimate_seller);
    public static final CALC_TYPE TITLE_ESTIMATE_REFI = new CALC_TYPE("TitleEstimateRefinance", R.string.saved_files_type_estimate_refi);
    public static final CALC_TYPE TITLE_ESTIMATE_JRLIEN = new CALC_TYPE("TitleEstimateJuniorLien", R.string.saved_files_type_estimate_jr_lien);

    /**
     * typeName is package-private so other classes in this package can read it.
     */
    final String typeName;
    private final int displayName;

    /**
     * Parceler rebuilds instances through this constructor, so each unparcelled copy is also put
     * into byName and replaces the entry stored for that id.
     */
    @ParcelConstructor
    private CALC_TYPE(String typeName, int displayName) {
        this.typeName = typeName;
        this.displayName = displayName;
        byName.put(displayName, this);
    }

    /**
     * Returns null for an id that no constructed instance registered.
     */
    public static CALC_TYPE get(int displayName) {
        return byName.get(displayName);
    }

    /**
     * Resolves the resource through the given Context, so the text follows that context's
     * configuration.
     */
    public String getDisplayName(Context ctx) {
        return ctx.getString(displayName);
    }
}
