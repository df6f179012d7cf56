/*
 * Seeds Settings as an agent who is past the agreement and contact steps, so launching is expected
 * to open LoginActivity directly. A wrong password must produce the invalid-credentials message.
 * After that is dismissed, the right password must open MainActivity and store the user name.
 */
package com.alremex.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alremex.common.utils.Settings;
import com.alremex.testing.Device;
import com.alremex.testing.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: a data-provider rep's user logs in; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        Servers.startWebService();
        Device device = new Device();
        // A user who has accepted the agreement and confirmed the contact details.
        Settings settings = new Settings(device.context());
        // TR100 here, rather than the TR200 the first-run tests use.
        settings.setSecurityCode("TR100");
        settings.setFirstRun("false");
        settings.setEulaVersion(1);
        settings.setAgentFirstName("Ann");
        settings.setAgentLastName("Lee");
        settings.setAgentPhone("480-555-0123");
        settings.setAgentEmail("agent.good@example.com");
        settings.setAgentCompanyName("Sun Realty");
        settings.setInfoConfirmed(true);

        device.launch();
        assertTrue(device.describe(), device.waitFor(LoginActivity.class));
        device.type("usernameTxt", "agent.good@example.com");
        device.type("passwordTxt", "Wrong#2026");
        device.tap("login_button");
        // The refusal shows as a message, not a change of screen, so there is no activity to wait
        // for. The test settles for a fixed time before reading the screen.
        device.settle(3000);
        assertTrue(device.describe(), device.describe().contains("Invalid user name or password"));
        // Dismisses the error message so the password can be typed again.
        device.tap("OK");

        device.type("passwordTxt", "Sunrise#2026");
        device.tap("login_button");
        assertTrue(device.describe(), device.waitFor(MainActivity.class));
        assertEquals("agent.good@example.com", settings.getUsername());
    }
}
