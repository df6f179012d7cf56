package com.alremex.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alremex.common.R;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.AppUtils;
import com.alremex.testing.Device;
import com.alremex.testing.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: the agent contacts the title rep's office from the bar; an office with no contact details sends the agent to settings. */
@RunWith(RobolectricTestRunner.class)
public class ContactDialogTest {

    @Test
    public void contactDialogCallsCustomerSupport() throws Exception {
        Device device = SignedInAgent.start();
        MainScreenTest.putAwayProgress(device);
        device.menu("menu_text");
        String screen = device.describe();
        assertTrue(screen, screen.contains("Canyon Title Agency customer support"));

        device.tap("custServMainBtn");
        Intent dial = device.outsideIntents.get(device.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:480-555-0199", String.valueOf(dial.getData()));
    }

    @Test
    public void officeWithoutContactDetailsSendsTheAgentToSettings() throws Exception {
        Servers.startWebService();
        Device device = new Device();
        // A new install: nothing kept from an earlier test of this process (the app's storage
        // object is a static one).
        AppUtils.Companion.getInstance(device.context()).getLocalStorage().clear();
        device.launch();
        device.type("security_code", "TR400");
        device.tap("Next");
        device.tap("Accept");
        device.type("firstName", "Ann");
        device.type("lastName", "Agent");
        device.type("agentNumTxt", "480-555-0123");
        device.type("agentEmailTxt", "ann.mesa@example.com");
        device.type("agentCompanyTxt", "Mesa Homes");
        device.tap("Confirm");
        assertTrue(device.describe(), device.waitFor(MainActivity.class));
        MainScreenTest.putAwayProgress(device);

        device.drawer("nav_contact");
        device.drawer("contact_rep");
        // The contact dialog, with nothing to offer but Close, stays over the notice.
        device.tap("closeBtn");
        String screen = device.describe();
        assertTrue(screen, screen.contains(device.context().getString(R.string.no_contact_info)));
        assertTrue(device.describe(), MainScreenTest.shown(device) instanceof SettingsScreen);
    }
}
