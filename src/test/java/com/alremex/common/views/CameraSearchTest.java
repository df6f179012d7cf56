package com.alremex.common.views;

import static com.alremex.common.views.PropertySearch.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alremex.testing.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The camera heading search (J20): from the phone's fix and compass heading the app steps along
 * the heading and reverse-geocodes each step until it meets a street address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSearchTest {

    @Test
    public void facingAHouseFindsIt() throws Exception {
        Device device = PropertySearch.start();
        device.location(33.4795, -111.921);
        device.allow();                                   // the home map's location
        device.drawer("search_camera");
        device.allow();                                   // the camera
        device.tap("button_capture");                     // no fix and no heading yet
        assertTrue(device.describe().contains("Not ready yet"));
        device.tap("Close");

        device.location(33.47938, -111.9203);             // 14 m south of 7213 E Windsor Ave
        device.heading(0);                                // facing north
        device.tap("button_capture");
        assertTrue(device.describe().contains("Found 7213 E Windsor Ave"));

        device.tap("search_button");
        assertTrue(screen(device) instanceof PropertyInfoDisplay);
        assertEquals("7213 E Windsor Ave Scottsdale, AZ 85251", ((TextView) device.find("address")).getText().toString());
    }
}
