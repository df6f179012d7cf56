/*
 * Shows a dialog that asks for an email address, prefilled from the app settings, and links that
 * address to a CoreFact account. The OK click handler is attached only once the dialog is shown,
 * so a failed check on the email field keeps the dialog open. On a valid OK the dialog closes, the
 * host activity shows progress and `CoreFact.linkAccount` runs. Success is passed to a callback
 * taken from the fragment arguments, or reported with a toast when no callback was given. Failure
 * is logged and reported with a toast. The host activity must be a `MainActivity`, because it is
 * cast to one.
 */
package com.alremex.common.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.andreabaccega.widget.FormEditText;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.CoreFact;

import org.parceler.Parcels;

public class CoreFactLoginDialog extends DialogFragment {

    /**
     * Remote logger for link results and API errors, obtained from the host activity in
     * `onCreateDialog`.
     */
    private RemoteLogger logger;
    private AlertDialog alertDialog;
    private FormEditText emailField;
    /**
     * Guards the one-time setup in the show listener so the OK click handler is installed only
     * once.
     */
    private boolean alertReady;
    /**
     * Optional receiver of a successful link result; it stays null when the fragment has no
     * arguments or no wrapped callback.
     */
    private GenericCallback<CoreFact.CoreFactUserResponse> successCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MainActivity activity = (MainActivity) this.getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The callback arrives wrapped with Parceler under the key "successCallback" and is
            // unwrapped here. Without arguments the field stays null and success is shown as a
            // toast instead.
            successCallback = (GenericCallback<CoreFact.CoreFactUserResponse>) Parcels.unwrap(arguments.getParcelable("successCallback"));
        }
        this.logger = RemoteLogger.Instance.getLogger(activity);
        Settings settings = new Settings(activity);

        // Get the alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The root is inflated with no parent because the dialog builder takes ownership of the
        // view in the next step.
        View dialogView = inflater.inflate(R.layout.dialog_corefact_login, null);
        builder.setView(dialogView);

        emailField = dialogView.findViewById(R.id.email);
        // Prefills the field with the agent email saved in settings, so the user can usually
        // confirm without typing.
        emailField.setText(settings.getAgentEmail());

        // The positive button must be declared here so the dialog creates it; `getButton` can then
        // return it in the show listener.
        builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
            // empty listener; the click handler is replaced once the dialog is shown so it does NOT dismiss the dialog
        });

        // Cancel only closes the dialog and starts no linking.
        builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> {
            dialog.dismiss();
        });

        // Create the AlertDialog object and return it
        alertDialog = builder.create();
        // `getButton` returns the real button only after the dialog is shown, which is why the
        // handler is attached in this listener.
        alertDialog.setOnShowListener(dialogInterface -> {

            // the onShow event gets called multiple times so we need to ensure we don't add the onClick handler multiple times
            if (!alertReady) {
                alertReady = true;

                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(view -> {

                    // `testValidity` returns false when the field fails its validators. The dialog
                    // then stays open, so the user can correct the address.
                    if (validate()) {
                        // The dialog is closed before the network call so the activity's progress
                        // indicator is visible while linking runs.
                        alertDialog.dismiss();
                        activity.showProgress();

                        // The email is read once here and captured by both result handlers, so the
                        // failure toast names the address that was actually sent.
                        String email = emailField.getText().toString();
                        CoreFact coreFact = CoreFact.Companion.getInstance(activity);
                        coreFact.linkAccount(activity, email,
                                corefactUserResponse -> {
                                    activity.hideProgress();

                                    logger.debug("CoreFact account link status " + corefactUserResponse.getAccountStatus());
                                    // With no callback supplied, a toast is the only sign of
                                    // success; otherwise the caller handles the result.
                                    if (successCallback == null) {
                                        Toast.makeText(activity, "Account setup complete", Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        successCallback.done(corefactUserResponse);
                                    }
                                }, e -> {
                                    logger.severe("CoreFact API error", e);
                                    activity.hideProgress();
                                    Toast.makeText(activity, "Unable to link email address " + email, Toast.LENGTH_LONG).show();
                                    // The failure handler is typed to return a value, so it
                                    // returns null after reporting the error.
                                    return null;
                                });
                    }
                });
            }
        });

        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Button colours are set in `onStart`, when the dialog and its buttons exist. Each button
        // lookup is null-checked before tinting.
        final int textAccentColor = Resource.getColor(this.getActivity(), R.color.accent);

        AlertDialog dialog = (AlertDialog) this.getDialog();
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(textAccentColor);
        }
        Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(textAccentColor);
        }
        Button neutralButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            neutralButton.setTextColor(textAccentColor);
        }
    }

    /**
     * Delegates to the email field's own validators; the result decides whether the OK click
     * proceeds.
     */
    private boolean validate() {
        return this.emailField.testValidity();
    }
}
