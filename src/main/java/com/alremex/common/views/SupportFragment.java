/*
 * Shows a support form prefilled with the agent's name and email from settings, and on click
 * emails the form's contents with device data to the support address. onCreateView inflates the
 * layout and fills the fields once the main activity is available. onClick validates the same
 * three fields, builds the subject and body, and hands them to EmailHelper to send in the
 * background. The progress indicator is shown before validation and hidden on every exit: failed
 * validation, send success and send failure.
 */
package com.alremex.common.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.utils.DeviceData;
import com.alremex.common.utils.EmailHelper;
import com.alremex.common.utils.Settings;

public class SupportFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the shared base-class field; onClick reads the three text fields back
        // through it, so it has to be set here before any click arrives.
        rootView = inflater.inflate(R.layout.support_form, container, false);

        getMainActivity(activity -> {
            Settings settings = new Settings(activity);

            TextView nameText = rootView.findViewById(R.id.nameText);
            nameText.setText(settings.getAgentName());

            TextView emailText = rootView.findViewById(R.id.emailText);
            emailText.setText(settings.getAgentEmail());

            TextView message = rootView.findViewById(R.id.message);
            Resource.setTextColor(rootView, activity, nameText, emailText, message);
        });

        return rootView;
    }

    @Override
    public void onClick(View view) {
        getMainActivity(activity -> {
            activity.showProgress();

            // validateFields returns false when a field fails its check; progress is hidden here
            // because no send follows.
            if (!validateFields(rootView, R.id.nameText, R.id.emailText, R.id.message)) {
                activity.hideProgress();
                return;
            }

            String name = ((TextView) rootView.findViewById(R.id.nameText)).getText().toString();
            String email = ((TextView) rootView.findViewById(R.id.emailText)).getText().toString();
            String message = ((TextView) rootView.findViewById(R.id.message)).getText().toString();

            String subject = activity.getString(
                    R.string.support_email_subject,
                    Resource.getString(activity, R.string.app_name));

            // The body is plain text with one labelled line per field and the device data string
            // last.
            String body = "Name: " + name + "\n" +
                    "Email: " + email + "\n" +
                    "Message:" + message + "\n" +
                    "Device data: " + DeviceData.Companion.instance(activity).deviceDataString;

            String supportAddress = activity.getString(R.string.support_address);
            EmailHelper emailHelper = new EmailHelper(activity);
            // The first callback runs when the send succeeds and the second receives the exception
            // on failure; both hide progress and end with a toast, short on success and long on
            // failure.
            emailHelper.sendEmailInBackground(() -> {
                activity.hideProgress();
                Toast.makeText(activity, "Message sent", Toast.LENGTH_SHORT).show();
            }, e -> {
                logger.severe("Error sending message to support", e);
                activity.hideProgress();
                Toast.makeText(
                        activity,
                        "Sorry, there was a problem sending the message",
                        Toast.LENGTH_LONG).show();
            }, subject, body, supportAddress);
        });
    }
}
