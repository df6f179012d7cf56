// Stand-in for the AWS SDK's Amazon SES interface (aws-android-sdk-ses), which is not served by
// the registries; see AmazonSimpleEmailServiceClient.
package com.amazonaws.services.simpleemail;

import com.amazonaws.regions.Region;
import com.amazonaws.services.simpleemail.model.SendEmailRequest;
import com.amazonaws.services.simpleemail.model.SendEmailResult;

public interface AmazonSimpleEmailService {
    void setRegion(Region region);

    SendEmailResult sendEmail(SendEmailRequest request);
}
