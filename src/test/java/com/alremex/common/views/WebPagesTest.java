/*
 * Opens each support page from the drawer. assertPage then checks which fragment shows, the URL it
 * loaded, a text on the page, and that no dialog is left over it.
 */
package com.alremex.common.views;

import static org.junit.Assert.assertTrue;

import com.alremex.testing.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: what's new, tutorials and about open pages the app has. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void supportPagesShowTheAppsPages() throws Exception {
        Device device = SignedInAgent.start();
        MainScreenTest.putAwayProgress(device);
        device.drawer("nav_support");
        device.drawer("whats_new");
        // The URL is matched in full, query included, so a change to either parameter fails here.
        assertPage(device, "file:///android_asset/whats_new.html?version=5.5&provider=LPS", "What's new in version");
        device.drawer("nav_tutorials");
        assertPage(device, "file:///android_asset/tutorials.html", "Find a property");
        device.drawer("about");
        assertPage(device, "file:///android_asset/about.html", "About this app");
    }

    /**
     * The screen is described once, so every check and its failure message see the same state.
     */
    private static void assertPage(Device device, String url, String text) {
        String screen = device.describe();
        assertTrue(screen, MainScreenTest.shown(device) instanceof WebViewFragment);
        assertTrue(screen, screen.contains("web page: " + url));
        assertTrue(screen, screen.contains(text));
        // The page finished loading, so no progress note is left over it.
        assertTrue(screen, !screen.contains("dialog:"));
    }
}
