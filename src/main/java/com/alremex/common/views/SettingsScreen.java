/*
 * Builds the settings screen, bound to a Settings object through data binding, with this fragment
 * exposed to the layout as its fragment variable. Saving runs in this order: saveClicked checks
 * the connection, validateLoginCredentials checks the credentials, loginSuccess validates the
 * agent fields, and saveCredentials writes the values to Settings. When the fragment stops, the
 * credentials are checked again without prompting, unless one of the screen's own navigation
 * actions cleared validateOnExit. The third logo tap opens hidden settings, and every fifth
 * version tap offers to wipe local storage.
 */
package com.alremex.common.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.andreabaccega.widget.FormEditText;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.activities.HiddenSettings;
import com.alremex.common.activities.LicenceAgreement;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.databinding.SettingScreenBinding;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.DeviceData;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.LocalStorage;
import com.alremex.common.utils.LoginHandler;
import com.alremex.common.utils.OrderTitle;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.services.LoginService;
import com.alremex.common.utils.services.PropertyInfoService;

import java.io.File;

public class SettingsScreen extends DataEntryFragment {

    /**
     * Static tap counters outlive the fragment instance; the logo count is reset on each resume,
     * and the version count only when it reaches five.
     */
    private static int logoTapCount;
    private static int versionTapCount;
    /**
     * Reset to true at every start; actions that leave through this screen clear it so onStop
     * skips validation.
     */
    private boolean validateOnExit = true;
    private Settings settings;
    private SettingScreenBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.setting_screen, container, false);
        Activity activity = getActivity();
        settings = new Settings(activity);
        binding.setFragment(this);
        binding.setSettings(settings);
        rootView = binding.getRoot();

        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.TopLayout);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A scroll_to value of -1 means no initial scroll; any other value is a view id to
            // scroll to.
            int scrollTo = bundle.getInt("scroll_to");
            if (scrollTo > -1) {
                View field = rootView.findViewById(scrollTo);
                scrollView.smoothScrollTo(0, field.getTop());
            }
        }

        // Setup that needs MainActivity is deferred into the getMainActivity callback.
        getMainActivity(mainActivity -> {
            AppUtils inst = AppUtils.Companion.getInstance(activity);

            TextView textView = rootView.findViewById(R.id.versionStr);
            if (textView != null) {
                String version = inst.getVersion(getActivity());
                if (version == null) {
                    version = "Unknown";
                }
                textView.setText("Version: " + version);
            }

            Settings settings = new Settings(activity);
            // Accounts with an external user id get the account heading instead of the login
            // heading.
            if (settings.hasExternalUserId()) {
                TextView loginLabel = rootView.findViewById(R.id.login_label);
                loginLabel.setText(getString(R.string.account));
            }

            ImageButton showPasswordButton = rootView.findViewById(R.id.hide_password_btn);
            ImageButton showCodeButton = rootView.findViewById(R.id.hide_code_btn);
            EditText settingsPassword = rootView.findViewById(R.id.passwordTxt);
            EditText settingsSecurityCode = rootView.findViewById(R.id.securityCodeTxt);

            showPasswordButton.setOnClickListener(v -> inst.switchInputType(settingsPassword, showPasswordButton));
            showCodeButton.setOnClickListener(v -> inst.switchInputType(settingsSecurityCode, showCodeButton));

            TextView supportLink = rootView.findViewById(R.id.supportLink);
            supportLink.setMovementMethod(LinkMovementMethod.getInstance());
            supportLink.setLinkTextColor(Resource.getColor(activity, R.color.backgroundText));

            // The alerts button appears only when both the setting and the farm_alerts resource
            // allow it. Leaving for the alerts screen clears validateOnExit so onStop does not
            // validate.
            if (settings.isFarmEnabled() && Resource.getBoolean(activity, R.bool.farm_alerts)) {
                binding.alertsButton.setVisibility(View.VISIBLE);
                binding.alertsButton.setOnClickListener(view -> {
                    validateOnExit = false;
                    mainActivity.replaceFragment(new FarmAlertSettings());
                });
            }
        });


        turnOffEditLongPress();

        // Scroll once the layout is complete
        LayoutListener listener = new LayoutListener(scrollView);
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(listener);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        validateOnExit = true;
    }

    @Override
    public void onStop() {
        // Silent check: with false, missing credentials show no dialog, and changed credentials
        // that validate are not saved.
        if (validateOnExit) {
            validateLoginCredentials(false);
        }
        super.onStop();
    }

    public void logoClicked(View view) {
        // The count starts at 0, so taps one and two only count, and the third opens
        // HiddenSettings; the count stays at 2, so every later tap also opens it until onResume
        // resets the count.
        if (logoTapCount == 2) {
            validateOnExit = false;
            Intent myIntent = new Intent(getActivity(), HiddenSettings.class);
            startActivity(myIntent);
        } else {
            logoTapCount++;
        }
    }

    public String getVersionString() {
        Activity activity = getActivity();
        String version = AppUtils.Companion.getInstance(activity).getVersion(activity);
        if (version == null) {
            version = "Unknown";
        }
        return "Version: " + version;
    }

    public String getUserNameLabel() {
        return getString(settings.hasExternalUserId() ? R.string.account : R.string.login_info);
    }

    public void viewButtonClicked(TextView textView, ImageView toggleButton) {
        AppUtils.Companion.getInstance(getActivity()).switchInputType(textView, toggleButton);
    }

    public boolean isOrderTitleEnabled() {
        return OrderTitle.isOrderTitleEnabled(getActivity());
    }

    public boolean showUserName() {
        Activity activity = getActivity();
        Settings settings = new Settings(activity);
        return settings.isBlackKnight(activity);
    }

    public String getUserName() {
        // With an external user id, the username field shows the agent email and the password
        // field stays blank.
        return StringUtilities.isNotBlank(settings.getExternalUserId()) ? settings.getAgentEmail() : settings.getUsername();
    }

    public String getPassword() {
        return StringUtilities.isNotBlank(settings.getExternalUserId()) ? "" : settings.getPassword();
    }

    private void validateLoginCredentials() {
        validateLoginCredentials(true);
    }

    /**
     * With missing credentials under the Settings check, only validate=true shows a request
     * dialog. For an external user id, loginSuccess runs and the referral data is updated in the
     * background. Otherwise, unchanged credentials go straight to loginSuccess, while changed ones
     * are checked by LoginHandler, and only a successful check with validate=true saves.
     */
    private void validateLoginCredentials(boolean validate) {
        Activity activity = getActivity();
        String username = binding.usernameTxt.getText().toString();
        String password = binding.passwordTxt.getText().toString();
        if (new Settings(activity).isBlackKnight(activity) && StringUtilities.isAnyBlank(username, password)) {
            if (validate) {
                String message = getResources().getString(R.string.creds_request);
                DialogUtils.Companion.getInstance(activity).hideProgress();
                requestCredentials(message);
            }
        } else {
            DialogUtils dlg = DialogUtils.Companion.getInstance(activity);
            Settings settings = new Settings(activity);
            if (settings.hasExternalUserId()) {
                loginSuccess();
                LoginService svc = new LoginService(activity);
                svc.updateReferral(activity, settings.getSecurityCode(), null, settings.getAgentPhone(),
                        settings.getAgentFirstName(), settings.getAgentLastName(), settings.getAgentCompany(),
                        success -> logger.debug("Updated referral code data"),
                        error -> logger.severe("Error updating referral code", error));
            } else {
                String uname = settings.getUsername();
                String passwd = settings.getPassword();
                // The network is contacted only when either field differs from the stored value;
                // matching values count as success.
                if (!username.equals(uname) || !password.equals(passwd)) {
                    LoginHandler loginHandler = new LoginHandler(getActivity(), result -> {
                        if (result.getError() == PropertyInfoService.ErrorCode.OK) {
                            if (validate) {
                                loginSuccess();
                            }
                        } else {
                            dlg.hideProgress();
                        }
                    }, error -> dlg.reportSystemError(activity));

                    loginHandler.validateCredentials(username, password, settings.getSecurityCode());
                } else {
                    loginSuccess();
                }
            }
        }
    }

    private void loginSuccess() {
        // Each field's testValidity is called before && allValid, so every field is tested and
        // shows its own error even after an earlier one fails.
        boolean allValid = ((FormEditText)rootView.findViewById(R.id.firstName)).testValidity();
        allValid = ((FormEditText)rootView.findViewById(R.id.lastName)).testValidity() && allValid;
        allValid = ((FormEditText)rootView.findViewById(R.id.agentNumTxt)).testValidity() && allValid;
        allValid = ((FormEditText)rootView.findViewById(R.id.agentCompanyTxt)).testValidity() && allValid;
        allValid = ((FormEditText)rootView.findViewById(R.id.agentNumTxt)).testValidity() && allValid;
        if (allValid) {
            saveCredentials();
        } else {
            DialogUtils.Companion.getInstance(getActivity()).hideProgress();
        }
    }

    /**
     * The dialog only informs: it cannot be dismissed by back or an outside tap, and OK just
     * closes it.
     */
    private void requestCredentials(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(android.R.string.ok, (dialog, id) -> {});
        AlertDialog alert = builder.create();
        DialogUtils.Companion.setButtonTextColor(alert);
        alert.show();
    }

    public void displayExternalLicenses() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        WebView webView = (WebView) layoutInflater.inflate(R.layout.dialog_licenses, null);
        // The licence text comes from a packaged asset, so it loads without a network.
        webView.loadUrl("file:///android_asset/third_party_licenses.html");

        new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(getString(R.string.licenses))
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void saveClicked() {
        // Validation runs explicitly below, so the exit check is turned off. When offline, nothing
        // is saved and the flag stays false until the next onStart.
        validateOnExit = false;
        getMainActivity(activity -> {
            DialogUtils dlg = DialogUtils.Companion.getInstance(activity);
            if (AppUtils.Companion.getInstance(activity).isOnline(activity)) {
                activity.showProgress();
                activity.track("settings", "button_press", "save", null);
                doneEnteringData();
                validateLoginCredentials();
            } else {
                dlg.showDialog(R.string.error_network, activity);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.track("settings", "screen_view");
        DialogUtils dlg = DialogUtils.Companion.getInstance(mainActivity);
        dlg.setAppropriateFocus(R.id.titleRepPhoneNumTxt, mainActivity);
        // Resetting here means the three logo taps must happen within a single visit.
        logoTapCount = 0;
    }

    private void saveCredentials() {
        Activity activity = getActivity();
        boolean hasChanges = false;
        Settings settings = new Settings(activity);
        // Each setter returns whether its value changed. Calling it before || hasChanges makes
        // every setter run; if only the phone differs, hasChanges ends true and the toast is shown
        // once.
        hasChanges = settings.setUsername(binding.usernameTxt.getText().toString()) || hasChanges;
        hasChanges = settings.setPassword(binding.passwordTxt.getText().toString()) || hasChanges;
        hasChanges = settings.setAgentFirstName(binding.firstName.getText().toString()) || hasChanges;
        hasChanges = settings.setAgentLastName(binding.lastName.getText().toString()) || hasChanges;
        hasChanges = settings.setAgentPhone(binding.agentNumTxt.getText().toString()) || hasChanges;
        hasChanges = settings.setAgentEmail(binding.agentEmailTxt.getText().toString()) || hasChanges;
        hasChanges = settings.setAgentCompanyName(binding.agentCompanyTxt.getText().toString()) || hasChanges;

        if (hasChanges) {
            Toast.makeText(activity, R.string.settings_success, Toast.LENGTH_SHORT).show();
        }

        // Cached device data is cleared so later reads reflect the saved settings.
        DeviceData.Companion.reset();

        DialogUtils dlg = DialogUtils.Companion.getInstance(activity);
        dlg.hideProgress();
    }

    public void versionClicked() {
        versionTapCount++;
        // The fifth tap resets the counter and asks for confirmation before clearing anything.
        if (versionTapCount == 5) {
            versionTapCount = 0;
            clearSecurityCode();
        }
    }

    private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private final ScrollView scrollView;

        LayoutListener(ScrollView scrollView) {
            this.scrollView = scrollView;
        }

        /**
         * Posting delays the scroll until after the current layout pass. The listener is removed
         * only after a successful scroll, so a thrown IllegalArgumentException leaves it in place
         * to try again on the next layout.
         */
        @Override
        public void onGlobalLayout() {
            // An IllegalArgumentException while scrolling here is ignored
            scrollView.post(() -> {
                try {
                    scrollView.fullScroll(0);
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(LayoutListener.this);
                } catch (IllegalArgumentException ignore) {
                    // Ignore
                }
            });
        }
    }

    private void clearSecurityCode() {
        getMainActivity(activity -> {
            DialogUtils dlg = DialogUtils.Companion.getInstance(activity);
            DialogInterface.OnClickListener yesAction = (dialogInterface, i) -> {
                // Confirming wipes all local storage and device data; the toast tells the user a
                // restart is needed to finish the reset.
                new LocalStorage(activity).clear();
                DeviceData.Companion.reset();
                validateOnExit = false;
                Toast.makeText(activity, "Stop and restart app to complete security code reset",
                        Toast.LENGTH_LONG).show();
            };
            DialogInterface.OnClickListener noAction = (dialogInterface, i) -> {
            };
            dlg.showDialog("Clear security code and reset app?", "Confirm", yesAction, noAction, activity);
        });
    }

    public void viewEula() {
        validateOnExit = false;
        Bundle bundle = new Bundle();
        bundle.putBoolean("buttons", false);
        File eulaFile = Resource.getEulaFile();
        // The agreement path is passed only when the file exists; otherwise the activity receives
        // only buttons=false.
        if (eulaFile != null && eulaFile.exists()) {
            bundle.putString("agreement_file", eulaFile.getPath());
        }
        Intent intent = new Intent(getActivity(), LicenceAgreement.class);
        intent.putExtras(bundle);
        // CLEAR_TOP removes any activities above an existing LicenceAgreement instead of stacking
        // a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void showAnalyticsOptOut() {
        validateOnExit = false;
        getMainActivity(activity -> activity.replaceFragment(new AnalyticsOptOut()));
    }
}
