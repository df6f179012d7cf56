package com.alremex.common.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alremex.testing.Device;
import com.alremex.testing.MainScreen;
import com.alremex.testing.ParseRest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.parse.ParseUser;

import stubs.webservice.StubWebService;

import java.io.IOException;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J43: the app's log records at or above the remote level reach the Parse "Log" class, in order. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoggingTest {

    @After
    public void stopWebService() {
        StubWebService.stop();
    }

    private static JsonArray logs(String run) {
        try {
            return ParseRest.get("classes/Log", "{\"Message\":{\"$regex\":\"" + run + "\"}}")
                    .getAsJsonArray("results");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject log(JsonArray logs, String message) {
        for (int i = 0; i < logs.size(); i++) {
            JsonObject log = logs.get(i).getAsJsonObject();
            if (log.get("Message").getAsString().equals(message)) {
                return log;
            }
        }
        return null;
    }

    @Test
    public void warningsAndErrorsReachTheParseLogInOrder() throws Exception {
        Device device = MainScreen.open(MainScreen.newEmail("logging"));
        RemoteLogger logger = RemoteLogger.getLogger(device.context());
        String run = UUID.randomUUID().toString();

        logger.warning("first " + run);
        logger.severe("second " + run, new IllegalStateException("broken " + run));
        logger.info("not sent " + run);
        // An entry whose stack trace the server refuses (over its upload limit) holds up none after it.
        logger.severe("oversized", new IllegalStateException("x".repeat(21 * 1024 * 1024)));
        logger.warning("third " + run);
        MainScreen.until(device, 60, () -> log(logs(run), "third " + run) != null);

        JsonArray logs = logs(run);
        JsonObject first = log(logs, "first " + run);
        JsonObject second = log(logs, "second " + run);
        JsonObject third = log(logs, "third " + run);
        assertEquals(3, logs.size());
        assertEquals("WARNING", first.get("Severity").getAsString());
        assertEquals("SEVERE", second.get("Severity").getAsString());
        assertTrue(ParseRest.file(second.getAsJsonObject("StackTraceFile").get("url").getAsString())
                .contains("broken " + run));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), first.getAsJsonObject("User").get("objectId").getAsString());
        assertTrue(first.get("createdAt").getAsString().compareTo(second.get("createdAt").getAsString()) < 0);
        assertTrue(second.get("createdAt").getAsString().compareTo(third.get("createdAt").getAsString()) < 0);
    }
}
