package com.alremex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.TransactionTooLargeException;

import com.alremex.common.models.LogEntry;
import com.alremex.testing.Device;
import com.alremex.testing.MainScreen;
import com.alremex.testing.ParseRest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.nullwire.trace.ExceptionHandler;
import com.parse.ParseUser;

import stubs.webservice.StubWebService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J43: a crash's stack trace is kept, and at the next start ExceptionSender uploads it to the Parse
 * "Log" class; for a TransactionTooLargeException the team is told and the log kept on the device
 * follows. App Center's listener attaches the device data to its own report.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @After
    public void stopWebService() {
        StubWebService.stop();
    }

    private static JsonArray logs(String where) {
        try {
            return ParseRest.get("classes/Log", where).getAsJsonArray("results");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean crashMailed(long since) {
        File[] mails = new File("target/outbox").listFiles((dir, name) -> name.endsWith(".eml"));
        for (File mail : mails == null ? new File[0] : mails) {
            try {
                if (mail.lastModified() >= since && Files.readString(mail.toPath()).contains("Subject: Crash notification")) {
                    return true;
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    @Test
    public void aCrashIsUploadedWithItsStackTraceAtTheNextStart() throws Exception {
        long start = System.currentTimeMillis() - 1000;
        Device device = MainScreen.open(MainScreen.newEmail("crash"));
        Context app = device.context();
        String userId = ParseUser.getCurrentUser().getObjectId();
        String run = UUID.randomUUID().toString();

        Thread crashing = new Thread(() -> {
            throw new RuntimeException(new TransactionTooLargeException("crash " + run));
        });
        crashing.start();
        crashing.join();
        // The next start registers the crash handler with the app's sender again.
        assertTrue(ExceptionHandler.register(app, new ExceptionSender(app), false));

        String byUser = "{\"User\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + userId + "\"}";
        MainScreen.until(device, 60, () -> logs(byUser + ",\"Message\":\"Contact information confirmed\"}").size() > 0);
        JsonArray crashes = logs(byUser + ",\"Message\":\"java.lang.RuntimeException\"}");
        assertEquals(1, crashes.size());
        JsonObject crash = crashes.get(0).getAsJsonObject();
        assertTrue(ParseRest.file(crash.getAsJsonObject("StackTraceFile").get("url").getAsString())
                .contains("TransactionTooLargeException: crash " + run));
        assertTrue(crashMailed(start));
        for (LogEntry entry : LogEntry.getAll()) {
            assertTrue(!"Contact information confirmed".equals(entry.getMessage()));
        }

        Iterator<ErrorAttachmentLog> attachments = new CrashListener(app).getErrorAttachments(null).iterator();
        ErrorAttachmentLog deviceData = attachments.next();
        assertEquals("deviceData.txt", deviceData.getFileName());
        assertEquals(DeviceData.Companion.instance(app).getDeviceDataString(app), new String(deviceData.getData(), "UTF-8"));
    }
}
