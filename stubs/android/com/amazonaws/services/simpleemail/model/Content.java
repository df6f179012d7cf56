// Stand-in for the AWS SDK's SES model class Content (aws-android-sdk-ses); see
// AmazonSimpleEmailServiceClient.
package com.amazonaws.services.simpleemail.model;

public class Content {
    private final String data;

    public Content(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
