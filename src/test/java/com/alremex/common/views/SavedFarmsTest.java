package com.alremex.common.views;

import static org.junit.Assert.assertTrue;

import com.alremex.testing.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J31: the saved farms from Parse: one opened, then swiped away and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedFarmsTest {

    @Test
    public void savedFarmOpensAndSwipesAway() throws Exception {
        Device device = Farms.signIn("TR100");
        Farms.drawScottsdale(device);
        Farms.save(device, "Windsor saved");

        device.drawer("saved_farms");
        assertTrue(Farms.screen(device) instanceof FarmReportList);
        assertTrue(device.describe(), Farms.says(device, "7 properties (43 turnover)"));
        device.tap("Windsor saved");
        assertTrue(Farms.screen(device) instanceof FarmReportFragment);

        device.back();
        device.touch("Windsor saved", false, 200, 10, 20, 10);
        assertTrue(device.describe(), Farms.says(device, "Delete the farm Windsor saved?"));
        device.tap("Delete");

        assertTrue(Farms.eventually(device, () -> Farms.farm("Windsor saved").getBoolean("isDeleted")));
        device.drawer("saved_farms");
        assertTrue(device.describe(), Farms.says(device, "No saved reports were found."));
    }
}
