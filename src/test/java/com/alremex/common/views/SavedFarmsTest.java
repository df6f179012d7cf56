/*
 * Signs in as an agent of rep TR100 through Farms, then draws and saves a farm. It then checks the
 * saved-farms list: the summary line, opening the report, and deleting the farm with a swipe. The
 * turnover in the summary is worked out again here from the farm Parse holds, so the check follows
 * the data and not a fixed number. The deletion is checked on Parse, where the farm's isDeleted
 * flag must become true, and then in the list.
 */
package com.alremex.common.views;

import static org.junit.Assert.assertTrue;

import com.alremex.testing.Device;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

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
        // The turnover is the share of the farm's homes sold in the 365 days before today.
        JSONArray homes = Farms.farm("Windsor saved").getJSONArray("properties");
        // Only homes with a sale date are counted. optString gives an empty string when
        // A030_SaleDate is absent, and that case is skipped before parse, which would throw on it.
        int sold = 0;
        for (int i = 0; i < homes.length(); i++) {
            String date = homes.getJSONObject(i).optString("A030_SaleDate");
            // isAfter is strict, so a sale exactly 365 days ago does not count.
            if (!date.isEmpty() && LocalDate.parse(date, DateTimeFormatter.ofPattern("MM/dd/yyyy")).isAfter(LocalDate.now().minusDays(365))) {
                sold++;
            }
        }
        // The divisor is 7, the home count the line states. For example, 3 sold gives round(42.86)
        // = 43, so the line must read "7 properties (43 turnover)".
        assertTrue(device.describe(), Farms.says(device, "7 properties (" + Math.round(100.0 * sold / 7) + " turnover)"));
        device.tap("Windsor saved");
        assertTrue(Farms.screen(device) instanceof FarmReportFragment);

        device.back();
        // A drag along the row from x 200 to x 20 at height 10 is a leftward swipe of 180 pixels,
        // which asks whether to delete the farm.
        device.touch("Windsor saved", false, 200, 10, 20, 10);
        assertTrue(device.describe(), Farms.says(device, "Delete the farm Windsor saved?"));
        device.tap("Delete");

        // The flag is polled through Farms.eventually, since it need not be set on Parse when the
        // tap returns.
        assertTrue(Farms.eventually(device, () -> Farms.farm("Windsor saved").getBoolean("isDeleted")));
        device.drawer("saved_farms");
        // With that farm gone, the reopened list shows its empty message.
        assertTrue(device.describe(), Farms.says(device, "No saved reports were found."));
    }
}
