/*
 * Starts from an install at the log-in screen and signs in with an account that still has to
 * accept the property data terms, then runs an address search. The terms dialog must appear
 * instead of the profile. Accepting it must run the search again and show that address.
 */
package com.alremex.common.views;

import static org.junit.Assert.assertTrue;

import com.alremex.common.activities.LoginActivity;
import com.alremex.common.activities.MainActivity;
import com.alremex.testing.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: a search meets the data terms; once accepted, the search runs again and shows the property. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceTest {

    @Test
    public void acceptedTermsRecordAndRetryTheSearch() throws Exception {
        // The agent's details are already stored, so launch leads to log-in and skips the earlier
        // start-up steps.
        Device device = SignedInAgent.atLogIn("Tom", "480-555-0125", "tom.agent@example.com");
        assertTrue(device.describe(), device.waitFor(LoginActivity.class));
        device.type("usernameTxt", "agent.terms@example.com");
        device.type("passwordTxt", "Sunrise#2026");
        device.tap("login_button");
        assertTrue(device.describe(), device.waitFor(MainActivity.class));
        MainScreenTest.putAwayProgress(device);

        device.drawer("search_address");
        device.type("street_address", "7201 E Windsor Ave");
        device.type("city_zip", "85251");
        device.tap("EnterAddressSubmitBtn");
        String screen = device.describe();
        assertTrue(screen, screen.contains("Property data terms (v3)"));

        // button1 is the id Android gives an alert dialog's positive button, which accepts the
        // terms here.
        device.tap("button1");
        screen = device.describe();
        assertTrue(screen, MainScreenTest.shown(device) instanceof PropertyInfoDisplay);
        assertTrue(screen, screen.contains("7201 E Windsor Ave"));
    }
}
