// Stand-in for the AWS SDK's SES model class SendEmailResult (aws-android-sdk-ses); see
// AmazonSimpleEmailServiceClient.
package com.amazonaws.services.simpleemail.model;

public class SendEmailResult {
    private final String messageId;

    public SendEmailResult(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
