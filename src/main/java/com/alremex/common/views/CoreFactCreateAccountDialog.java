/*
 * Shows an AlertDialog that collects email, password, first and last name and a state, then asks
 * the CoreFact service to create an account with them. onCreateDialog builds the form, prefills
 * the email from Settings, and on first show replaces the positive button's listener so that a
 * failed validate() leaves the dialog open. When validation passes the dialog closes and the
 * activity shows progress. createAccount's success callback then hides the progress and shows a
 * toast, and its error callback hides it and shows a system-error dialog. onStart tints the
 * dialog's buttons with the accent color.
 */
package com.alremex.common.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.andreabaccega.widget.FormEditText;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.CoreFact;

public class CoreFactCreateAccountDialog extends DialogFragment {

    private Spinner stateField;
    private FormEditText emailField;
    private FormEditText passwordField;
    private FormEditText firstField;
    private FormEditText lastField;
    private TextView stateError;
    private AlertDialog alertDialog;
    /**
     * Set on the first show so the positive-button listener is installed only once, even if the
     * dialog is shown again.
     */
    private boolean alertReady;
    private String[] states;
    private RemoteLogger logger;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        this.logger = RemoteLogger.Instance.getLogger(activity);
        Settings settings = new Settings(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_corefact_create_acct, null);
        builder.setView(view);
        emailField = view.findViewById(R.id.email);
        emailField.setText(settings.getAgentEmail());
        passwordField = view.findViewById(R.id.password);
        firstField = view.findViewById(R.id.name_first);
        lastField = view.findViewById(R.id.name_last);
        stateField = view.findViewById(R.id.state_spinner);
        stateError = view.findViewById(R.id.state_error);
        // The same array fills the spinner and is indexed by the selected position on submit, so
        // spinner positions and array indices line up.
        states = activity.getResources().getStringArray(R.array.states);

        BaseFragment.setUpSpinner(stateField, states, R.layout.spinner_item,
                android.R.layout.simple_spinner_dropdown_item, activity);

        // Quick and dirty way to fill in fake data for testing
        view.findViewById(R.id.label).setOnLongClickListener((v) -> {
            passwordField.setText("corefact");
            firstField.setText(activity.getString(R.string.user_first_name));
            lastField.setText(activity.getString(R.string.user_last_name));
            return false;
        });

        // The empty listener still makes the dialog create a positive button; the show listener
        // below replaces its click handling so the dialog does not close on its own.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());

        alertDialog = builder.create();

        // We have to do this because we don't have access to the positive btn beforehand.
        alertDialog.setOnShowListener(dialog -> {
            if (!alertReady) {
                alertReady = true;
                Button posBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // A listener set directly on the button runs instead of the builder's, so the
                // dialog closes only when this code calls dismiss.
                posBtn.setOnClickListener(view1 -> {
                    if (validate()) {
                        alertDialog.dismiss();
                        activity.showProgress();
                        String email = emailField.getText().toString();
                        String password = passwordField.getText().toString();
                        String firstName = firstField.getText().toString();
                        String lastName = lastField.getText().toString();
                        int statePos = stateField.getSelectedItemPosition();
                        // validate rejects position 0, so the state read here comes from index 1
                        // onward.
                        String state = states[statePos];
                        CoreFact.Companion.getInstance(activity).createAccount(
                                activity, email, password, firstName, lastName, state,
                                response -> {
                                    activity.hideProgress();
                                    logger.debug("CoreFact account link status " + response.getAccountStatus());
                                    Toast.makeText(activity, "Account setup complete", Toast.LENGTH_SHORT).show();
                                    return null;
                                },
                                e -> {
                                    logger.severe("CoreFact API error", e);
                                    activity.hideProgress();
                                    DialogUtils.Companion.getInstance(activity)
                                            .reportSystemError(activity);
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
        int accent = Resource.getColor(getActivity(), R.color.accent);

        // Need to set the button colors
        AlertDialog alert = (AlertDialog) getDialog();
        Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(accent);
        }

        button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null) {
            button.setTextColor(accent);
        }

        button = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (button != null) {
            button.setTextColor(accent);
        }
    }

    /**
     * Validate all fields are filled in.
     *
     * @return true if validation passes, false otherwise.
     */
    private boolean validate() {
        // Every field is tested without stopping at the first failure, so each invalid field shows
        // its own error at once; position 0 of the state spinner then counts as no state chosen.
        FormEditText[] fields = {
                emailField,
                passwordField,
                firstField,
                lastField,
        };
        boolean valid = true;
        for (FormEditText field : fields) {
            if (!validate(field)) { // validate forces all fields to display error if empty
                valid = false;
            }
        }
        if (stateField.getSelectedItemPosition() == 0) {
            stateError.setVisibility(View.VISIBLE);
            valid = false;
        }
        return valid;
    }

    /**
     * testValidity runs the field's configured validators and shows an error on the field when
     * they fail.
     */
    private boolean validate(FormEditText field) {
        return field.testValidity();
    }
}
