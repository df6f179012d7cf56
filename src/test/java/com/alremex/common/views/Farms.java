package com.alremex.common.views;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alremex.common.R;
import com.alremex.testing.Device;
import com.alremex.testing.Servers;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

/**
 * What the farm tests do as a user: a fresh install taken through start-up by a new agent (an
 * e-mail of its own, so its saved farms start empty), a farm drawn on the map and saved, and a
 * look at what Parse then holds.
 */
final class Farms {

    private Farms() {
    }

    /**
     * Rep TR100 (Black Knight: data log-in, walking farm) or TR200 (DataTrace: farm
     * subscription, no log-in), with the device at the Scottsdale or Oakland farms of the
     * stand-in web service.
     */
    /** The e-mail of the agent signed in last. */
    static String email;

    static Device signIn(String rep) throws Exception {
        Servers.startWebService();
        Device device = new Device().launch();
        device.type("security_code", rep);
        device.tap("Next");
        device.tap("Accept");
        device.type("firstName", "Ann");
        device.type("lastName", "Agent");
        device.type("agentNumTxt", "602-555-0142");
        email = "farm" + System.nanoTime() + "@example.com";
        device.type("agentEmailTxt", email);
        device.type("agentCompanyTxt", "Desert Homes Realty");
        device.tap("Confirm");
        if (rep.equals("TR100")) {
            device.type("usernameTxt", "agent.good@example.com");
            device.type("passwordTxt", "Sunrise#2026");
            device.tap("Log in");
            device.location(33.4797, -111.9207);
            device.allow();
        } else {
            device.location(37.8265, -122.2100);
            device.allow();
            // A new DataTrace agent's first start signs up to Parse twice at once (the billing
            // set-up races the main screen's sign-in, and loses): the agent opens the app again.
            device.launch();
        }
        MainScreenTest.putAwayProgress(device);
        return device;
    }

    /** New farm from the drawer, the filter panel closed, the outline drawn point by point. */
    static void draw(Device device, float... xy) {
        device.drawer("new_farm");
        closeFilters(device);
        device.tap("drawBtn");
        device.tap("OK");
        for (int i = 0; i + 1 < xy.length; i += 2) {
            device.touch("map", false, xy[i], xy[i + 1]);
        }
        device.tap("doneBtn");
    }

    /** The filter panel opens by itself a moment after a first farm map shows: it is closed. */
    static void closeFilters(Device device) {
        device.settle(3000);
        if (SignedInAgent.shown(device, "farm_filters")) {
            device.tap("mapBtn");
        }
    }

    /** A rectangle over seven of the ten Scottsdale homes of the stand-in web service. */
    static void drawScottsdale(Device device) {
        draw(device, 40, 110, 210, 110, 210, 240, 40, 240);
    }

    /** Count, get the report and save it under the name: the farm report screen opens. */
    static void save(Device device, String name) {
        device.tap("reportCountBtn");
        device.tap("Get report");
        device.type("reportName", name);
        device.tap("OK");
    }

    static Fragment screen(Device device) {
        return ((FragmentActivity) device.activity()).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The agent's saved farm of that name, as Parse holds it (earlier runs' agents aside). */
    static ParseObject farm(String name) throws Exception {
        List<ParseObject> farms = ParseQuery.getQuery("Farm").whereEqualTo("name", name)
                .whereEqualTo("email", ParseUser.getCurrentUser().getEmail().replaceFirst(".*§", "")).find();
        return farms.isEmpty() ? null : farms.get(0);
    }

    /** Parse gets what the app saves "eventually" a little later: the check is tried for 30 s. */
    static boolean eventually(Device device, java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 30; i++) {
            if (check.call()) {
                return true;
            }
            device.settle(1000);
        }
        return check.call();
    }

    /** The whole text shown on screen that starts with the given one. */
    static String text(Device device, String start) {
        for (String line : device.texts(device.window())) {
            if (line.startsWith(start)) {
                return line;
            }
        }
        throw new IllegalArgumentException("Nothing on screen starts with " + start);
    }

    static boolean says(Device device, String text) {
        return device.describe().contains(text);
    }
}
