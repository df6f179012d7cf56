package com.alremex.common.views;

import static org.junit.Assert.assertTrue;

import com.alremex.common.activities.LoginActivity;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.Settings;
import com.alremex.testing.Device;
import com.alremex.testing.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: an expired password is changed (a blank one refused), then the agent logs in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordDialogTest {

    @Test
    public void expiredPasswordIsChangedThenLogsIn() throws Exception {
        Servers.startWebService();
        Device device = new Device();
        // A new install: nothing kept from an earlier test of this process (the app's storage
        // object is a static one).
        AppUtils.Companion.getInstance(device.context()).getLocalStorage().clear();
        Settings settings = new Settings(device.context());
        settings.setSecurityCode("TR100");
        settings.setFirstRun("false");
        settings.setEulaVersion(1);
        settings.setAgentFirstName("Eve");
        settings.setAgentLastName("Agent");
        settings.setAgentPhone("480-555-0124");
        settings.setAgentEmail("eve.agent@example.com");
        settings.setAgentCompanyName("Sun Realty");
        settings.setInfoConfirmed(true);
        device.launch();
        assertTrue(device.describe(), device.waitFor(LoginActivity.class));

        device.type("usernameTxt", "agent.expired@example.com");
        device.type("passwordTxt", "Winter#2019");
        device.tap("login_button");
        String screen = device.describe();
        assertTrue(screen, screen.contains("Your password has expired"));
        device.tap("button1");

        device.tap("ok");
        screen = device.describe();
        assertTrue(screen, screen.contains("Please enter the new password twice."));
        device.tap("button1");

        device.type("new_password", "Spring#2027");
        device.type("confirm_password", "Spring#2027");
        device.tap("ok");
        screen = device.describe();
        assertTrue(screen, screen.contains("Your password has been changed."));

        device.type("passwordTxt", "Spring#2027");
        device.tap("login_button");
        assertTrue(device.describe(), device.waitFor(MainActivity.class));
    }
}
