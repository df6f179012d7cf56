/*
 * Fills the buyer and seller net sheets reached from the drawer. It checks fields the form works
 * out while typing and the amounts on the result screen. property() fills the fields both sheets
 * share, picking the state before the county. Result lines are read with SignedInAgent.after,
 * which by its use here returns the value shown after a label.
 */
package com.alremex.common.views;

import static com.alremex.common.views.SignedInAgent.after;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alremex.common.R;
import com.alremex.testing.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The buyer (J38) and seller (J39) net sheets from the drawer: states and counties from Parse, two
 * pages, the fees dialog, the net sheet service's report on the result screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetSheetsTest {

    /**
     * The fragment in the main frame container; a sheet has reached its result screen when this is
     * an EstimateResultFragment.
     */
    private static Fragment screen(Device device) {
        return ((FragmentActivity) device.activity()).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * The street and name are the same in every run; the price is typed as bare digits, and the
     * form adds the currency formatting.
     */
    private static void property(Device device, String state, String county, String city, String zip, String price) {
        device.pick("state_spinner", state);
        device.pick("county_spinner", county);
        device.type("addressLineOne", "12 Grand Ave");
        device.type("city", city);
        device.type("zip", zip);
        device.type("nameOne", "Pat Doe");
        device.type("purchase_price", price);
    }

    @Test
    public void buyerNetSheetWithAnAddedFee() throws Exception {
        Device device = SignedInAgent.start();
        device.drawer("buyer_net_sheet");
        property(device, "Arizona", "Maricopa", "Phoenix", "85004", "300000");
        device.type("down_pmt_amt", "60000");
        // Worked: loan amount = price − down payment = 300000 − 60000 = 240000, shown as
        // $240,000.00 before the rate or the tax is typed.
        assertEquals("$240,000.00", ((TextView) device.find("loan_amt")).getText().toString());
        device.type("interest_rate", "6.5");
        device.type("propertyTaxAmt", "2400");

        device.tap("fees_btn");
        device.type("name", "Home warranty");
        device.type("fee", "450");
        device.tap("done");
        // A single fee of 450 gives a fee total of $450.00 in the dialog, before the sheet moves
        // to its second page.
        assertEquals("$450.00", ((TextView) device.find("fee_total")).getText().toString());

        device.tap("nextPageBtn");
        device.tap("mainBtn");
        assertTrue(screen(device) instanceof EstimateResultFragment);
        assertTrue(SignedInAgent.screen(device).contains("Ann Agent"));
        assertTrue(SignedInAgent.screen(device).contains("Buyer's Estimated Costs"));
        assertEquals("$450.00", after(device, "Home warranty"));
        // Worked: r = 0.065 / 12 ≈ 0.0054167 and n = 360; 240000 × r / (1 − (1 + r)^−360) ≈
        // 1516.96.
        assertEquals("$1,516.96", after(device, "Monthly principal and interest (6.5%, 30 years)"));
        assertEquals("$64,674.10", after(device, "Estimated cash to close"));
    }

    @Test
    public void sellerNetSheetWithItsEscrowOffice() throws Exception {
        Device device = SignedInAgent.start();
        device.drawer("seller_net_sheet");
        property(device, "California", "Alameda", "Oakland", "94612", "800000");
        // The tax label follows the picked state; for this one it reads semi-annual.
        assertEquals("Semi-annual property tax", ((TextView) device.find("property_tax_label")).getText().toString());
        device.tap("nextPageBtn");
        // The seller's required fields are still empty, so Next shows the toast and stays on page
        // one; that is why the escrow field of page two is not shown.
        assertEquals("Please correct the highlighted fields.", ShadowToast.getTextOfLatestToast());
        assertFalse(SignedInAgent.shown(device, "escrow_city"));

        device.type("real_estate_commission", "5");
        device.type("firstMortgagePayoff", "350000");
        device.type("firstMortgageInterestRate", "4.25");
        device.type("propertyTaxAmt", "4200");
        device.type("closing_date", "6/15/27");
        device.tap("nextPageBtn");
        // Page two's escrow city is filled from the city typed on page one.
        assertEquals("Oakland", ((TextView) device.find("escrow_city")).getText().toString());

        device.tap("mainBtn");
        assertTrue(screen(device) instanceof EstimateResultFragment);
        assertTrue(SignedInAgent.screen(device).contains("Seller's Estimated Net Proceeds"));
        // Worked: 5% of 800000 = 40000.
        assertEquals("$40,000.00", after(device, "Real estate commission (5.0%)"));
        // Worked: 350000 × 0.0425 ÷ 365 × 15 ≈ 611.30, with interest counted on a 365-day year.
        assertEquals("$611.30", after(device, "First mortgage interest to closing (15 days)"));
        assertEquals("$402,410.07", after(device, "Estimated net proceeds"));
    }
}
