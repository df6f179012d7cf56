/*
 * Gets to the licence agreement with code TR200, declines it, and expects a message saying so with
 * no activity left open. A second launch must then go straight to DeclinedLicenceAgreement, so the
 * decline has to outlive the closed app.
 */
package com.alremex.common.activities;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alremex.testing.Device;
import com.alremex.testing.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: a declined licence agreement closes the app and blocks its next start. */
@RunWith(RobolectricTestRunner.class)
public class LicenceAgreementTest {

    @Test
    public void declinedAgreementBlocksTheNextStart() throws Exception {
        Servers.startWebService();
        Device device = new Device().launch();
        device.type("security_code", "TR200");
        device.tap("next_button");
        assertTrue(device.describe(), device.waitFor(LicenceAgreement.class));

        device.tap("decline_button");
        String screen = device.describe();
        assertTrue(screen, screen.contains("Licence agreement declined"));
        assertNull(device.activity());

        device.launch();
        assertTrue(device.describe(), device.waitFor(DeclinedLicenceAgreement.class));
    }
}
