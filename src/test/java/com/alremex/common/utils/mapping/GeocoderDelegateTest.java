/*
 * Checks that GeocoderDelegate moves past a web geocoder that throws and returns the next one's
 * address. It reports the platform geocoder as absent and uses reflection to add two fake services
 * to the delegate's private services list, one failing and one answering. It then calls the
 * asynchronous lookup and polls until either the success or the failure callback fires.
 */
package com.alremex.common.utils.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The search box's lookup (J19) falls back on the web geocoders in turn: one that is down does not
 * hide the addresses that the next one finds.
 */
@RunWith(RobolectricTestRunner.class)
public class GeocoderDelegateTest {

    /** A web geocoder that answers forward lookups with found, or fails when found is null. */
    private static GeocodeService geocoder(String name, Address found) {
        // An anonymous service: forward lookups return found as a one-item list or throw, and
        // reverse lookups return an empty list and are marked unsupported.
        return new GeocodeService() {
            @Override
            public String getApiName() {
                return name;
            }

            @Override
            public List<Address> getFromName(String address, int maxResults) throws IOException {
                if (found == null) {
                    throw new IOException(name + " is down");
                }
                return Collections.singletonList(found);
            }

            @Override
            public List<Address> getFromPoint(double lat, double lon, int maxResults) {
                return Collections.emptyList();
            }

            @Override
            public boolean geocodingSupported() {
                return true;
            }

            @Override
            public boolean reverseGeocodingSupported() {
                return false;
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aServiceThatIsDownDoesNotHideTheNextOnesAddress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // From here on, Geocoder.isPresent() returns false for the delegate built next.
        ShadowGeocoder.setIsPresent(false);
        GeocoderDelegate delegate = new GeocoderDelegate(context);
        // services is private, so reflection appends the two fakes after whatever the constructor
        // put there, the failing one first.
        Field services = GeocoderDelegate.class.getDeclaredField("services");
        services.setAccessible(true);
        Address house = new Address(Locale.US);
        house.setAddressLine(0, "3015 N 72nd Pl");
        ((List<GeocodeService>) services.get(delegate)).add(geocoder("First", null));
        ((List<GeocodeService>) services.get(delegate)).add(geocoder("Second", house));

        AtomicReference<Address> found = new AtomicReference<>();
        AtomicReference<Throwable> failed = new AtomicReference<>();
        delegate.getFromLocationName("3015 N 72nd Pl, Scottsdale, AZ", context, found::set, failed::set);
        // Polls for at most 100 rounds of 50 ms, five seconds. Idling the main looper runs
        // callbacks posted to the main thread, which Robolectric would otherwise leave queued.
        for (int i = 0; i < 100 && found.get() == null && failed.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // No failure was reported and the second service's address came back, so the first one's
        // IOException did not end the lookup.
        assertNull(failed.get());
        assertEquals(house, found.get());
    }
}
