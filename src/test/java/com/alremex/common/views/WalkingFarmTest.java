package com.alremex.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.widget.EditText;
import android.widget.TextView;

import com.alremex.common.models.FarmReport;
import com.alremex.testing.Device;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J34: a saved farm walked from its report: a home's lead status set from the list, a note added
 * on its page, and the homes put in walking order by a line drawn on the map; each saved on the
 * device and to Parse.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkingFarmTest {

    private static List<String> addresses(List<JsonObject> homes) {
        List<String> result = new ArrayList<>();
        for (JsonObject home : homes) {
            result.add(home.get("A001_Address").getAsString());
        }
        return result;
    }

    @Test
    public void homesAreMarkedNotedAndOrdered() throws Exception {
        Device device = Farms.signIn("TR100");
        Farms.drawScottsdale(device);
        Farms.save(device, "Windsor walk");

        device.tap("walking_farm_list");
        assertTrue(Farms.screen(device) instanceof WalkingFarmList);
        long reportId = Farms.screen(device).getArguments().getLong("reportId");
        String first = String.valueOf(((TextView) device.find("addressText")).getText());

        device.tap("statusBtn");
        device.tap("Interested");
        device.tap(first);
        assertTrue(Farms.screen(device) instanceof WalkingFarmDetail);
        assertEquals("Interested", String.valueOf(((TextView) device.find("statusText")).getText()));

        // A tap on the notes puts the time above them; the agent writes after it
        EditText notes = (EditText) device.find("notes");
        notes.requestFocus();
        notes.getText().insert(notes.getSelectionStart(), "Owner wants a valuation");

        // The page turned to stays when the agent comes back from that home's profile
        device.tap("nextPageBtn");
        String page = String.valueOf(((TextView) device.find("pageLabel")).getText());
        assertTrue(page, page.startsWith("2 of "));
        device.tap("propertyBtn");
        assertTrue(device.describe(), Farms.screen(device) instanceof PropertyInfoDisplay);
        device.back();
        assertEquals(page, String.valueOf(((TextView) device.find("pageLabel")).getText()));
        device.back();
        assertTrue(Farms.screen(device) instanceof WalkingFarmList);

        JsonObject home = FarmReport.get(reportId).getProperties().get(0).getData();
        assertEquals("Interested", home.get("Status").getAsString());
        String note = home.get("Notes").getAsString();
        assertTrue(note, note.matches("(?s)\\d+/\\d+/\\d+.* \nOwner wants a valuation"));
        assertTrue(Farms.eventually(device, () -> {
            JSONObject saved = Farms.farm("Windsor walk").getJSONArray("properties").getJSONObject(0);
            return "Interested".equals(saved.optString("Status")) && note.equals(saved.optString("Notes"));
        }));

        // Order: a line drawn on the map from the far end of 72nd Pl puts its homes first, in the
        // line's order
        device.tap("mapBtn");
        assertTrue(Farms.screen(device) instanceof WalkingFarmMap);
        device.tap("orderBtn");
        Point[] line = new Point[2];
        ((MapView) device.find("map")).getMapAsync(map -> {
            line[0] = map.getProjection().toScreenLocation(new LatLng(33.4807, -111.922));
            line[1] = map.getProjection().toScreenLocation(new LatLng(33.4801, -111.922));
        });
        device.settle(1000);
        device.touch("map", false, line[0].x, line[0].y, line[1].x, line[1].y);

        List<String> walk = Arrays.asList("3027 N 72nd Pl", "3021 N 72nd Pl", "3015 N 72nd Pl", "7201 E Windsor Ave",
                "7207 E Windsor Ave", "7213 E Windsor Ave", "7219 E Windsor Ave");
        assertEquals(walk, addresses(FarmReport.get(reportId).getPropertyListJson()));
        assertTrue(Farms.eventually(device, () -> {
            JSONArray saved = Farms.farm("Windsor walk").getJSONArray("properties");
            List<String> homes = new ArrayList<>();
            for (int i = 0; i < saved.length(); i++) {
                homes.add(saved.getJSONObject(i).getString("A001_Address"));
            }
            return walk.equals(homes) && "Interested".equals(saved.getJSONObject(3).getString("Status"));
        }));
    }
}
