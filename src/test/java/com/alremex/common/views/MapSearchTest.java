/*
 * Drives the home map through one signed-in session. A search for an unknown address must end in
 * an error dialog, which is dismissed. A found address puts a marker whose label opens the
 * property profile. After Back, a press on the same point marks the property again and its label
 * opens the same profile. PropertySearch.touchMap does every touch on the map, aimed at a map
 * coordinate rather than a screen pixel.
 */
package com.alremex.common.views;

import static com.alremex.common.views.PropertySearch.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alremex.testing.Device;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home map (J19): the search box finds an address, a tap on its marker's label opens the
 * property; a long press marks the property under the finger.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapSearchTest {

    /**
     * Every touch on the map aims at this point, and the profile's address check expects the
     * street in the trailing comment.
     */
    private static final LatLng HOUSE = new LatLng(33.4801, -111.922);   // 3015 N 72nd Pl

    /**
     * The view under that id is cast to TextView, so a view of another type there fails the test
     * with ClassCastException.
     */
    private static String address(Device device) {
        return ((TextView) device.find("address")).getText().toString();
    }

    @Test
    public void searchBoxAndLongPressOpenTheProperty() throws Exception {
        Device device = PropertySearch.start();
        // The position is set before the permission is granted, and it lies a few hundred metres
        // from HOUSE, so the map opens near the house.
        device.location(33.4795, -111.921);
        device.allow();
        device.touch("drawer_layout", false, 300, 200);   // the drawer slides shut

        device.type("searchTxt", "999 Nowhere Rd, Scottsdale, AZ");
        device.tap("searchBtn");
        // The dialog's OK is tapped so the next search starts with nothing covering the screen.
        assertTrue(device.describe().contains("An error occurred performing the search"));
        device.tap("OK");

        device.type("searchTxt", "3015 N 72nd Pl, Scottsdale, AZ");
        device.tap("searchBtn");
        // The tap at HOUSE lands on the search marker, and only then does the label that is tapped
        // next appear.
        PropertySearch.touchMap(device, HOUSE, false, 12);
        device.tap("Tap for the property report");
        assertTrue(screen(device) instanceof PropertyInfoDisplay);
        assertEquals("3015 N 72nd Pl Scottsdale, AZ 85251", address(device));

        device.back();
        // The call with the flag set marks the property under the finger; the plain touch after it
        // brings up the label again, and the same address is expected a second time.
        PropertySearch.touchMap(device, HOUSE, true, 0);
        PropertySearch.touchMap(device, HOUSE, false, 12);
        device.tap("Tap for the property report");
        assertEquals("3015 N 72nd Pl Scottsdale, AZ 85251", address(device));
    }
}
