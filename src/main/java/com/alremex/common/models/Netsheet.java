/*
 * Forms the shared base of net sheet calculators. init registers the common sale, tax, date, name
 * and address fields as inputs by view id and creates the escrow fields. It adds the city only
 * when isDetailed is set.
 */
package com.alremex.common.models;

import android.content.Context;

import com.alremex.common.R;

public abstract class Netsheet extends CalculatorsCommon{

    public CalculatorField
            escrowCompany, saleType,escrowCost, escrowCity;

    public County escrowCounty;

    public boolean isDetailed = false;

    Netsheet(){}

    Netsheet(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        saleType = addInputField(new CalculatorField(R.string.sale_type, "text", ""), R.id.sale_type);
        addInputField(propertyTax, R.id.propertyTaxAmt);
        addInputField(closingDate, R.id.closing_date);
        addInputField(nameOne, R.id.nameOne);
        addInputField(nameTwo, R.id.nameTwo);
        addInputField(addressLineOne, R.id.addressLineOne);
        addInputField(addressLineTwo, R.id.addressLineTwo);
        addInputField(zip, R.id.zip);

        // escrowCompany and escrowCost are created here but not registered as inputs.
        escrowCompany = new CalculatorField(R.string.escrow_company, "text", "");
        escrowCost = new CalculatorField(R.string.escrow, Integer.valueOf(0), "");
        escrowCity = addInputField(new CalculatorField(R.string.escrow_company, "text", ""), R.id.escrow_city);

        // isDetailed is read when init runs, so changing it afterwards does not register the city
        // field.
        if(isDetailed){
            addInputField(city, R.id.city);

        }

    }

}
