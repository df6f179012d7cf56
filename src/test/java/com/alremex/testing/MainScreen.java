package com.alremex.testing;

import com.alremex.common.activities.LicenceAgreement;
import com.alremex.common.activities.MainActivity;
import com.parse.ParseUser;

import java.util.function.BooleanSupplier;

/**
 * Brings a fresh install to the main screen as its user would: security code TR200 (a rep whose
 * farms need the subscription), the licence accepted, and the agent's contact details with the
 * e-mail given (its Parse user is made then). Starts the stand-in web service first.
 */
public final class MainScreen {

    private MainScreen() {
    }

    public static Device open(String email) throws Exception {
        Servers.startWebService();
        Device device = new Device().launch();
        device.type("security_code", "TR200");
        device.tap("next_button");
        until(device, 30, () -> device.activity() instanceof LicenceAgreement);
        device.tap("Accept");
        device.type("firstName", "Dana");
        device.type("lastName", "Lee");
        device.type("agentNumTxt", "510-555-0142");
        device.type("agentEmailTxt", email);
        device.type("agentCompanyTxt", "Lee Homes");
        device.tap("Confirm");
        until(device, 30, () -> device.activity() instanceof MainActivity
                && ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null);
        return device;
    }

    /** A new agent e-mail for each run (the Parse Server keeps its users). */
    public static String newEmail(String name) {
        return name + "." + System.currentTimeMillis() + "@example.com";
    }

    /** Lets the app run until the condition holds; fails after the seconds given. */
    public static void until(Device device, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Still waiting after " + seconds + " s; the screen:\n" + device.describe());
            }
            device.settle(500);
        }
    }
}
