package com.alremex.common.views;

import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.Settings;
import com.alremex.testing.Device;
import com.alremex.testing.Servers;

import java.util.List;

/**
 * A fresh install opened from the launcher and taken through start-up as an agent of rep TR100
 * would (security code, licence, contact details, log-in), up to the main screen.
 */
final class SignedInAgent {

    private SignedInAgent() {
    }

    static Device start() throws Exception {
        Servers.startWebService();
        Device device = new Device();
        // A new install: nothing kept from an earlier test of this process (the app's storage
        // object is a static one).
        AppUtils.Companion.getInstance(device.context()).getLocalStorage().clear();
        device.launch();
        signIn(device);
        MainScreenTest.putAwayProgress(device);
        return device;
    }

    /**
     * An install of rep TR100 whose agent (of Sun Realty) accepted the licence and confirmed the
     * details given, opened again from the launcher: the log-in screen comes next.
     */
    static Device atLogIn(String firstName, String phone, String email) throws Exception {
        Servers.startWebService();
        Device device = new Device();
        // A new install: nothing kept from an earlier test of this process (the app's storage
        // object is a static one).
        AppUtils.Companion.getInstance(device.context()).getLocalStorage().clear();
        Settings settings = new Settings(device.context());
        settings.setSecurityCode("TR100");
        settings.setFirstRun("false");
        settings.setEulaVersion(1);
        settings.setAgentFirstName(firstName);
        settings.setAgentLastName("Agent");
        settings.setAgentPhone(phone);
        settings.setAgentEmail(email);
        settings.setAgentCompanyName("Sun Realty");
        settings.setInfoConfirmed(true);
        return device.launch();
    }

    private static void signIn(Device device) {
        device.type("security_code", "TR100");
        device.tap("Next");
        device.tap("Accept");
        device.type("firstName", "Ann");
        device.type("lastName", "Agent");
        device.type("agentNumTxt", "602-555-0142");
        device.type("agentEmailTxt", "ann.agent@example.com");
        device.type("agentCompanyTxt", "Desert Homes Realty");
        device.tap("Confirm");
        device.type("usernameTxt", "agent.good@example.com");
        device.type("passwordTxt", "Sunrise#2026");
        device.tap("Log in");
    }

    /** The texts the screen (not a dialog over it) shows. */
    static List<String> screen(Device device) {
        return device.texts(device.activity().getWindow().getDecorView());
    }

    /** The text shown right after the given one, as a result row's value follows its label. */
    static String after(Device device, String label) {
        List<String> texts = screen(device);
        int i = texts.indexOf(label);
        return i < 0 || i + 1 >= texts.size() ? null : texts.get(i + 1);
    }

    static CharSequence error(Device device, String field) {
        return ((android.widget.TextView) device.find(field)).getError();
    }

    static boolean shown(Device device, String target) {
        try {
            return device.find(target).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
