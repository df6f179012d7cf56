package com.alremex.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alremex.common.R;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.Settings;
import com.alremex.testing.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J9: the main screen's drawer opens each part's screen; back walks them back to the home map. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void drawerItemsOpenTheirScreensAndBackReturns() throws Exception {
        Device device = SignedInAgent.start();
        assertTrue(device.describe(), shown(device) instanceof HomeView);

        device.drawer("nav_calculators");
        device.drawer("piti");
        assertTrue(device.describe(), shown(device) instanceof CalcPITIFragment);
        device.drawer("search_address");
        assertTrue(device.describe(), shown(device) instanceof SearchByAddress);
        device.drawer("nav_settings");
        assertTrue(device.describe(), shown(device) instanceof SettingsScreen);

        device.back();
        device.back();
        device.back();
        assertTrue(device.describe(), shown(device) instanceof HomeView);
        putAwayProgress(device);
        // At the bottom of the back stack, back goes to the launcher.
        device.back();
        Intent home = device.outsideIntents.get(device.outsideIntents.size() - 1);
        assertTrue(String.valueOf(home), home.hasCategory(Intent.CATEGORY_HOME));
    }

    /** Location allowed but off (no fix to be had): the home map still puts its progress note away. */
    @Test
    public void homeMapWithoutAFixPutsItsProgressAway() throws Exception {
        Device device = SignedInAgent.start();
        device.allow();
        device.drawer("nav_settings");
        device.back();
        assertTrue(device.describe(), shown(device) instanceof HomeView);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress != null && progress.isShowing());
    }

    @Test
    public void whatsNewIsOfferedOnceAfterAnUpgrade() throws Exception {
        Device device = SignedInAgent.start();
        Settings settings = new Settings(device.context());
        assertEquals("5.5.37", settings.getPreviousVersion());

        // The version an earlier install left behind; the agent opens the app again.
        AppUtils.Companion.getInstance(device.context()).getLocalStorage().setItem("version", "5.4.2");
        reopen(device);
        String whatsNew = device.context().getString(R.string.whats_new_message);
        String screen = device.describe();
        assertTrue(screen, screen.contains(whatsNew));
        device.tap("button1");
        assertTrue(device.describe(), shown(device) instanceof WebViewFragment);

        reopen(device);
        assertFalse(device.describe(), device.describe().contains(whatsNew));
    }

    /** The agent opens the app again from the launcher, up to a new main screen. */
    private static void reopen(Device device) {
        Activity before = device.activity();
        device.launch();
        for (int i = 0; i < 60 && (device.activity() == before || !(device.activity() instanceof MainActivity)); i++) {
            device.settle(500);
        }
        assertTrue(device.describe(), device.activity() != before && device.activity() instanceof MainActivity);
        putAwayProgress(device);
    }

    /** The home map's progress note (it waits for a location fix) is put away with Back, as a user would. */
    static void putAwayProgress(Device device) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            device.back();
        }
    }

    static Fragment shown(Device device) {
        return ((FragmentActivity) device.activity()).getSupportFragmentManager()
                .findFragmentById(R.id.frame_container);
    }
}
