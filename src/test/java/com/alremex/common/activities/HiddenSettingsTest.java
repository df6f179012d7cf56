/*
 * Opens the hidden settings from the start screen with five logo taps. It points the web service
 * at a local address, picks the QA parse target and turns on debug logging. It then checks that
 * saving returns to the security-code screen and that Settings reports each value. Reaching the
 * licence agreement with TR200 afterwards shows the app still reaches the web service after the
 * change.
 */
package com.alremex.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alremex.common.utils.Settings;
import com.alremex.parallel.SecurityCodeActivity;
import com.alremex.testing.Device;
import com.alremex.testing.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: five taps on the logo open the hidden settings; what is saved there is used. */
@RunWith(RobolectricTestRunner.class)
public class HiddenSettingsTest {

    @Test
    public void hiddenSettingsOpenFromTheLogoAndAreUsed() throws Exception {
        Servers.startWebService();
        Device device = new Device().launch();
        for (int i = 0; i < 5; i++) {
            device.tap("logo");
        }
        assertTrue(device.describe(), device.waitFor(HiddenSettings.class));
        device.type("test_ws_address", "127.0.0.1:8089");
        device.tap("parse_target_qa");
        device.tap("debug_logging");
        device.tap("save_hidden_settings");
        assertTrue(device.describe(), device.waitFor(SecurityCodeActivity.class));

        Settings settings = new Settings(device.context());
        // The bare host and port typed in come back with the http scheme and the /ws/ path added.
        assertEquals("http://127.0.0.1:8089/ws/", settings.getWebServiceAddress(device.context()));
        assertEquals("qa", settings.getParseTarget());
        // Turning debug logging on stores a date; only its presence is checked.
        assertNotNull(settings.getDebugLoggingDate());
        device.type("security_code", "TR200");
        device.tap("next_button");
        assertTrue(device.describe(), device.waitFor(LicenceAgreement.class));
    }
}
