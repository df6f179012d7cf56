/*
 * Plays a returning external user through Device against the web service Servers starts. Stored
 * settings send the launch straight to ExternalUserActivity, which must show the account's e-mail.
 * A weak password keeps that screen, and a strong one reaches MainActivity and stores an external
 * user id.
 */
package com.alremex.container;

import static org.junit.Assert.assertTrue;

import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.Settings;
import com.alremex.testing.Device;
import com.alremex.testing.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: the user of a rep that gives external accounts sets a password by the rules, then signs in. */
@RunWith(RobolectricTestRunner.class)
public class ExternalUserActivityTest {

    @Test
    public void externalUserSetsAPasswordByTheRulesAndSignsIn() throws Exception {
        Servers.startWebService();
        Device device = new Device();
        Settings settings = new Settings(device.context());
        // These are written before launch() so that the start-up finds them already stored.
        settings.setSecurityCode("TR300");
        settings.setFirstRun("false");
        settings.setEulaVersion(1);

        device.launch();
        assertTrue(device.describe(), device.waitFor(ExternalUserActivity.class));
        assertTrue(device.describe(), device.describe().contains("casey.nguyen@example.com"));

        device.type("loginPasswordTxt", "sunny2026");
        device.tap("okBtn");
        // The tap has already settled for up to 5 s, so if ExternalUserActivity is still on top,
        // the password was refused.
        assertTrue(device.describe(), device.activity() instanceof ExternalUserActivity);

        device.type("loginPasswordTxt", "Sunny#2026");
        device.tap("okBtn");
        assertTrue(device.describe(), device.waitFor(MainActivity.class));
        assertTrue(settings.hasExternalUserId());
    }
}
