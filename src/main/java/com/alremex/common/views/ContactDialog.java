/*
 * Builds a "Contact Us" dialog from values stored in Settings: the rep's phone and email, a
 * customer service number, the agent's name and photo, and the company name. onCreateView inflates
 * and brands the layout, then calls getRepData to check for contact values. If there are none,
 * getRepData shows a message and replaces the current fragment with the settings screen; otherwise
 * setListeners shows and wires only the buttons whose data is present. The agent photo loads
 * asynchronously behind a spinner, and the message text is filled from a string resource template.
 * Each button click is tracked through MainActivity before it starts the dialer, the email helper
 * or the contacts app.
 */
package com.alremex.common.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.EmailHelper;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;

/**
 * Class to show the "Contact Us" screen.
 * <p>
 * This class uses a {@link DialogFragment} style screen.
 */
public class ContactDialog extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_us, container, false);
        // The title bar must be removed before the dialog's content view is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        MainActivity activity = (MainActivity) getActivity();
        activity.track("contact", "new_contact_view");
        Resource.setBranding(view, activity);

        View parentView = view.findViewById(R.id.parent);
        int background =
                Resource.getColor(activity, R.color.drawer_background);
        parentView.setBackgroundColor(background);

        // Runs before the photo and message setup. When there is no contact data it navigates
        // away, but the rest of this method still runs and returns the view.
        getRepData(activity, view);

        // Load the agent photo if a photo URL is set
        Settings settings = new Settings(activity);
        String photoUrl = settings.getPhotoUrl();
        // A blank photo URL skips the fetch and the spinner setup entirely.
        if (StringUtilities.isNotBlank(photoUrl)) {
            // The spinner is shown only while a photo URL is being fetched. Either callback hides
            // it, even when no photo comes back.
            ProgressBar spinner = view.findViewById(R.id.photo_progress);
            // The spinner is tinted with the accent color; SRC_IN replaces the drawable's colors
            // while keeping its shape.
            int color = Resource.getColor(activity, R.color.accent);
            spinner.getIndeterminateDrawable().setColorFilter(
                    color, PorterDuff.Mode.SRC_IN);
            spinner.setVisibility(View.VISIBLE);

            settings.getAgentPhoto(activity,
                    agentPhoto -> {
                        spinner.setVisibility(View.GONE);
                        if (agentPhoto != null) {
                            ImageView imageView = view.findViewById(R.id.agent_photo);
                            imageView.setImageDrawable(agentPhoto);
                        }
                    },
                    e -> {
                        spinner.setVisibility(View.GONE);
                        Log.e("PropertyForce", "Error getting agent photo", e);
                    });
        }

        // The template takes three format arguments in this order: agent name, rep first name,
        // company name.
        TextView messageView = view.findViewById(R.id.contact_message);
        String messageTemplate = getResources().getString(R.string.contact_message);
        messageView.setText(
                String.format(
                        messageTemplate,
                        settings.getAgentName(),
                        settings.getRepFirstName(),
                        settings.getCompanyName()));

        View closeBtn = view.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener((aView) -> dismiss());

        // The call, email and add-contact buttons get their text drawables tinted with the accent
        // color; the customer service button is not tinted.
        BaseFragment.tintTextDrawable(R.id.callUsMainBtn, R.color.accent, view);
        BaseFragment.tintTextDrawable(R.id.emailUsMainBtn, R.color.accent, view);
        BaseFragment.tintTextDrawable(R.id.addContactBtn, R.color.accent, view);

        return view;
    }

    /**
     * Show the contact buttons that have data and set their click listeners.
     *
     * @param activity the activity to be used for listener callbacks.
     */
    private void setListeners(final MainActivity activity, View view) {
        // Any of these views may be absent from the layout, so each use below is null-checked.
        View callUsBtn = view.findViewById(R.id.callUsMainBtn);
        View emailUsBtn = view.findViewById(R.id.emailUsMainBtn);
        View custServBtn = view.findViewById(R.id.custServMainBtn);
        View addContactBtn = view.findViewById(R.id.addContactBtn);
        TextView custServHeader = view.findViewById(R.id.custServHeader);

        Settings settings = new Settings(activity);
        final String repPhone = settings.getRepPhone();
        final String repEmail = settings.getRepEmail();
        final String custServPhone = settings.getCustomerServiceNumber();
        final String agentName = settings.getRepFullName();
        final String companyName = settings.getCompanyName();
        // Blank values count as missing here, so a whitespace-only phone or email hides its
        // button.
        final boolean hasPhone = StringUtilities.isNotBlank(repPhone);
        final boolean hasEmail = StringUtilities.isNotBlank(repEmail);

        // Contact button handler.
        if (hasPhone) {
            if (callUsBtn != null) {
                callUsBtn.setVisibility(View.VISIBLE);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                callUsBtn.setOnClickListener(v -> {
                    // Start the dialer
                    try {
                        activity.track("contact", "button_press", "phone", null);

                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + repPhone));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("ContactUs", "Could not find dialer...dialing failed", e);
                        Toast.makeText(activity, R.string.no_dial_app, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.e("ERROR: ", "Error", e);
                        Toast.makeText(activity, R.string.error_system, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (callUsBtn != null) {
            callUsBtn.setVisibility(View.GONE);
        }

        // Set up email button
        if (emailUsBtn != null) {
            if (hasEmail) {
                emailUsBtn.setVisibility(View.VISIBLE);

                emailUsBtn.setOnClickListener(v -> {
                    try {
                        activity.track("contact", "button_press", "email", null);
                        // The subject and the body are both formatted with the app name, and
                        // EmailHelper addresses the message to the rep's email.
                        String appName = Resource.getString(activity, R.string.app_name);
                        String subject = activity.getString(R.string.support_email_subject,
                                appName);
                        String body =
                                activity.getString(R.string.support_email_body, appName);
                        EmailHelper emailHelper = new EmailHelper(activity);
                        emailHelper.sendEmail(repEmail, subject, body, activity);
                    } catch (ActivityNotFoundException e) {
                        Log.e("PropertyForce", "Could not find email activity...email failed", e);
                        Toast.makeText(activity, R.string.no_email_app, Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                        Log.e("PropertyForce", "Error sending email", e);
                        DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                    }
                });
            } else {
                emailUsBtn.setVisibility(View.GONE);
            }
        }

        // Customer service visibility depends only on its own number, independent of the rep's
        // phone and email.
        if (custServBtn != null && StringUtilities.isNotBlank(settings.getCustomerServiceNumber())) {
            if (custServHeader != null) {
                custServHeader.setVisibility(View.VISIBLE);
                // With a non-empty company name the header names the company; otherwise it keeps
                // the text from the layout.
                if (companyName.length() > 0) {
                    custServHeader.setText(
                            activity.getString(R.string.contact_named_customer_support, companyName));
                }
            }
            custServBtn.setVisibility(View.VISIBLE);

            custServBtn.setOnClickListener(v -> {
                // Start the dialer
                try {
                    activity.track("contact", "button_press", "call_customer_svc", null);
                    Intent intent = new Intent(
                            Intent.ACTION_DIAL).setData(Uri.parse("tel:" + custServPhone));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("PropertyForce", "Could not find dialer...dialing failed", e);
                    Toast.makeText(activity, R.string.no_dial_app, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Unlike the rep call button, a general failure here is only logged, with no
                    // message shown to the user.
                    Log.e("ERROR: ", "Error", e);
                }
            });
        } else if (custServBtn != null) {
            custServBtn.setVisibility(View.GONE);
            if (custServHeader != null) {
                custServHeader.setVisibility(View.GONE);
            }
        }

        // Set up "Add Contact" button if we have an email or phone number.
        if (addContactBtn != null && (hasEmail || hasPhone)) {
            addContactBtn.setVisibility(View.VISIBLE);
            addContactBtn.setOnClickListener(v -> {
                activity.track("contact", "button_press", "add_contact", null);
                Intent intent = new Intent(Intent.ACTION_INSERT);
                // ACTION_INSERT with the raw contact type opens the contacts app's new-contact
                // form filled from the extras; the name is always passed, and the phone and email
                // only when present.
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, agentName);
                if (hasPhone) {
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, repPhone);
                }
                if (hasEmail) {
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, repEmail);
                }
                /*
                 * At this point interaction goes to the user to either choose
                 * to add the contact or not. Control is then returned to this
                 * app with undefined results (e.g., onActivityResult() is not
                 * called).
                 */
                activity.startActivity(intent);
            });
        }
    }

    /**
     * Get and verify rep data
     */
    private void getRepData(MainActivity activity, View view) {
        // Here a value counts as present when it is non-null and non-empty; setListeners
        // separately treats blank values as missing.
        Settings settings = new Settings(activity);
        String repPhone = settings.getRepPhone();
        String repEmail = settings.getRepEmail();
        String custServPhone = settings.getCustomerServiceNumber();
        boolean hasRepPhone = repPhone != null && repPhone.length() > 0;
        boolean hasRepEmail = repEmail != null && repEmail.length() > 0;
        boolean hasCustServPhone = custServPhone != null && custServPhone.length() > 0;
        // Only when all three values are missing does the user get the no-contact message and a
        // switch to SettingsScreen; any single value leads to setListeners.
        if (!hasRepPhone && !hasRepEmail && !hasCustServPhone) {
            DialogUtils.Companion.getInstance(activity)
                    .showDialog(R.string.no_contact_info, activity);
            activity.replaceFragment(new SettingsScreen());
        } else {
            setListeners(activity, view);
        }
    }
}
