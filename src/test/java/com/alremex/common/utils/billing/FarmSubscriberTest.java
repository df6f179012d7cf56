package com.alremex.common.utils.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alremex.common.R;
import com.alremex.common.views.FarmMap;
import com.alremex.testing.Device;
import com.revenuecat.purchases.Purchases;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J44: a subscriber (the store stand-in set paid, by this test only) opens a new farm unasked. */
@RunWith(RobolectricTestRunner.class)
public class FarmSubscriberTest {

    /**
     * One of the store stand-in's private sets (active entitlements or subscriptions): only the
     * tests reach them, so only a test makes the user paid.
     */
    @SuppressWarnings("unchecked")
    private static Set<String> store(String name) throws ReflectiveOperationException {
        Field field = Purchases.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Set<String>) field.get(null);
    }

    @After
    public void tearDown() throws Exception {
        synchronized (Purchases.class) {
            store("activeEntitlements").clear();
            store("activeSubscriptions").clear();
        }
    }

    @Test
    public void aSubscriberOpensTheFarmMapUnasked() throws Exception {
        synchronized (Purchases.class) {
            store("activeEntitlements").add("vip");
        }
        Device device = FarmSubscriptionTest.mainScreenWithTwoFarms("paid");
        String prompt = device.context().getString(R.string.farm_sub_new_farm_prompt, 2, "$0.99 per month");

        device.tap(device.context().getString(R.string.new_farm));
        device.settle(5000);

        assertTrue(FarmSubscriptionTest.shows(device, FarmMap.class));
        assertFalse(device.texts(device.window()).contains(prompt));
    }
}
