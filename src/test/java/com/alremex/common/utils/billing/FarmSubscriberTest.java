package com.alremex.common.utils.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alremex.common.R;
import com.alremex.common.views.FarmMap;
import com.alremex.testing.Device;
import com.revenuecat.purchases.Purchases;

import stubs.webservice.StubWebService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J44: a subscriber (the store stand-in set paid, by this test only) opens a new farm unasked. */
@RunWith(RobolectricTestRunner.class)
public class FarmSubscriberTest {

    @After
    public void tearDown() {
        Purchases.setActiveEntitlementsForTesting();
        StubWebService.stop();
    }

    @Test
    public void aSubscriberOpensTheFarmMapUnasked() throws Exception {
        Purchases.setActiveEntitlementsForTesting("vip");
        Device device = FarmSubscriptionTest.mainScreenWithTwoFarms("paid");
        String prompt = device.context().getString(R.string.farm_sub_new_farm_prompt, 2, "$0.99 per month");

        device.tap(device.context().getString(R.string.new_farm));
        device.settle(5000);

        assertTrue(FarmSubscriptionTest.shows(device, FarmMap.class));
        assertFalse(device.texts(device.window()).contains(prompt));
    }
}
