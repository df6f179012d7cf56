package com.alremex.common.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.alremex.testing.Device;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Date;

/**
 * J33: alerts the alert service put on a saved farm (two for one home): the summary by type, the
 * home's page with the new-alert notice and one card per alert, the alerts then read (Parse); and
 * the agent's alert settings (Parse user).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FarmAlertsTest {

    private static void alert(ParseObject farm, String type, String displayType, JSONObject... data) throws Exception {
        ParseObject alert = ParseObject.create("FarmAlert");
        alert.put("farmId", farm);
        alert.put("propertyNumber", 2);
        alert.put("type", type);
        alert.put("displayType", displayType);
        alert.put("date", new Date());
        alert.put("read", false);
        alert.put("data", new JSONArray(data));
        alert.save();
    }

    @Test
    public void alertsAreSummedUpShownAndRead() throws Exception {
        Device device = Farms.signIn("TR100");
        Farms.drawScottsdale(device);
        Farms.save(device, "Windsor alerts");

        // What the alert service adds for 7207 E Windsor Ave
        ParseObject farm = Farms.farm("Windsor alerts");
        alert(farm, "ownership_change", "Ownership change", new JSONObject().put("New owner", "Juniper Holdings LLC"));
        alert(farm, "value_change", "Value change", new JSONObject().put("Previous value", "512500"),
                new JSONObject().put("New value", "560000"));
        farm.put("showFarmAlertSummary", true);
        farm.save();

        device.drawer("saved_farms");
        device.tap("Windsor alerts");
        assertTrue(Farms.screen(device) instanceof FarmAlertList);
        assertTrue(device.describe(), Farms.says(device, "Ownership change") && Farms.says(device, "Value change"));

        device.tap(Farms.text(device, "7207 E Windsor Ave - "));
        assertTrue(Farms.screen(device) instanceof WalkingFarmDetail);
        String notice = device.describe();
        assertTrue(notice, notice.contains("We're showing the following updates to this property:"));
        assertFalse(notice, notice.contains("<li>"));
        device.tap("OK");
        // One card per alert, each with its own rows
        assertTrue(device.describe(), Farms.says(device, "Juniper Holdings LLC") && Farms.says(device, "560000"));
        assertTrue(Farms.eventually(device, () -> ParseQuery.getQuery("FarmAlert").whereEqualTo("farmId", farm)
                .whereEqualTo("read", false).count() == 0));

        device.drawer("nav_settings");
        device.tap("alertsButton");
        // The switches take the stored values once the user is fetched (push was turned on at sign-in)
        assertTrue(Farms.eventually(device, () -> Farms.says(device, "Notify me of farm alerts [on]")));
        boolean emails = ((Switch) device.find("email_notifications_enabled")).isChecked();
        device.tap("email_notifications_enabled");
        assertTrue(device.describe(), Farms.says(device, "Email me farm alerts " + (emails ? "[off]" : "[on]")));
        device.tap("doneButton");
        assertTrue(Farms.eventually(device, () -> ParseUser.getCurrentUser().fetch().getBoolean("farmAlertEmailNotifications") != emails));
    }
}
