package com.alremex.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alremex.testing.Device;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J29: a farm drawn on the map, its filters (a start date, then bedrooms), its count, its report
 * and its name. Counts and the report come from the stand-in web service, the saved farm from
 * Parse.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewFarmTest {

    @Test
    public void drawnFarmIsFilteredCountedReportedAndSaved() throws Exception {
        Device device = Farms.signIn("TR100");
        Farms.drawScottsdale(device);
        device.tap("reportCountBtn");
        assertTrue(device.describe(), Farms.says(device, "This farm has 7 properties."));
        device.tap("Cancel");

        // Sold from today: none of the farm's homes
        device.tap("filterBtn");
        device.tap("saleDateFromBtn");
        device.tap("OK");
        device.tap("mapBtn");
        device.tap("reportCountBtn");
        assertTrue(device.describe(), Farms.says(device, "No properties were found in this area"));
        device.tap("OK");

        // No date, three bedrooms or more
        device.tap("filterBtn");
        device.tap("resetBtn");
        device.pick("bedroomsMin", "3");
        device.tap("mapBtn");
        device.tap("reportCountBtn");
        assertTrue(device.describe(), Farms.says(device, "This farm has 6 properties."));
        device.tap("Get report");
        device.type("reportName", "Windsor filtered");
        device.tap("OK");

        assertTrue(Farms.screen(device) instanceof FarmReportFragment);
        assertTrue(device.describe(), Farms.says(device, "6 properties"));
        ParseObject farm = Farms.farm("Windsor filtered");
        assertNotNull(farm);
        assertEquals(6, farm.getInt("propertyCount"));
    }
}
