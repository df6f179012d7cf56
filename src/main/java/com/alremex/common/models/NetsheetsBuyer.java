/*
 * Parceler model adding a credit-from-seller amount and text description to the inputs inherited
 * from AbstractNetsheetsBuyer; the generated wrapper rebuilds it through the no-argument
 * constructor.
 */
package com.alremex.common.models;

import android.content.Context;

import com.alremex.common.R;

import org.parceler.Parcel;

@Parcel
public class NetsheetsBuyer extends AbstractNetsheetsBuyer {

    public CalculatorField creditFromSellerAmount;
    public CalculatorField creditFromSellerDescription;

    public NetsheetsBuyer() {
    }

    public NetsheetsBuyer(boolean isDetailed, Context context) {
        super(isDetailed, context);
    }

    @Override
    protected void init(Context context) {
        // The parent init runs first, and these two inputs are then registered through
        // addInputField.
        super.init(context);
        creditFromSellerAmount = addInputField(new CalculatorField(R.string.credits, Integer.valueOf(0), ""), R.id.credit_from_seller);
        creditFromSellerDescription = addInputField(new CalculatorField(R.string.credits, "text", ""), R.id.credit_from_seller_description);
    }

}
