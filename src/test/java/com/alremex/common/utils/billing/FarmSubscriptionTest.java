package com.alremex.common.utils.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.models.CloudFarmReport;
import com.alremex.common.models.User;
import com.alremex.common.views.FarmMap;
import com.alremex.common.views.HomeView;
import com.alremex.testing.Device;
import com.alremex.testing.MainScreen;
import com.alremex.testing.ParseRest;
import com.parse.ParseException;
import com.parse.ParseUser;

import bolts.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J44: with two saved farms, a rep whose farms need the subscription is asked to buy it before a
 * new farm; the store (stand-in) answers unpaid and the farm map stays closed.
 */
@RunWith(RobolectricTestRunner.class)
public class FarmSubscriptionTest {

    /** The main screen, with two farms already saved for the agent. */
    static Device mainScreenWithTwoFarms(String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String email = MainScreen.newEmail(name);
        // The agent's account exists already (an earlier install): no two sign-ups race at the start.
        ParseRest.signUp(Resource.getString(app, R.string.parse_app_name) + "§" + email, app.getString(R.string.parse_password));
        Device device = MainScreen.open(email);
        // Start-up signs in from several places at once and Parse Server keeps one session per
        // installation, so the one the app holds may be gone: the app's own answer signs in afresh.
        device.settle(3000);
        try {
            ParseUser.getCurrentUser().fetch();
        } catch (ParseException e) {
            AtomicBoolean signedIn = new AtomicBoolean();
            User.refreshUser(app, (user, error) -> signedIn.set(error == null));
            MainScreen.until(device, 20, signedIn::get);
        }
        List<Task<Void>> saves = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            CloudFarmReport farm = new CloudFarmReport();
            farm.setName("Farm " + i);
            farm.setEmail(ParseUser.getCurrentUser().getEmail().replace(Resource.getString(app, R.string.parse_app_name) + "§", ""));
            farm.put("appName", Resource.getString(app, R.string.parse_app_name));
            farm.put("isDeleted", false);
            farm.put("isPurchased", false);
            saves.add(farm.saveInBackground());
        }
        Task<Void> saved = Task.whenAll(saves);
        MainScreen.until(device, 15, saved::isCompleted);
        assertFalse(saved.isFaulted());
        return device;
    }

    static boolean shows(Device device, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) device.activity()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aNewFarmAsksForTheSubscriptionAndStaysClosedUnpaid() throws Exception {
        Device device = mainScreenWithTwoFarms("unpaid");
        Context app = device.context();
        String prompt = app.getString(R.string.farm_sub_new_farm_prompt, 2, "$0.99 per month");

        device.tap(app.getString(R.string.new_farm));
        MainScreen.until(device, 20, () -> device.texts(device.window()).contains(prompt));
        device.tap(app.getString(android.R.string.ok));
        MainScreen.until(device, 20, () -> device.texts(device.window()).contains(app.getString(R.string.error_purchase)));
        device.tap(app.getString(android.R.string.no));

        assertTrue(shows(device, HomeView.class));
        assertFalse(shows(device, FarmMap.class));
    }
}
