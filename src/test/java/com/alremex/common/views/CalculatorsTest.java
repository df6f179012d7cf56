/*
 * Drives the PITI and affordability calculators from the menu as a signed-in agent. It checks
 * required-field errors, the figures on EstimateResultFragment, and e-mailing a result. piti() is
 * shared setup that leaves the device on the result screen for a 300,000 home; later tests step
 * back from it and change one input. The PDF test first checks that a bad address is refused, then
 * reads the .eml files the mail stub writes to its outbox directory.
 */
package com.alremex.common.views;

import static com.alremex.common.views.SignedInAgent.after;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The two calculators from the menu (J36 PITI, J37 affordability) and sending a result as a PDF
 * (J40), each from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorsTest {

    private static Fragment screen(Device device) {
        // The fragment now in frame_container shows which step of a calculator is on screen.
        return ((FragmentActivity) device.activity()).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** PITI with 10% down: amortised principal and interest, PMI from the script, the total. */
    private static Device piti() throws Exception {
        Device device = SignedInAgent.start();
        device.drawer("piti");
        device.type("interest_rate", "6.5");
        device.tap("mainBtn");
        // Only the interest rate is set, so the first tap fails validation and the screen stays on
        // the form.
        assertEquals("Home value is required", String.valueOf(SignedInAgent.error(device, "purchase_price")));
        assertTrue(screen(device) instanceof CalcPITIFragment);

        device.type("purchase_price", "300000");
        device.type("down_pmt", "10");
        device.type("insurance_amt", "1200");
        device.type("propertyTaxAmt", "3600");
        device.tap("mainBtn");
        assertTrue(screen(device) instanceof EstimateResultFragment);
        return device;
    }

    @Test
    public void pitiPaymentOfAHome() throws Exception {
        Device device = piti();
        // 10% of 300,000, which leaves a loan of 270,000.
        assertEquals("$30,000.00", after(device, "Down payment"));
        assertEquals("$1,706.59", after(device, "Principal and interest"));
        // 117 × 12 / 270,000 is 0.52% of the loan a year.
        assertEquals("$117.00", after(device, "PMI"));
        // The total is 1,706.59 principal and interest, plus 117.00 PMI, plus 100.00 insurance
        // (1,200 / 12), plus 300.00 tax (3,600 / 12), which makes 2,223.59.
        assertEquals("$2,223.59", after(device, "Monthly payment"));
    }

    /** A property tax up to 99 is a percent of the home value; left blank, the default rate. */
    @Test
    public void pitiPropertyTaxAsAPercentOrTheDefaultRate() throws Exception {
        Device device = SignedInAgent.start();
        device.drawer("piti");
        device.type("purchase_price", "450000");
        device.type("down_pmt", "20");
        device.type("interest_rate", "6");
        device.type("insurance_amt", "1500");
        device.type("propertyTaxAmt", "1.2");
        device.tap("mainBtn");
        // 1.2% of 450,000 is 5,400 a year, or 450.00 a month.
        assertEquals("$450.00", after(device, "Property taxes (1.2%)"));

        device.back();
        device.type("propertyTaxAmt", "");
        device.tap("mainBtn");
        // The blank tax field uses 1.3%: 450,000 × 1.3% / 12 = 487.50.
        assertEquals("$487.50", after(device, "Property taxes (1.3%)"));
    }

    /** With no interest, the loan is repaid in equal parts: 270,000 over 30 years is 750 a month. */
    @Test
    public void pitiWithNoInterest() throws Exception {
        Device device = piti();
        // back() returns to the form with its inputs kept, so only the rate changes.
        device.back();
        device.type("interest_rate", "0");
        device.tap("mainBtn");
        assertEquals("$750.00", after(device, "Principal and interest"));
    }

    @Test
    public void affordablePriceForAMonthlyPayment() throws Exception {
        Device device = SignedInAgent.start();
        device.drawer("affordability");
        device.tap("mainBtn");
        assertEquals("Monthly payment is required", String.valueOf(SignedInAgent.error(device, "monthly_pmt")));
        assertTrue(screen(device) instanceof CalcAffordabilityFragment);

        device.type("monthly_pmt", "2500");
        device.type("down_pmt_amt", "40000");
        device.type("interest_rate", "6.5");
        device.type("insurance_amt", "1200");
        device.type("propertyTaxAmt", "3600");
        device.tap("mainBtn");
        assertTrue(screen(device) instanceof EstimateResultFragment);
        // The loan is the price less the 40,000 down. The payment of 2,499.99 sits a cent under
        // the 2,500 asked. PMI is again about 0.52% of the loan a year (134.73 × 12 / 310,926).
        assertEquals("$350,926.00", after(device, "Purchase price"));
        assertEquals("$310,926.00", after(device, "Loan amount"));
        assertEquals("$134.73", after(device, "PMI"));
        assertEquals("$2,499.99", after(device, "Monthly payment"));
    }

    @Test
    public void estimateSentAsPdf() throws Exception {
        Device device = piti();
        // The mail stub's outbox: the stub.outbox.dir property, or target/outbox when it is unset.
        File outbox = new File(System.getProperty("stub.outbox.dir", "target/outbox"));
        long before = System.currentTimeMillis();

        device.tap("mainBtn");
        // An address with no domain must be refused with the inline error before anything is sent.
        device.type("email", "buyer@");
        device.tap("OK");
        assertEquals("Please enter a valid email address.", ((TextView) device.find("email_error")).getText().toString());

        device.type("email", "buyer@example.com");
        device.tap("OK");
        device.settle(5000);
        assertEquals("The report has been sent.", ShadowToast.getTextOfLatestToast());
        // Keeps only .eml files modified since the test began, with a second's slack for coarse
        // file timestamps.
        File[] sent = outbox.listFiles(f -> f.lastModified() >= before - 1000 && f.getName().endsWith(".eml"));
        assertNotNull(sent);
        String mail = null;
        for (File f : sent) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            // If several files are addressed to the buyer, the last one listed wins.
            if (text.contains("To: buyer@example.com")) {
                mail = text;
            }
        }
        assertNotNull("No PDF mail in " + Arrays.toString(sent), mail);
        assertTrue(mail.contains("Subject: Your monthly payment"));
        assertTrue(mail.contains("application/pdf"));
    }
}
