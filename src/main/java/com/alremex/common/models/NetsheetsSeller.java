/*
 * Seller net sheet model that adds a credit-to-buyer amount and description to the inherited
 * seller fields.
 */
package com.alremex.common.models;

import android.content.Context;

import com.alremex.common.R;

import org.parceler.Parcel;

@Parcel
public class NetsheetsSeller extends AbstractNetsheetsSeller {

    public CalculatorField creditToBuyerAmount;
    public CalculatorField creditToBuyerDescription;

    /**
     * Used by the parcel reader, which sets the fields directly and skips init.
     */
    public NetsheetsSeller() {

    }
    
    public NetsheetsSeller(boolean isDetailed, Context context) {
        super(isDetailed, context);
    }
    
    @Override
    protected void init(Context context) {
        super.init(context);

        // Both fields use the R.string.credits label; the amount starts at 0 and the description
        // is a "text" field that starts empty.
        creditToBuyerAmount = addInputField(new CalculatorField(R.string.credits, 0, ""), R.id.credit_to_buyer);

        creditToBuyerDescription = addInputField(new CalculatorField(R.string.credits, "text", ""), R.id.credit_to_buyer_description);
    }

}
