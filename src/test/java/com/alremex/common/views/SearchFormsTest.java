/*
 * Each test reaches the main screen through PropertySearch.start and fills in a search form. It
 * first submits the form with a required field missing, to check the toast and that the form stays
 * put. It then completes the form and checks the address the property screen shows. The last test
 * searches an address that several units share, so a selector lists them before one is chosen.
 */
package com.alremex.common.views;

import static com.alremex.common.views.PropertySearch.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alremex.testing.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The search forms: by address (J16), by owner (J17), by APN (J18), and a search that several
 * properties match (J21). Each answer comes from the stand-in web service's data set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchFormsTest {

    /**
     * Gives the address as the property screen shows it, read from the view with id address.
     */
    private static String address(Device device) {
        return ((TextView) device.find("address")).getText().toString();
    }

    @Test
    public void searchByAddressWithZipOrCityAndState() throws Exception {
        Device device = PropertySearch.start();
        device.drawer("search_address");
        device.pick("AddrSpinnerLight", "0");
        device.type("street_address", "7213 E Windsor Ave");
        device.tap("EnterAddressSubmitBtn");
        // With no ZIP, the form shows this toast and the screen stays on SearchByAddress.
        assertEquals("Please enter a street address and a ZIP code.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(device) instanceof SearchByAddress);

        device.type("city_zip", "85251");
        device.tap("EnterAddressSubmitBtn");
        assertTrue(screen(device) instanceof PropertyInfoDisplay);
        assertEquals("7213 E Windsor Ave Scottsdale, AZ 85251", address(device));

        device.drawer("search_address");
        // After "City and state" is picked, the city goes in city_zip and the state comes from its
        // spinner.
        device.pick("AddrSpinnerLight", "City and state");
        device.type("street_address", "7219 E Windsor Ave");
        device.type("city_zip", "Scottsdale");
        device.pick("state_spinner_light", "AZ");
        device.tap("EnterAddressSubmitBtn");
        // The ZIP in the result comes from the record found, although only the city was typed.
        assertEquals("7219 E Windsor Ave Scottsdale, AZ 85251", address(device));
    }

    @Test
    public void searchByOwner() throws Exception {
        Device device = PropertySearch.start();
        device.drawer("search_owner");
        device.type("AddrEditLastName", "Ortega");
        device.tap("EnterOwnerSubmitBtn");
        assertEquals("Please enter the owner's last name and a county, and choose a state.",
                ShadowToast.getTextOfLatestToast());

        // The last name typed in the refused attempt is kept, so only the county and state are
        // added.
        device.type("AddrEditCounty", "Maricopa");
        device.pick("state_spinner_light", "AZ");
        device.tap("EnterOwnerSubmitBtn");
        assertTrue(screen(device) instanceof PropertyInfoDisplay);
        assertEquals("7207 E Windsor Ave Scottsdale, AZ 85251", address(device));
    }

    @Test
    public void searchByApn() throws Exception {
        Device device = PropertySearch.start();
        device.drawer("search_apn");
        device.type("AddrEditCounty", "Maricopa");
        device.pick("state_spinner_light", "AZ");
        device.tap("EnterApnSubmitBtn");
        assertEquals("Please enter a county and an APN, and choose a state.", ShadowToast.getTextOfLatestToast());

        // County and state stay filled from the refused attempt, so only the APN is typed.
        device.type("AddrEditApn", "173-42-015");
        device.tap("EnterApnSubmitBtn");
        assertTrue(screen(device) instanceof PropertyInfoDisplay);
        assertEquals("3015 N 72nd Pl Scottsdale, AZ 85251", address(device));
    }

    @Test
    public void severalMatchesOfferAChoice() throws Exception {
        Device device = PropertySearch.profile("7240 E Windsor Ave", "85251");
        // Several units match the street, so a selector comes first instead of the profile.
        assertTrue(screen(device) instanceof PropertySelector);
        assertTrue(SignedInAgent.screen(device).contains("7240 E Windsor Ave 101\nScottsdale, AZ 85251"));

        // The row is tapped by its street-and-unit text. The profile then spells the unit out as
        // "Unit 102".
        device.tap("7240 E Windsor Ave 102");
        assertTrue(screen(device) instanceof PropertyInfoDisplay);
        assertEquals("7240 E Windsor Ave Unit 102 Scottsdale, AZ 85251", address(device));
        // The owner is read from the fragment's parcelled argument, which checks the chosen unit's
        // record and not only its label.
        assertEquals("Robert K Haines", PropertySearch.property(device).getPrimaryOwnerName());
    }
}
