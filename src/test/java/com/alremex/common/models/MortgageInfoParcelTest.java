/*
 * Builds a PITI MortgageInfo with known inputs and results, sends it through a real Parcel via
 * Parceler, and checks that the copy keeps its calculation type and renders the same result rows.
 * Each row is compared as one string, so a lost type, label, rounded value or total flag shows up
 * as a differing list entry.
 */
package com.alremex.common.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The PITI result is handed to the result screen as Parcels.wrap(info); after a real parcel it must
 * show the same rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MortgageInfoParcelTest {

    @Test
    public void pitiResultShowsTheSameRowsAfterAParcel() {
        Context context = RuntimeEnvironment.getApplication();
        MortgageInfo info = new MortgageInfo(CALC_TYPE.PITI, context);
        info.purchasePrice.setValue(new BigDecimal("300000"));
        info.downPayment.setValue(new BigDecimal("60000"));
        info.interestRate.setPercentFromInput(new BigDecimal("4.5"));
        info.yearlyInsurance.setValue(new BigDecimal("1500"));
        info.propertyTax.setValue(new BigDecimal("250"));
        // The results are set directly, so the test checks only that the values survive the
        // parcel, not the arithmetic behind them.
        info.monthlyPrincipalAndInterest.setValue(new BigDecimal("1216.04"));
        info.totalMonthlyPayment.setValue(new BigDecimal("1591.04"));
        // The output list must be set before wrapping, because rows reads getOutputFields on both
        // the original and the copy.
        info.setOutputFields(info.getPITIFields());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Parcels.wrap(info), 0);
        parcel.setDataPosition(0);
        Parcelable read = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();
        MortgageInfo copy = Parcels.unwrap(read);

        // Enum constants are singletons, so the copy has to hold the very same PITI constant.
        assertSame(CALC_TYPE.PITI, copy.getType());
        assertEquals(rows(info, context), rows(copy, context));
    }

    // What the result screen shows for each output field.
    private static List<String> rows(MortgageInfo calc, Context context) {
        List<String> rows = new ArrayList<>();
        for (CalculatorField field : calc.getOutputFields()) {
            // roundResults comes from the MortgageInfo being rendered, so a copy that lost its
            // rounding setting would format its values differently.
            rows.add(field.getType() + "|" + field.getLabel(context) + "|" + field.getValue(calc.roundResults())
                    + "|" + field.isTotal());
        }
        return rows;
    }
}
