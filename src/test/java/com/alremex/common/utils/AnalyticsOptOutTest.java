package com.alremex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alremex.testing.Device;
import com.alremex.testing.MainScreen;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J45: an agent who opted out of analytics is still tracked, without a user id (as the code does it). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsOptOutTest {

    @Test
    public void anOptedOutAgentsEventCarriesNoUserId() throws Exception {
        // Stored by the analytics opt-out screen in an earlier session.
        new Settings(RuntimeEnvironment.getApplication()).setGaOptOut(true);
        Device device = MainScreen.open(MainScreen.newEmail("optout"));

        device.drawer("previous_props");
        MainScreen.until(device, 10, () -> !AnalyticsTest.hits("previous_searches").isEmpty());

        Map<String, String> hit = AnalyticsTest.hits("previous_searches").get(0);
        assertEquals("screen_view", hit.get("&ea"));
        assertEquals("TR200", hit.get("&cd1"));
        assertFalse(hit.containsKey("&uid"));
    }
}
