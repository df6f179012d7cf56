// Stand-in for the AWS SDK's SES model class SendEmailResult (aws-android-sdk-ses); see
// AmazonSimpleEmailServiceClient. The app reads nothing from it.
package com.amazonaws.services.simpleemail.model;

public class SendEmailResult {
}
