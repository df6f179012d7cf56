/*
 * Checks three data-bound layouts without launching any activity. Each test inflates a layout
 * through DataBindingUtil with a themed application context, sets the model and handler variables,
 * runs the main looper so pending bindings apply, and then reads the bound views. The handlers are
 * subclasses of the real screens. Their getters that would read the main activity return fixed
 * values, so the expected texts are known, and their click methods record their calls. The farm
 * report test also changes the model after binding, to show that the view tracks it.
 */
package com.alremex.common.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.alremex.common.R;
import com.alremex.common.models.FarmReport;
import com.alremex.common.models.Property;
import com.alremex.common.utils.Settings;
import com.alremex.common.views.FarmReportFragment;
import com.alremex.common.views.SettingsScreen;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates each data-bound layout through DataBindingUtil with a real model and checks that the
 * bound views show the model's values and that a bound click reaches the screen's handler.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    private Context context;
    private LayoutInflater inflater;

    @Before
    public void setUp() {
        // The app theme is applied so layouts that use theme attributes can inflate.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        inflater = LayoutInflater.from(context);
    }

    /** Runs the rebinds the bindings posted to the main thread. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void settingScreenShowsSettingsAndSendsClicks() {
        Settings settings = new Settings(context);
        settings.setAgentFirstName("Dana");
        settings.setAgentLastName("Reyes");
        settings.setAgentPhone("555-0100");
        settings.setSecurityCode("ACME42");
        UnattachedSettingsScreen screen = new UnattachedSettingsScreen();

        // Inflated with no parent and never attached, so only the views' text and visibility are
        // read.
        SettingScreenBinding binding = DataBindingUtil.inflate(inflater, R.layout.setting_screen, null, false);
        binding.setFragment(screen);
        binding.setSettings(settings);
        idle();

        assertEquals("Dana", text(binding.firstName));
        assertEquals("Reyes", text(binding.lastName));
        assertEquals("555-0100", text(binding.agentNumTxt));
        assertEquals("ACME42", text(binding.securityCodeTxt));
        // The version text comes from the screen's getVersionString override, not from the app's
        // real version.
        assertEquals("Version: 9.9", text(binding.versionStr));

        // The hide-code button's binding passes the code field and the button itself to
        // viewButtonClicked. assertSame checks that these are the very views held by the binding.
        binding.hideCodeBtn.performClick();
        assertSame(binding.securityCodeTxt, screen.toggledField);
        assertSame(binding.hideCodeBtn, screen.toggleButton);
    }

    @Test
    public void farmReportViewFollowsTheReportAndSendsClicks() {
        Date created = new Date();
        FarmReport report = new FarmReport(context);
        report.setName("Maple Heights");
        // createDate is a public field set directly. The expected text comes from the report's own
        // getCreateDate, so the test does not depend on the date format.
        report.createDate = created;
        report.setUpdatedDate(created);
        UnattachedFarmReportFragment fragment = new UnattachedFarmReportFragment();

        FarmReportViewBinding binding = DataBindingUtil.inflate(inflater, R.layout.farm_report_view, null, false);
        binding.setFarm(report);
        binding.setFragment(fragment);
        idle();

        assertEquals("Maple Heights", text(binding.reportName));
        assertEquals(report.getCreateDate(context), text(binding.createDate));
        // This text is the fragment's getTurnoverMessage override.
        assertEquals("12 sales - 4%", text(binding.turnover));

        // The binding observes the report: a rename shows without setting it again.
        report.setName("Oak Park");
        // The rename still needs a looper pass before the text updates.
        idle();
        assertEquals("Oak Park", text(binding.reportName));

        binding.pdfBtn.performClick();
        assertEquals(1, fragment.pdfShares);
    }

    @Test
    public void propertyViewShowsThePropertyAndSendsClicks() {
        Property property = new Property();
        property.siteAddress = "12 Oak St";
        property.siteCity = "Springfield";
        property.siteState = "IL";
        property.siteZip = "62701";
        property.bedrooms = "4";
        property.baths = "2.5";
        // An empty foreclosure status is expected to leave the foreclosure view INVISIBLE, still
        // taking space, rather than GONE.
        property.foreclosureStatus = "";
        // For this property, restricted by state and with an empty AreaSales, the area table is
        // expected to be GONE.
        property.dataRestrictedByState = true;
        property.areaSales = new Property.AreaSales();
        List<Integer> clicked = new ArrayList<>();

        PropertyViewBinding binding = DataBindingUtil.inflate(inflater, R.layout.property_view, null, false);
        binding.setProperty(property);
        // The fragment variable here takes a single-method click handler, so a lambda records the
        // id of each clicked view in click order.
        binding.setFragment(view -> clicked.add(view.getId()));
        idle();

        // The address bar is an included layout with its own binding. Its line joins the parts as
        // "street city, state zip".
        assertEquals("12 Oak St Springfield, IL 62701", text(binding.addressBar.address));
        assertEquals("4", text(binding.beds));
        assertEquals("2.5", text(binding.baths));
        assertEquals(View.GONE, binding.areaTable.getVisibility());
        assertEquals(View.INVISIBLE, binding.foreclosure.getVisibility());

        binding.addressBar.shareBtn.performClick();
        binding.reportButtonCompSales.performClick();
        // Both clicks go through the same handler, and their ids arrive in click order; List.of
        // compares equal to the ArrayList element by element.
        assertEquals(List.of(R.id.shareBtn, R.id.report_button_comp_sales), clicked);
    }

    /**
     * Not attached to the main activity, so the getters that read it give fixed values; the
     * handler records its arguments.
     */
    public static class UnattachedSettingsScreen extends SettingsScreen {
        /**
         * Set by viewButtonClicked for the assertions; null until the button is clicked.
         */
        TextView toggledField;
        ImageView toggleButton;

        @Override public boolean isOrderTitleEnabled() { return false; }
        @Override public String getVersionString() { return "Version: 9.9"; }
        @Override public String getUserNameLabel() { return "Login"; }
        @Override public String getUserName() { return ""; }
        @Override public String getPassword() { return ""; }
        @Override public boolean showUserName() { return false; }

        @Override
        public void viewButtonClicked(TextView textView, ImageView toggleButton) {
            this.toggledField = textView;
            this.toggleButton = toggleButton;
        }
    }

    /** Not attached, so the turnover texts are fixed; the handler counts its calls. */
    public static class UnattachedFarmReportFragment extends FarmReportFragment {
        /**
         * Counts sharePdf calls, starting from 0.
         */
        int pdfShares;

        @Override public String getTurnoverMessage() { return "12 sales - 4%"; }
        @Override public String getTurnoverDateMessage() { return "As of today"; }

        @Override
        public void sharePdf() {
            pdfShares++;
        }
    }
}
