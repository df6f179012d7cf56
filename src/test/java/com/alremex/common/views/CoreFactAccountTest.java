package com.alremex.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alremex.common.utils.Settings;
import com.alremex.testing.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * J35: an agent with a farm subscription (rep TR200) presses CoreFact on a saved farm with no
 * CoreFact account yet: the app asks whether there is one; linking (by e-mail) an account the
 * stand-in web service does not know is refused, and a new one is created, whose id the app
 * keeps; the next press uploads the farm to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreFactAccountTest {

    @Test
    public void aMissingAccountIsCreatedAndTheFarmUploadedToIt() throws Exception {
        Device device = Farms.signIn("TR200");
        Farms.draw(device, 60, 130, 220, 130, 260, 300, 60, 300);
        Farms.save(device, "Montclair CoreFact");
        assertTrue(device.describe(), Farms.screen(device) instanceof FarmReportFragment);

        // "Yes": the link dialog, with the agent's e-mail, which CoreFact does not know
        device.tap("corefact_button");
        assertTrue(device.describe(), Farms.says(device, "Do you have a CoreFact account?"));
        device.tap("button1");
        assertTrue(device.describe(), Farms.says(device, "[email] = " + Farms.email));
        device.tap("button1");
        assertEquals("Unable to link email address " + Farms.email, ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(0), new Settings(device.context()).getCorefactAccountId());

        // "No": the create dialog, for the same e-mail
        device.tap("corefact_button");
        device.tap("button2");
        assertTrue(device.describe(), Farms.says(device, "[email] = " + Farms.email));
        device.type("password", "Cf#2026pass");
        device.type("name_first", "Ann");
        device.type("name_last", "Agent");
        device.pick("state_spinner", "AZ");
        device.tap("button1");
        assertEquals("Account setup complete", ShadowToast.getTextOfLatestToast());
        Integer accountId = new Settings(device.context()).getCorefactAccountId();
        assertTrue(String.valueOf(accountId), accountId != null && accountId > 5001);

        // With the account kept, the button uploads the farm to it (the web service knows it)
        device.tap("corefact_button");
        assertEquals("Uploaded farm report", ShadowToast.getTextOfLatestToast());
    }
}
