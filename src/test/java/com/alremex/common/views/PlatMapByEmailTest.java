package com.alremex.common.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alremex.testing.Device;
import com.alremex.testing.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The plat map for rep TR200, whose data provider (DataTrace) e-mails it to the agent (J25); this
 * rep has no title-order address, so the profile offers no Order Title.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatMapByEmailTest {

    @Test
    public void platMapIsEmailedToTheAgent() throws Exception {
        String email = MainScreen.newEmail("dana.platmap");
        Device device = MainScreen.open(email);
        PropertySearch.search(device, "5801 Mountain Blvd", "94611");
        assertFalse(SignedInAgent.shown(device, "order_title_btn"));

        device.tap("report_button_plat_map");
        assertTrue(device.describe().contains("The plat map will be emailed to " + email + "."));
        device.tap("Cancel");                              // nothing is sent
        assertFalse(PropertySearch.mail("To: " + email, 0).isPresent());

        device.tap("report_button_plat_map");
        device.tap("OK");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The map will be delivered to your inbox"));
        String mail = PropertySearch.mail("To: " + email, 0).orElseThrow(AssertionError::new);
        assertTrue(mail.contains("Plat map for 5801 Mountain Blvd"));
    }
}
