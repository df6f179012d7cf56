package com.alremex.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alremex.common.utils.Settings;
import com.alremex.testing.Device;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * J31: with a farm subscription required (rep TR200) and the billing service answering unpaid,
 * once the free period is over a list of more than two farms asks for the subscription before a
 * farm opens, and nothing gets past it (a new farm's prompt: utils.billing.FarmSubscriptionTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FarmSubscriptionTest {

    private static void drawOakland(Device device, String name) {
        Farms.draw(device, 60, 130, 220, 130, 260, 300, 60, 300);
        Farms.save(device, name);
    }

    @Test
    public void moreThanTwoFarmsNeedTheSubscription() throws Exception {
        Device device = Farms.signIn("TR200");
        drawOakland(device, "Montclair 1");
        drawOakland(device, "Montclair 2");

        // A third farm kept from another device, and the free period long over
        ParseObject farm = Farms.farm("Montclair 1");
        ParseObject other = ParseObject.create("Farm");
        for (String key : new String[] {"email", "appName", "properties", "propertyCount", "reportDate", "turnoverRate", "shapeCoordinates"}) {
            other.put(key, farm.get(key));
        }
        other.put("name", "Montclair 3");
        other.put("isDeleted", false);
        other.setACL(farm.getACL());
        other.save();
        new Settings(device.context()).setSubscriptionInstallDate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40)));

        device.drawer("saved_farms");
        device.tap("Montclair 2");
        assertTrue(device.describe(), Farms.says(device, "More than 2 saved farms need a farm subscription"));
        device.tap("Cancel");
        assertEquals("Purchase canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(Farms.screen(device) instanceof FarmReportList);

        device.tap("Montclair 2");
        device.tap("OK");
        assertTrue(device.describe(), Farms.says(device, "The subscription purchase did not go through"));
        assertTrue(Farms.screen(device) instanceof FarmReportList);
    }
}
