// Stand-in for the AWS SDK's SES model class Body (aws-android-sdk-ses): a plain-text body; see
// AmazonSimpleEmailServiceClient.
package com.amazonaws.services.simpleemail.model;

public class Body {
    private final Content text;

    public Body(Content text) {
        this.text = text;
    }

    public Content getText() {
        return text;
    }
}
