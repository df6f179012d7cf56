package com.alremex.common.views;

import android.app.Dialog;

import com.alremex.common.utils.AppUtils;
import com.alremex.testing.Device;
import com.alremex.testing.Servers;

import org.robolectric.shadows.ShadowDialog;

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
        // A progress note the home screen may leave up is put away as a user would, with Back.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            device.back();
        }
        return device;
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
