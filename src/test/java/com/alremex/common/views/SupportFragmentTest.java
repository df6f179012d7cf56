/*
 * Signs in and opens app support from the drawer. Sending with no message must mark the message
 * field with an error. A real message must then be confirmed on screen and land in the outbox
 * directory as a mail to app support that holds the text.
 */
package com.alremex.common.views;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alremex.testing.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/** J14: the agent writes to app support; a blank message is refused, a message is mailed. */
@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {

    @Test
    public void supportMessageIsMailedAndABlankOneRefused() throws Exception {
        Device device = SignedInAgent.start();
        MainScreenTest.putAwayProgress(device);
        device.drawer("nav_support");
        device.drawer("app_support");
        assertTrue(device.describe(), MainScreenTest.shown(device) instanceof SupportFragment);

        device.tap("sendBtn");
        assertNotNull(device.describe(), SignedInAgent.error(device, "message"));

        // nanoTime makes the text unique, so the mail checked below cannot be one left by an
        // earlier run.
        String message = "The map stays blank on my tablet " + System.nanoTime();
        device.type("message", message);
        device.tap("sendBtn");
        device.settle(5000);
        String screen = device.describe();
        assertTrue(screen, screen.contains("Message sent"));

        // Uses the same system property and default directory as PropertySearch.mail.
        File outbox = new File(System.getProperty("stub.outbox.dir", "target/outbox"));
        File[] mails = outbox.listFiles();
        assertNotNull(mails);
        // The newest file by modification time is taken as this send's mail. get throws if the
        // outbox is empty.
        File last = Arrays.stream(mails).max(Comparator.comparingLong(File::lastModified)).get();
        String mail = Files.readString(last.toPath());
        assertTrue(mail, mail.contains("To: appsupport@example.com"));
        assertTrue(mail, mail.contains(message));
    }
}
