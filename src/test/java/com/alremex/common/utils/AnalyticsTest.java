/*
 * Reads what the app's analytics Tracker has recorded and checks that a screen-view event from the
 * previous-searches drawer item carries both custom dimensions and the signed-in user's tracking
 * id. hits reaches Analytics' static tracker field and the Tracker's private hits list by
 * reflection. It copies that list while holding the tracker's lock, then keeps only the hits in
 * the given category. AnalyticsOptOutTest uses the same helper.
 */
package com.alremex.common.utils;

import static org.junit.Assert.assertEquals;

import com.alremex.common.models.User;
import com.alremex.testing.Device;
import com.alremex.testing.MainScreen;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J45: what the agent does is tracked, with the security code, the office and the agent's user id. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * The hits of the app's tracker with the given category, oldest first (the analytics stand-in
     * keeps them in its private list).
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> hits(String category) {
        try {
            Field field = Analytics.class.getDeclaredField("tracker");
            field.setAccessible(true);
            // The null argument works because tracker is a static field.
            Tracker tracker = (Tracker) field.get(null);
            Field kept = Tracker.class.getDeclaredField("hits");
            kept.setAccessible(true);
            List<Map<String, String>> hits;
            // Copying inside the lock gives a snapshot, so the removeIf below filters the copy and
            // never touches the tracker's own list.
            synchronized (tracker) {
                hits = new ArrayList<>((List<Map<String, String>>) kept.get(tracker));
            }
            // &ec holds the event category. A hit with no category yields null here and is dropped
            // as well.
            hits.removeIf(hit -> !category.equals(hit.get("&ec")));
            return hits;
        } catch (ReflectiveOperationException e) {
            // A reflection failure is turned into an AssertionError, so callers need not declare
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void anEventCarriesTheAgentsUserId() throws Exception {
        Device device = MainScreen.open(MainScreen.newEmail("analytics"));

        device.drawer("previous_props");
        // The hit may arrive after the drawer tap returns, so the test polls until one appears
        // before reading it.
        MainScreen.until(device, 10, () -> !hits("previous_searches").isEmpty());

        Map<String, String> hit = hits("previous_searches").get(0);
        assertEquals("screen_view", hit.get("&ea"));
        assertEquals("TR200", hit.get("&cd1"));
        assertEquals("Oakland", hit.get("&cd2"));
        // &uid must equal the current user's tracking id for this context. The opt-out case checks
        // instead that the key is absent.
        assertEquals(((User) ParseUser.getCurrentUser()).getTrackingId(device.context()), hit.get("&uid"));
    }
}
