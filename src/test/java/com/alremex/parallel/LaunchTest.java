/*
 * Launches with only a stored security code. It checks that the start-up ends on LicenceAgreement
 * showing the build's notice, that the app-name resource reads the rep's title, and that Parse is
 * ready.
 */
package com.alremex.parallel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.activities.LicenceAgreement;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.services.ParseDotComService;
import com.alremex.testing.Device;
import com.alremex.testing.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: a launch with a stored security code: rep data, container, config, Parse, next step. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void storedSecurityCodeLoadsRepDataAndContainerThenOpensTheNextStep() throws Exception {
        Servers.startWebService();
        Device device = new Device();
        // The code is written before launch() so that the start-up finds it already stored.
        new Settings(device.context()).setSecurityCode("TR200");

        device.launch();

        // waitFor settles in 500 ms rounds for up to 30 s, and describe() becomes the failure
        // message, showing the screen that was reached instead.
        assertTrue(device.describe(), device.waitFor(LicenceAgreement.class));
        assertTrue(device.describe(), device.describe().contains("This local build is for testing only."));
        assertEquals("Local Title Rep", Resource.getString(device.context(), R.string.app_name));
        assertTrue(ParseDotComService.Companion.getInstance(device.context()).isParseReady());
    }
}
