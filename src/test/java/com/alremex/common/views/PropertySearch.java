package com.alremex.common.views;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alremex.common.R;
import com.alremex.common.models.Property;
import com.alremex.testing.Device;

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

    /** The agent of SignedInAgent searches an address by its ZIP code and gets its profile. */
    static Device profile(String street, String zip) throws Exception {
        return search(SignedInAgent.start(), street, zip);
    }

    static Device search(Device device, String street, String zip) {
        device.drawer("search_address");
        device.pick("AddrSpinnerLight", "0");
        device.type("street_address", street);
        device.type("unit", "");
        device.type("city_zip", zip);
        device.tap("EnterAddressSubmitBtn");
        return device;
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
