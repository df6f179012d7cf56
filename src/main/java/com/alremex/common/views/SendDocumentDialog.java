/*
 * Shows a dialog that asks for an email address and a subject, then returns them through a
 * DocumentCallback. The callback and the starting subject come from the fragment arguments under
 * "callback" and "subject", and the callback must be serializable to travel there. Cancel calls
 * canceled at once. The OK handler is installed when the dialog is shown, so the dialog stays open
 * until both fields pass validation; only then does it call done and dismiss. onStart gives the
 * dialog buttons the accent colour.
 */
package com.alremex.common.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.EmailHelper;
import com.alremex.common.utils.StringUtilities;

import java.io.Serializable;

public class SendDocumentDialog extends DialogFragment {
    private View view;
    private AlertDialog alertDialog;
    private boolean alertReady;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments are required; a missing bundle or callback entry fails here or at the first
        // button press.
        DocumentCallback callback = (DocumentCallback) args.getSerializable("callback");

        MainActivity activity = (MainActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        view = inflater.inflate(R.layout.dialog_send_document, null);
        builder.setView(view);
        final EditText emailEditText = (EditText) view.findViewById(R.id.email);

        final EditText subjectEditText = (EditText) view.findViewById(R.id.subject);
        subjectEditText.setText(args.getString("subject"));

        // Placeholder handler: the real OK handling is attached in the show listener, because a
        // builder handler would always close the dialog.
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
        });
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> callback.canceled());
        final AlertDialog alertDialog = builder.create();
        this.alertDialog = alertDialog;

        final EmailHelper helper  = new EmailHelper(getActivity());

        // Replace the positive button's handler so the dialog stays open while input is invalid
        alertDialog.setOnShowListener(dialogInterface -> {
            // The flag makes sure the listeners are installed only once, even if the dialog is
            // shown again.
            if (!alertReady) {
                alertReady = true;
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(Color.BLACK);
                b.setOnClickListener(butterView -> {
                    boolean errorPresent;
                    TextView emailError = (TextView) view.findViewById(R.id.email_error);
                    // The email is checked for emptiness first and for format only when present,
                    // so at most one email message is shown.
                    errorPresent = validateNotEmpty(emailEditText, emailError, R.string.error_email_missing, activity);
                    String email = emailEditText.getText().toString();
                    if (!errorPresent) {
                        errorPresent = !helper.validEmail(email);
                        if (errorPresent) {
                            emailError.setText(activity.getString(R.string.error_email_invalid));
                            emailError.setVisibility(View.VISIBLE);
                        }
                    }
                    TextView subjectView = (TextView) view.findViewById(R.id.subject_error);
                    // Using |= means the subject is still checked, and its error still shown, when
                    // the email already failed, so both errors appear together.
                    errorPresent |= validateNotEmpty(subjectEditText, subjectView, R.string.error_subject_missing, activity);
                    if (!errorPresent) {
                        String subject = subjectEditText.getText().toString();
                        // The callback receives the values before the dialog is dismissed.
                        callback.done(email, subject);
                        AlertDialog dialog = alertDialog;
                        dialog.dismiss();
                    }
                });
                Button cb = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cb.setTextColor(Color.BLACK);
            }
        });

        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each button is tinted only when the dialog returns it, so an absent button is skipped.
        int green = Resource.getColor(getActivity(), R.color.accent);
        AlertDialog d = (AlertDialog) getDialog();
        Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(green);
        }
        Button negativeButton = d.getButton(Dialog.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(green);
        }
        Button neutralButton = d.getButton(Dialog.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            neutralButton.setTextColor(green);
        }
    }

    /**
     * Returns true when the field is empty, meaning an error exists. It shows the label in
     * textView when empty and hides textView otherwise; a null textView only affects display, not
     * the result.
     */
    private boolean validateNotEmpty(EditText editText, TextView textView, int label, Context activity) {
        if (StringUtilities.isEmpty(editText.getText().toString())) {
            if (textView != null) {
                textView.setText(activity.getResources().getString(label));
                textView.setVisibility(View.VISIBLE);
            }
            return true;
        } else if (textView != null) {
            textView.setVisibility(View.GONE);
            return false;
        } else {
            return false;
        }
    }

    /**
     * Extends Serializable so an implementation can be stored in the arguments bundle; its own
     * state must therefore be serializable.
     */
    public interface DocumentCallback extends Serializable {
        void done(String email, String subject);
        void canceled();
    }
}
