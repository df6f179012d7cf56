/*
 * Checks that CalculatorField.ComboField accepts either a percent or a currency string and
 * converts between the two against a price. With a price of 200000, "1.5%" gives 200000 × 0.015 =
 * 3000, and "$3,000" gives 3000 / 200000 = 0.015.
 */
package com.alremex.common.models;

import static org.junit.Assert.assertEquals;

import com.alremex.common.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The net sheet's property tax is typed either as an amount or as a percent of the price.
 */
@RunWith(RobolectricTestRunner.class)
public class ComboFieldTest {

    @Test
    public void propertyTaxIsAnAmountOrAPercentOfThePrice() {
        CalculatorField.ComboField tax = new CalculatorField.ComboField(R.string.property_tax_monthly, "propertyTaxes");
        BigDecimal price = new BigDecimal("200000");

        tax.setValue("1.5%");
        // compareTo is used because BigDecimal.equals also compares scale, so 3000.00 would not
        // equal 3000.
        assertEquals(0, new BigDecimal("3000").compareTo(tax.getCurrencyValue(price)));
        assertEquals("1.5%", tax.getValue());

        tax.setValue("$3,000");
        assertEquals(0, new BigDecimal("3000").compareTo(tax.getCurrencyValue(price)));
        assertEquals(0, new BigDecimal("0.015").compareTo(tax.getPercentValue(price)));
        // An amount typed as "$3,000" is shown back with two decimals, while a percent keeps the
        // text as typed.
        assertEquals("$3,000.00", tax.getValue());
    }
}
