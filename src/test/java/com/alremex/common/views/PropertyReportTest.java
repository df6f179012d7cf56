/*
 * Opens property profiles through PropertySearch and follows each thing a profile leads to: its
 * report sections and the way back from them, sharing as a PDF or as text, a recorded document
 * sent by e-mail, the previous-properties list, and the intents for a title order and for
 * directions. Screen values are read from views by id. What the app saves reaches Parse later, so
 * those counts are read over REST with ParseRest and polled with MainScreen.until. Outgoing mail
 * is looked up with PropertySearch.mail, and the network is turned off with PropertySearch.online
 * only around the offline steps.
 */
package com.alremex.common.views;

import static com.alremex.common.views.PropertySearch.screen;
import static com.alremex.common.views.PropertySearch.sent;
import static com.alremex.common.views.SignedInAgent.after;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alremex.common.models.Property;
import com.alremex.common.utils.StringUtilities;
import com.alremex.testing.Device;
import com.alremex.testing.MainScreen;
import com.alremex.testing.ParseRest;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * The property profile and what it leads to: the profile saved to Parse (J22), its report
 * sections (J23), sharing (J24), a recorded document by e-mail (J26), the previous properties
 * (J27), ordering title and driving directions (J28). Rep TR100's data provider is BlackKnight.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PropertyReportTest {

    private static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /**
     * The comps map is found by its tag, not in the frame container; null means it is not
     * attached.
     */
    private static Fragment comps(Device device) {
        return ((FragmentActivity) device.activity()).getSupportFragmentManager().findFragmentByTag("comps_map");
    }

    /** How many listeners wait for the "plat map saved" broadcast. */
    @SuppressWarnings("unchecked")
    private static int platMapListeners(Device device) throws Exception {
        // Reads LocalBroadcastManager's private action-to-receivers map by reflection, so a change
        // to that field's name makes this throw NoSuchFieldException.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> listening = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(device.context()))).get("PlatMapSaved");
        // No entry for the action means no receiver is registered, which is counted as zero.
        return listening == null ? 0 : listening.size();
    }

    private static int reports(String address) throws Exception {
        // Counts the PropertyReport rows that match both the agent's e-mail and the full address,
        // so reports saved by other agents are not counted.
        return ParseRest.get("classes/PropertyReport", "{\"email\":\"" + PropertySearch.AGENT + "\",\"address\":\"" + address + "\"}")
                .getAsJsonArray("results").size();
    }

    @Test
    public void profileIsShownAndSavedToParse() throws Exception {
        // An address with no data shows an error dialog, and OK must clear it before the next
        // search.
        Device device = PropertySearch.profile("1 Nowhere Rd", "85251");
        assertTrue(device.describe().contains("ERROR: No property found at 1 Nowhere Rd, 85251"));
        device.tap("OK");

        PropertySearch.search(device, "7213 E Windsor Ave", "85251");
        assertTrue(screen(device) instanceof PropertyInfoDisplay);
        assertEquals("3", after(device, "Bedrooms"));
        assertEquals("$655,000", after(device, "Price"));
        // Query errors count as not yet, so a failed request is simply tried again; exactly one
        // row is required, and a second save of the address fails the test.
        MainScreen.until(device, 30, () -> {
            try {
                return reports("7213 E Windsor Ave Scottsdale, AZ 85251") == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void reportSections() throws Exception {
        Device device = PropertySearch.profile("7213 E Windsor Ave", "85251");
        // The loaded Property supplies the expected comp-sales values further down.
        Property property = PropertySearch.property(device);

        // Taken before a section opens; after Back the profile shows again, and an equal count
        // proves it did not register its receiver a second time.
        int listening = platMapListeners(device);
        device.tap("report_button_basic");
        assertTrue(text(device, "property_details").contains("APN:\u00a0\u00a0 173-41-003"));
        String owner = "Peter J Novak\nAna Novak\n1450 W Lakeview Dr\nChandler, AZ 85224";
        // Only the leading owner block is compared; anything the view shows after the mailing
        // address is left unchecked.
        assertEquals(owner, text(device, "owner").substring(0, owner.length()));
        device.back();
        assertEquals(listening, platMapListeners(device));   // shown again, the profile still listens once

        device.tap("report_button_trans_history");
        assertTrue(text(device, "trans_history").contains("- Document Number: 2026-0588412"));
        device.back();

        device.tap("report_button_neighbors");
        assertTrue(text(device, "neighbors").contains("- Name:\u00a0\u00a0 Marisol Ortega"));
        device.back();

        device.tap("report_button_plat_map");
        assertNotNull(((ImageView) device.find("plat_map")).getDrawable());
        device.back();

        device.tap("report_button_comp_sales");
        // Expected values come from the loaded Property itself: the minimum price through
        // formatCurrencyShort and the price per square foot as stored, so this checks how they are
        // shown.
        assertEquals(StringUtilities.formatCurrencyShort(property.areaSales.priceRangeMin), text(device, "min_price"));
        assertEquals(property.areaSales.minPricePerSqFt, text(device, "min_price_per_sqft"));
        device.tap("7219 E Windsor Ave");                  // a comp's address opens its profile
        assertEquals("7219 E Windsor Ave Scottsdale, AZ 85251", text(device, "address"));
        device.back();

        // Drags from y 300 up to 150 inside the scroll view, which scrolls the page down until the
        // map is on screen.
        device.touch("scroll_view", false, 160, 300, 160, 150, 160, 150);   // down to the map
        device.touch("map", false, 100, 100);
        assertNotNull(comps(device));
        PropertySearch.touchMap(device, new LatLng(33.47951, -111.92065), false, 12);   // comp 1
        device.tap("Request Profile");
        assertEquals("7207 E Windsor Ave Scottsdale, AZ 85251", text(device, "address"));
        // Request Profile opens the comp's own profile and detaches the comps map, so the tag
        // lookup returns null again.
        assertNull(comps(device));
    }

    @Test
    public void shareTheProfilePdfAndASection() throws Exception {
        Device device = PropertySearch.profile("7213 E Windsor Ave", "85251");
        device.tap("shareBtn");
        Intent mail = sent(device);
        assertEquals("Property report: 7213 E Windsor Ave Scottsdale, AZ 85251", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri pdf = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment's file name is the street with underscores for spaces, and the same file
        // must exist in the app's files directory.
        assertEquals("7213_E_Windsor_Ave.pdf", pdf.getLastPathSegment());
        byte[] content = Files.readAllBytes(new File(device.context().getFilesDir(), "7213_E_Windsor_Ave.pdf").toPath());
        // The first four bytes must be the PDF header for the file to count as a PDF.
        assertEquals("%PDF", new String(content, 0, 4, "US-ASCII"));

        device.tap("report_button_basic");
        device.tap("shareBtn");
        String body = sent(device).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Property Details"));
        // Splitting with limit −1 keeps trailing empty pieces, so the number of pieces minus one
        // is exactly how often the address line appears; the body must carry it once.
        assertEquals(body, 1, body.split("Address: 7213 E Windsor Ave", -1).length - 1);
        assertTrue(body.contains("APN/TMS/PIN: 173-41-003"));
    }

    @Test
    public void sendARecordedDocument() throws Exception {
        Device device = PropertySearch.profile("7213 E Windsor Ave", "85251");
        device.tap("report_button_trans_history");

        // With the network off, the document link must show the connection error; the network is
        // turned back on before the next tap.
        PropertySearch.online(false);
        device.tap("2026-0588412");
        assertTrue(device.describe().contains("No network connection."));
        device.tap("OK");
        PropertySearch.online(true);

        device.tap("2026-0588412");                        // the link works again after that
        assertEquals("Warranty Deed for 7213 E Windsor Ave", text(device, "subject"));
        device.type("email", "ann.agent");
        device.tap("OK");
        // An address without a domain is refused inside the form, which stays open for a second
        // try.
        assertEquals("Please enter a valid email address.", text(device, "email_error"));
        device.type("email", PropertySearch.AGENT);
        // Taken one second before the tap and passed to PropertySearch.mail, so a message stamped
        // in that second still counts.
        long sent = System.currentTimeMillis() - 1000;
        device.tap("OK");
        assertEquals("The document has been requested and will arrive by email.", ShadowToast.getTextOfLatestToast());
        String mail = PropertySearch.mail("document_2026-0588412.pdf", sent).orElseThrow(AssertionError::new);
        assertTrue(mail.contains("To: " + PropertySearch.AGENT));
        assertTrue(mail.contains("Warranty Deed for 7213 E Windsor Ave"));
    }

    @Test
    public void previousPropertiesOpenOfflineAndSwipeAway() throws Exception {
        Device device = PropertySearch.profile("7201 E Windsor Ave", "85251");
        PropertySearch.search(device, "7225 E Windsor Ave", "85251");
        // The first profile's report must reach Parse before the list opens, or the swipe below
        // could run before there is a row to delete.
        MainScreen.until(device, 30, () -> {
            try {
                return reports("7201 E Windsor Ave Scottsdale, AZ 85251") == 1;
            } catch (Exception e) {
                return false;
            }
        });
        device.drawer("previous_props");
        assertTrue(screen(device) instanceof PropertyList);

        // With the network off, the profile can only come from the report the app saved earlier.
        PropertySearch.online(false);                      // opened from the saved report
        device.tap("7225 E Windsor Ave");
        assertEquals("7225 E Windsor Ave Scottsdale, AZ 85251", text(device, "address"));
        PropertySearch.online(true);
        device.back();

        // Drags from x 250 to 10 along the row, a swipe to the left, which removes the row at once
        // and later the Parse report, polled down to zero.
        device.touch("7201 E Windsor Ave", false, 250, 10, 10, 10);
        assertFalse(SignedInAgent.shown(device, "7201 E Windsor Ave"));
        MainScreen.until(device, 30, () -> {
            try {
                return reports("7201 E Windsor Ave Scottsdale, AZ 85251") == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void orderTitleAndDirections() throws Exception {
        Device device = PropertySearch.profile("7213 E Windsor Ave", "85251");
        device.tap("order_title_btn");
        Intent order = sent(device);
        // The order mail goes to the rep's title-order address, its first recipient.
        assertEquals("orders@canyontitle.example.com", order.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(order.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Please open a title order for 7213 E Windsor Ave, Scottsdale AZ 85251."));

        device.tap("map_btn");
        // The address goes into the navigation URI percent-encoded: spaces as %20 and the comma as
        // %2C.
        assertEquals("google.navigation:q=7213%20E%20Windsor%20Ave%20Scottsdale%2C%20AZ%2085251",
                sent(device).getData().toString());

        device.drawer("Order Title");
        // Opened from the drawer, the order text carries no property address, unlike the one from
        // the profile's button.
        assertTrue(sent(device).getStringExtra(Intent.EXTRA_TEXT).startsWith("Please open a title order.\n"));
    }
}
