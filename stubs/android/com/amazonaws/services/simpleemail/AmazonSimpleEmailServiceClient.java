// Stand-in for the AWS SDK's Amazon SES client (aws-android-sdk-ses), which is not served by the
// registries. Instead of calling SES it delivers each message as a file into an outbox folder:
// the system property stub.outbox.dir, by default target/outbox under the working directory (the
// folder where the stand-in web service also puts its mail).
package com.amazonaws.services.simpleemail;

import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.simpleemail.model.SendEmailRequest;
import com.amazonaws.services.simpleemail.model.SendEmailResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AmazonSimpleEmailServiceClient implements AmazonSimpleEmailService {

    public static final String OUTBOX_PROPERTY = "stub.outbox.dir";

    private Region region;

    public AmazonSimpleEmailServiceClient(AWSCredentialsProvider credentialsProvider) {
    }

    @Override
    public void setRegion(Region region) {
        this.region = region;
    }

    /** Writes the message as a plain mail file (headers, a blank line, the body) into the outbox. */
    @Override
    public SendEmailResult sendEmail(SendEmailRequest request) {
        File outbox = new File(System.getProperty(OUTBOX_PROPERTY, "target" + File.separator + "outbox"));
        String messageId = UUID.randomUUID().toString();
        File file = new File(outbox, "ses-" + System.currentTimeMillis() + "-" + messageId + ".eml");
        if (!outbox.isDirectory() && !outbox.mkdirs()) {
            throw new AmazonClientException("Cannot create the outbox " + outbox);
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write("Message-ID: <" + messageId + ">\n");
            out.write("From: " + request.getSource() + "\n");
            out.write("To: " + TextUtils.join(", ", request.getDestination().getToAddresses()) + "\n");
            out.write("Subject: " + request.getMessage().getSubject().getData() + "\n");
            if (region != null) {
                out.write("X-Region: " + region.getName() + "\n");
            }
            out.write("\n");
            out.write(request.getMessage().getBody().getText().getData());
        } catch (IOException e) {
            throw new AmazonClientException("Cannot write the message to " + file, e);
        }
        return new SendEmailResult();
    }
}
