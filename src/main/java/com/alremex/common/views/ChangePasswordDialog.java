/*
 * Shows a dialog that collects a new password twice and checks that both entries are filled in and
 * equal. It then asks LoginService to change the password, using the username and current password
 * from the fragment arguments. If the host activity implements PasswordChange, that activity also
 * gets progress show and hide calls plus completion or failure callbacks. On success the dialog
 * toasts, dismisses itself and sends a MainActivity home. On a failed response it shows the
 * response status, and on an error it logs the error and reports a system error.
 */
package com.alremex.common.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.alremex.common.PasswordChange;
import com.alremex.common.R;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.LoginService;

public class ChangePasswordDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.change_password_dialog, container, false);

        // Drops the title bar from the dialog's window. This runs while the view is being built,
        // before the window receives its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final Activity activity = getActivity();
        final RemoteLogger logger = RemoteLogger.Instance.getLogger(activity);

        view.findViewById(R.id.ok).setOnClickListener(view1 -> {

            final DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
            // Stays null when the host does not implement PasswordChange, and every use of it
            // below is guarded.
            final PasswordChange change = activity instanceof PasswordChange ?
                    (PasswordChange) activity : null;

            String newPass = ((TextView) view.findViewById(R.id.new_password)).getText().toString();
            String confirmPass = ((TextView) view.findViewById(R.id.confirm_password)).getText().toString();

            // The blank check runs first, so the mismatch message appears only when both fields
            // hold text.
            if (StringUtilities.isAnyBlank(newPass, confirmPass)) {

                dialogUtils.showDialog(R.string.error_password_missing, activity);
                return;
            }

            if (!newPass.equals(confirmPass)) {

                dialogUtils.showDialog(R.string.error_password_mismatch, activity);
                return;
            }

            if (change != null) {

                change.showProgress();
            }

            // The request authenticates with the arguments the dialog was created with, not with
            // anything typed into it.
            Bundle bundle = getArguments();
            String username = bundle.getString("username");
            String password = bundle.getString("password");

            new LoginService(activity).changePassword(username, password, newPass, activity, result -> {

                if (change != null) {

                    // The body is passed on whether or not the result is OK, before progress is
                    // hidden.
                    change.passwordChangeComplete(result.getBody());
                    change.hideProgress();
                }

                if (result.isOK()) {

                    Toast.makeText(activity, R.string.password_changed, Toast.LENGTH_SHORT).show();
                    // This call does not throw if the response arrives after the activity has
                    // saved its state.
                    dismissAllowingStateLoss();

                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).goHome();
                    }
                }
                else {

                    dialogUtils.showDialog(result.getBody().getStatus(), activity);
                }
            }, e -> {

                logger.severe("Error changing password", e);

                dialogUtils.reportSystemError(activity);

                if (change != null) {

                    change.passwordChangeFailure();
                }
            });
        });

        // Cancel closes the dialog without sending any request.
        view.findViewById(R.id.cancel).setOnClickListener(view1 -> ChangePasswordDialog.this.dismiss());

        return view;
    }
}
