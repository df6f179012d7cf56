/*
 * Saves a drawn farm and runs each action on the farm report screen in turn, checking every result
 * where it lands. It checks the renamed farm in Parse, the CSV and label files attached to share
 * intents, the walking-farm mail in the stub outbox, and the hasFarmAlerts flag. The attachment
 * and subject helpers read the last intent the app sent outside, a chooser that wraps the send
 * intent.
 */
package com.alremex.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.alremex.testing.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * J32: the farm report screen's actions: rename (Parse), CSV by e-mail, mailing labels PDF (from
 * the web service) by e-mail, the walking farm PDF the web service e-mails to the agent, and the
 * farm's alerts turned off (Parse).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FarmReportTest {

    /** The file an e-mail to another app attaches, from the app's files. */
    private static File attachment(Device device) {
        Intent chooser = device.outsideIntents.get(device.outsideIntents.size() - 1);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the URI's last segment is used, so the attachment must sit directly in the app's
        // files directory.
        return new File(device.context().getFilesDir(), uri.getLastPathSegment());
    }

    private static String subject(Device device) {
        Intent chooser = device.outsideIntents.get(device.outsideIntents.size() - 1);
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);
    }

    @Test
    public void reportIsRenamedSharedAndItsAlertsTurnedOff() throws Exception {
        Device device = Farms.signIn("TR100");
        Farms.drawScottsdale(device);
        Farms.save(device, "Windsor report");

        device.tap("edit_report_name");
        device.type("reportName", "Windsor renamed");
        device.tap("OK");
        // Polls instead of checking once, since the new name may reach Parse after the tap
        // returns.
        assertTrue(Farms.eventually(device, () -> Farms.farm("Windsor renamed") != null));

        device.tap("csv_btn");
        assertEquals("Farm report: Windsor renamed", subject(device));
        String csv = new String(Files.readAllBytes(attachment(device).toPath()), StandardCharsets.UTF_8);
        // Two addresses from the drawn Scottsdale farm must appear in the CSV text.
        assertTrue(csv, csv.contains("7201 E Windsor Ave") && csv.contains("3027 N 72nd Pl"));

        device.tap("label_btn");
        byte[] labels = Files.readAllBytes(attachment(device).toPath());
        // A PDF file begins with the bytes %PDF.
        assertEquals("%PDF", new String(labels, 0, 4, StandardCharsets.US_ASCII));

        device.tap("pdf_btn");
        device.tap("4 per page");
        device.tap("OK");
        assertTrue(device.describe(), Farms.says(device, "The walking farm PDF is on its way to your email"));
        device.tap("OK");
        // The web service, not the app, mails this PDF, so the check reads the stub's outbox.
        assertTrue(mailTo(Farms.email, "Walking farm: Windsor renamed"));

        device.tap("toggle_alerts_btn");
        device.tap("OK");
        assertTrue(device.describe(), Farms.says(device, "Alerts off"));
        // Reads hasFarmAlerts back from Parse once the notice has shown.
        assertFalse(Farms.farm("Windsor renamed").getBoolean("hasFarmAlerts"));
    }

    /** A message the web service wrote to its outbox. */
    private static boolean mailTo(String to, String subject) throws Exception {
        // listFiles returns null when the directory is missing, which counts here as an empty
        // outbox.
        File[] mails = new File(System.getProperty("stub.outbox.dir", "target/outbox")).listFiles();
        for (File mail : mails == null ? new File[0] : mails) {
            List<String> lines = Files.readAllLines(mail.toPath(), StandardCharsets.UTF_8);
            // Matches the To and Subject headers as whole lines.
            if (lines.contains("To: " + to) && lines.contains("Subject: " + subject)) {
                return true;
            }
        }
        return false;
    }
}
