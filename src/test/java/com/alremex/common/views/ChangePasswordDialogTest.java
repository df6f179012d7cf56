/*
 * Walks the login screen through the expired-password path. A login with an expired account shows
 * the expiry notice, and the change dialog refuses an empty submission. A matching new password is
 * then accepted, and the agent logs in with it and reaches MainActivity.
 */
package com.alremex.common.views;

import static org.junit.Assert.assertTrue;

import com.alremex.common.activities.LoginActivity;
import com.alremex.common.activities.MainActivity;
import com.alremex.testing.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: an expired password is changed (a blank one refused), then the agent logs in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordDialogTest {

    @Test
    public void expiredPasswordIsChangedThenLogsIn() throws Exception {
        Device device = SignedInAgent.atLogIn("Eve", "480-555-0124", "eve.agent@example.com");
        assertTrue(device.describe(), device.waitFor(LoginActivity.class));

        device.type("usernameTxt", "agent.expired@example.com");
        device.type("passwordTxt", "Winter#2019");
        device.tap("login_button");
        String screen = device.describe();
        assertTrue(screen, screen.contains("Your password has expired"));
        // Tapping button1 moves on from the notice to the change dialog, whose ok is tapped next.
        device.tap("button1");

        // Both password fields are still empty here.
        device.tap("ok");
        screen = device.describe();
        assertTrue(screen, screen.contains("Please enter the new password twice."));
        device.tap("button1");

        device.type("new_password", "Spring#2027");
        device.type("confirm_password", "Spring#2027");
        device.tap("ok");
        screen = device.describe();
        assertTrue(screen, screen.contains("Your password has been changed."));

        // The login form is reused with its user name kept, so only the password is typed again.
        device.type("passwordTxt", "Spring#2027");
        device.tap("login_button");
        assertTrue(device.describe(), device.waitFor(MainActivity.class));
    }
}
