/*
 * Starts a fresh install and works through the security-code screen. An empty entry and an unknown
 * code each raise a message dialog, which is dismissed with OK. TR100 then leads to
 * LicenceAgreement, is stored in Settings and leaves Parse ready.
 */
package com.alremex.parallel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alremex.common.activities.LicenceAgreement;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.services.ParseDotComService;
import com.alremex.testing.Device;
import com.alremex.testing.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2: a new user's security code: blank and wrong codes refused, a good one taken to the next step. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCodeActivityTest {

    @Test
    public void blankAndWrongCodesAreRefusedAndAGoodOneGoesThroughContainerAndParse() throws Exception {
        Servers.startWebService();
        Device device = new Device().launch();
        assertTrue(device.describe(), device.waitFor(SecurityCodeActivity.class));

        device.tap("next_button");
        assertTrue(device.describe(), device.describe().contains("Please check your company security code."));
        // The dialog must be closed first, because while it shows, find() looks up the field's id
        // only in the dialog's window.
        device.tap("OK");

        device.type("security_code", "NOPE");
        device.tap("next_button");
        // An extra settle of up to 3 s lets the reply to the code check arrive before the message
        // is read.
        device.settle(3000);
        assertTrue(device.describe(), device.describe().contains("That security code is not valid."));
        device.tap("OK");

        device.type("security_code", "TR100");
        device.tap("next_button");
        assertTrue(device.describe(), device.waitFor(LicenceAgreement.class));
        assertEquals("TR100", new Settings(device.context()).getSecurityCode());
        assertTrue(ParseDotComService.Companion.getInstance(device.context()).isParseReady());
    }
}
