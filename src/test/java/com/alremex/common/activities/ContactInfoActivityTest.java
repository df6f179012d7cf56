/*
 * Drives the first-run path on a Robolectric device against the local web service. Entering
 * security code TR200 leads to the licence agreement. Accepting it records first run as "false"
 * and agreement version 1. The contact form then refuses an invalid email by staying on its
 * screen, and once the email is corrected, saving confirms the details, stores the email and opens
 * MainActivity.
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

/**
 * J6 (and J5's accept): after the agreement is accepted, the agent's details are checked, saved
 * and confirmed, then the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {

    @Test
    public void acceptedAgreementThenContactInfoCheckedSavedAndConfirmed() throws Exception {
        Servers.startWebService();
        Device device = new Device().launch();
        Settings settings = new Settings(device.context());
        device.type("security_code", "TR200");
        device.tap("next_button");
        assertTrue(device.describe(), device.waitFor(LicenceAgreement.class));
        device.tap("accept_button");
        assertTrue(device.describe(), device.waitFor(ContactInfoActivity.class));
        // Accepting the agreement alone ends the first run and records its version, before any
        // contact details are saved.
        assertEquals("false", settings.getFirstRun());
        assertEquals(1, settings.getEulaVersion());

        device.type("firstName", "Ann");
        device.type("lastName", "Lee");
        device.type("agentNumTxt", "510-555-0123");
        device.type("agentEmailTxt", "not an email");
        device.type("agentCompanyTxt", "Bay Realty");
        device.tap("saveSettingsBtn");
        // No wait here: the check is that the contact screen is still current right after the tap,
        // because the bad email kept it from moving on.
        assertTrue(device.describe(), device.activity() instanceof ContactInfoActivity);

        device.type("agentEmailTxt", "agent.bay@example.com");
        device.tap("saveSettingsBtn");
        assertTrue(device.describe(), device.waitFor(MainActivity.class));
        assertTrue(settings.infoConfirmed());
        assertEquals("agent.bay@example.com", settings.getAgentEmail());
    }
}
