package com.alremex.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alremex.common.R;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.Settings;
import com.alremex.container.ExternalUserActivity;
import com.alremex.testing.Device;
import com.alremex.testing.Servers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.webservice.StubWebService;

/** J11: the agent edits and saves the settings; a blank name is refused; an external account's details go to the referral. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void savesEditedDetailsAndRefusesABlankName() throws Exception {
        Device device = SignedInAgent.start();
        Settings settings = new Settings(device.context());
        MainScreenTest.putAwayProgress(device);
        device.drawer("nav_settings");

        device.type("firstName", "");
        device.tap("saveSettingsBtn");
        // The field shows why, and the save's progress note is put away.
        TextView firstName = device.activity().findViewById(R.id.firstName);
        assertNotNull(device.describe(), firstName.getError());
        assertFalse(device.describe(), device.describe().contains("ProgressDialog"));
        assertEquals("Ann", settings.getAgentFirstName());

        device.type("firstName", "Anna");
        device.tap("saveSettingsBtn");
        String screen = device.describe();
        assertTrue(screen, screen.contains("Settings saved"));
        assertEquals("Anna", settings.getAgentFirstName());
    }

    @Test
    public void externalAccountSendsItsContactDetailsToTheReferral() throws Exception {
        Servers.startWebService();
        Device device = new Device();
        // A new install: nothing kept from an earlier test of this process (the app's storage
        // object is a static one).
        AppUtils.Companion.getInstance(device.context()).getLocalStorage().clear();
        Settings settings = new Settings(device.context());
        settings.setSecurityCode("TR300");
        settings.setFirstRun("false");
        settings.setEulaVersion(1);
        settings.setAgentFirstName("Casey");
        settings.setAgentLastName("Nguyen");
        settings.setAgentPhone("480-555-0777");
        settings.setAgentEmail("casey.nguyen@example.com");
        settings.setAgentCompanyName("Sun Realty");
        device.launch();
        // The rep's external account is made on first use; a later start signs in to it.
        for (int i = 0; i < 60 && !(device.activity() instanceof ExternalUserActivity)
                && !(device.activity() instanceof MainActivity); i++) {
            device.settle(500);
        }
        if (device.activity() instanceof ExternalUserActivity) {
            device.type("loginPasswordTxt", "Sunny#2026");
            device.tap("okBtn");
        }
        assertTrue(device.describe(), device.waitFor(MainActivity.class));
        MainScreenTest.putAwayProgress(device);

        device.drawer("nav_settings");
        // The account's user name is the agent's email; its password is typed to save.
        device.type("agentNumTxt", "480-555-0999");
        device.type("usernameTxt", "casey.nguyen@example.com");
        device.type("passwordTxt", "Sunny#2026");
        device.tap("saveSettingsBtn");
        device.settle(3000);
        assertEquals("480-555-0999", settings.getAgentPhone());

        String url = StubWebService.BASE + "/ws/RequestRepData?repCode=TR300";
        try (InputStream in = new URL(url).openStream()) {
            JsonObject rep = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("d");
            assertEquals("480-555-0999", rep.get("UserPhone").getAsString());
        }
    }
}
