package com.alremex.common.views;

import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alremex.common.R;
import com.alremex.common.models.Property;
import com.alremex.testing.Device;
import com.alremex.testing.MainScreen;
import com.alremex.testing.Servers;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.parceler.Parcels;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;

/** What the tests of the property search and report jobs share. */
final class PropertySearch {

    private PropertySearch() {
    }

    /** This run's agent (the Parse Server keeps its users and their saved reports). */
    static final String AGENT = MainScreen.newEmail("ann.search");

    /**
     * A fresh install taken through start-up by an agent of rep TR100, up to the main screen; or
     * the main screen again, when an earlier test of this class signed in (the app keeps some of
     * its state in static fields).
     */
    static Device start() throws Exception {
        Servers.startWebService();
        Device device = new Device().launch();
        if (SignedInAgent.shown(device, "security_code")) {
            device.type("security_code", "TR100");
            device.tap("Next");
            device.tap("Accept");
            device.type("firstName", "Ann");
            device.type("lastName", "Search");
            device.type("agentNumTxt", "602-555-0142");
            device.type("agentEmailTxt", AGENT);
            device.type("agentCompanyTxt", "Desert Homes Realty");
            device.tap("Confirm");
            device.type("usernameTxt", "agent.good@example.com");
            device.type("passwordTxt", "Sunrise#2026");
            device.tap("Log in");
        }
        MainScreenTest.putAwayProgress(device);
        return device;
    }

    /** The agent searches an address by its ZIP code and gets its profile. */
    static Device profile(String street, String zip) throws Exception {
        return search(start(), street, zip);
    }

    static Device search(Device device, String street, String zip) {
        MainScreenTest.putAwayProgress(device);
        device.drawer("search_address");
        device.pick("AddrSpinnerLight", "0");
        device.type("street_address", street);
        device.type("unit", "");
        device.type("city_zip", zip);
        device.tap("EnterAddressSubmitBtn");
        return device;
    }

    /** A finger on the map shown at the place, or on its marker's pin, that many pixels above. */
    static void touchMap(Device device, LatLng place, boolean hold, int above) {
        Point[] at = new Point[1];
        ((MapView) device.find("map")).getMapAsync(map -> at[0] = map.getProjection().toScreenLocation(place));
        device.settle(500);
        device.touch("map", hold, at[0].x, at[0].y - above);
    }

    static Fragment screen(Device device) {
        return ((FragmentActivity) device.activity()).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The property the screen shows (its fragment's argument). */
    static Property property(Device device) {
        return Parcels.unwrap(screen(device).getArguments().getParcelable("com.alremex.common.propertyData"));
    }

    /** The intent last handed to another app (an e-mail app, Google Maps); a chooser's inner one. */
    static Intent sent(Device device) {
        Intent intent = device.outsideIntents.get(device.outsideIntents.size() - 1);
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    /** The newest mail the stand-in web service put in its outbox since then that holds the text. */
    static Optional<String> mail(String text, long since) throws IOException {
        File[] files = new File(System.getProperty("stub.outbox.dir", "target/outbox")).listFiles();
        File[] sorted = files == null ? new File[0] : files;
        Arrays.sort(sorted, Comparator.comparingLong(File::lastModified).reversed());
        for (File f : sorted) {
            if (f.lastModified() < since) {
                break;
            }
            String content = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            if (content.contains(text)) {
                return Optional.of(content);
            }
        }
        return Optional.empty();
    }

    /** The phone loses (false) or regains (true) its network. */
    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
