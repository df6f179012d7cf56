package com.alremex.common.utils.services;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import com.alremex.common.R;
import com.alremex.testing.Device;
import com.alremex.testing.MainScreen;
import com.alremex.testing.ParseRest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.parse.ParseUser;

import bolts.Task;
import stubs.webservice.StubWebService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** J42: push messages reach MyFirebaseMessagingService; a farm alert shows its notice, a new token goes onto the user. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @After
    public void stopWebService() {
        StubWebService.stop();
    }

    private static ServiceController<MyFirebaseMessagingService> deliver(String farmalert) {
        Intent message = new Intent()
                .putExtra("from", "farm-alerts")
                .putExtra("farmalert", farmalert);
        return Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void farmAlertShowsItsNoticeAndARefreshedTokenIsStoredOnTheUser() throws Exception {
        Device device = MainScreen.open(MainScreen.newEmail("push"));
        Context app = device.context();
        String notice = app.getString(R.string.new_farm_alert);

        deliver("false");
        device.settle(2000);
        assertFalse(ShadowToast.showedToast(notice));
        ServiceController<MyFirebaseMessagingService> service = deliver("true");
        MainScreen.until(device, 10, () -> ShadowToast.showedToast(notice));

        // The token is refreshed once Parse is ready: it goes onto the user all the same.
        ParseUser user = ParseUser.getCurrentUser();
        user.remove("firInstanceIds");
        Task<Void> cleared = user.saveInBackground();
        MainScreen.until(device, 15, cleared::isCompleted);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        service.get().onNewToken(token);
        MainScreen.until(device, 15, () -> storedTokens(user.getObjectId()).contains("\"" + token + "\""));
    }

    private static String storedTokens(String userId) {
        try {
            JsonObject stored = ParseRest.get("users/" + userId, null);
            return String.valueOf(stored.get("firInstanceIds"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
