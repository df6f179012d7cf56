/*
 * Signs in under rep TR100 and opens a property's profile by address. It draws a circle farm
 * around it with the radius slider and saves it. It then checks the report screen, its property
 * count, and that the saved Parse farm stores a radius in shapeCoordinates.
 */
package com.alremex.common.views;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alremex.testing.Device;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J30: a circle farm around a property, from the farm button of its profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleFarmTest {

    @Test
    public void circleFarmAroundAProfile() throws Exception {
        Device device = Farms.signIn("TR100");
        device.drawer("search_address");
        device.type("street_address", "7207 E Windsor Ave");
        device.type("city_zip", "85251");
        device.tap("EnterAddressSubmitBtn");
        device.tap("farm_btn");
        Farms.closeFilters(device);
        device.tap("drawBtn");
        device.tap("OK");
        // The slider from a tenth of a mile to more
        device.touch("radiusSlider", false, 20, 20, 200, 20);
        device.tap("doneBtn");
        Farms.save(device, "Windsor circle");

        assertTrue(Farms.screen(device) instanceof FarmReportFragment);
        // With this radius, the circle around 7207 E Windsor Ave holds ten properties.
        assertTrue(device.describe(), Farms.says(device, "10 properties"));
        ParseObject farm = Farms.farm("Windsor circle");
        assertNotNull(farm);
        // The stored shape string doubles as the failure message, so a failure shows what was
        // saved.
        assertTrue(farm.getString("shapeCoordinates"), farm.getString("shapeCoordinates").contains("radius"));
    }
}
