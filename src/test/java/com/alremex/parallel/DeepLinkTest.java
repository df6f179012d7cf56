package com.alremex.parallel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.EditText;

import com.alremex.common.activities.LicenceAgreement;
import com.alremex.common.utils.Settings;
import com.alremex.testing.Device;
import com.alremex.testing.Servers;

import io.branch.referral.Branch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * J7: a deep link's parameters. Branch can't reach its service here (the app has no Branch key,
 * so the real library answers every session with an error and the start goes on without
 * parameters); this test stands in for Branch's answer to a link that carries parameters, and
 * the app's own listener and start-up handle them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeepLinkTest.LinkedBranch.class)
public class DeepLinkTest {

    @Implements(Branch.class)
    public static class LinkedBranch {
        static JSONObject params;

        @Implementation
        protected boolean initSession(Branch.BranchReferralInitListener callback, Uri data, Activity activity) {
            callback.onInitFinished(params, null);
            return true;
        }
    }

    @Test
    public void linkPrefillsTheSecurityCodeOrStartsWithItsReferralCode() throws Exception {
        Servers.startWebService();
        Device device = new Device();

        LinkedBranch.params = new JSONObject().put("repcode", "TR100")
                .put("un", "agent.good@example.com").put("pw", "Sunrise#2026");
        device.link("propertyforce://open");
        assertTrue(device.describe(), device.waitFor(SecurityCodeActivity.class));
        assertEquals("TR100", ((EditText) device.find("security_code")).getText().toString());

        LinkedBranch.params = new JSONObject().put("refcode", "TR200");
        device.link("propertyforce://open");
        assertTrue(device.describe(), device.waitFor(LicenceAgreement.class));
        assertEquals("TR200", new Settings(device.context()).getSecurityCode());
    }
}
