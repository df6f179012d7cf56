/*
 * Lets the current user change their farm alert settings: email notifications, push notifications
 * and, where the app enables it, automatic subscription to farm alerts. `onCreateView` fetches the
 * user and sets each switch from the stored values. The Done button is handled through
 * `MainActivity`, which holds this fragment as a click listener from `onStart` to `onStop`. On
 * Done the changed values are copied to the user and, if automatic subscription changed, all
 * alerts are subscribed or unsubscribed. The user is then saved. The subscription and the save
 * share one `CountDownLatch` and one error flag before the screen either reports an error or goes
 * back.
 */
package com.alremex.common.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.models.CloudFarmReport;
import com.alremex.common.models.User;
import com.alremex.common.utils.AsyncUtils;
import com.alremex.common.utils.DialogUtils;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.mutable.MutableBoolean;

public class FarmAlertSettings extends BaseFragment implements View.OnClickListener {

    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.alert_settings, container, false);
        this.user = (User) ParseUser.getCurrentUser();
        // The switches are set inside the fetch callback, so they show the stored values and not
        // the layout defaults.
        this.user.fetchIfNeededInBackground((GetCallback<ParseObject>) (object, e) -> {
            Switch emailSwitch = (Switch) rootView.findViewById(R.id.email_notifications_enabled);
            emailSwitch.setChecked(user.getFarmAlertEmailNotifications());

            Switch pushSwitch = (Switch) rootView.findViewById(R.id.push_notifications_enabled);
            pushSwitch.setChecked(user.getFarmAlertPushNotifications());

            Switch alertsSwitch = (Switch) rootView.findViewById(R.id.alerts_enabled);
            // Set even when hidden, so done finds no change in it.
            alertsSwitch.setChecked(user.getAutoSubscribeFarmAlerts());
            // With the app option on, the automatic-subscription switch controls the other two:
            // turning it off disables and clears both, and turning it on enables them again.
            if (Resource.getBoolean(FarmAlertSettings.this.getActivity(), R.bool.auto_subscribe_farm_alerts)) {
                alertsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    emailSwitch.setEnabled(isChecked);
                    pushSwitch.setEnabled(isChecked);
                    if (!isChecked) {
                        emailSwitch.setChecked(false);
                        pushSwitch.setChecked(false);
                    }
                });
            }
            else {
                // hide the alerts toggle
                alertsSwitch.setVisibility(View.GONE);
                rootView.findViewById(R.id.alerts_enabled_label).setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        // Registration lets the activity forward the Done button click here; it is undone in
        // `onStop` so a stopped fragment gets no clicks.
        getMainActivity(mainActivity -> mainActivity.registerClickListener(this));
        super.onStart();
    }

    @Override
    public void onStop() {
        getMainActivity(mainActivity -> mainActivity.unregisterClickListener(this));
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Only the Done button is handled; any other forwarded click is ignored.
        if (view.getId() == R.id.doneButton) {
                getMainActivity(mainActivity -> {
                    int changeCount = 0;
                    MutableBoolean errorOccurred = new MutableBoolean(false);
                    // The latch needs two counts: one from the subscription step, which counts
                    // down at once when that setting is unchanged, and one from the user save. For
                    // example, if only push changed, the else branch counts it down to 1 and the
                    // save callback counts it down to 0.
                    CountDownLatch countdownToZero = new CountDownLatch(2);

                    boolean emailsEnabled = ((Switch) rootView.findViewById(R.id.email_notifications_enabled)).isChecked();
                    // Only values that differ from the user are set and counted, so `changeCount`
                    // decides whether a save happens at all.
                    if (emailsEnabled != user.getFarmAlertEmailNotifications()) {
                        this.user.setFarmAlertEmailNotifications(emailsEnabled);
                        changeCount++;
                    }
                    boolean pushEnabled = ((Switch) rootView.findViewById(R.id.push_notifications_enabled)).isChecked();
                    if (pushEnabled != user.getFarmAlertPushNotifications()) {
                        this.user.setFarmAlertPushNotifications(pushEnabled);
                        changeCount++;
                    }

                    boolean alertsEnabled = ((Switch) rootView.findViewById(R.id.alerts_enabled)).isChecked();
                    if (alertsEnabled != user.getAutoSubscribeFarmAlerts()) {
                        this.user.setAutoSubscribeFarmAlerts(alertsEnabled);
                        changeCount++;

                        // Success and failure each count down once, so the latch reaches zero
                        // whichever way the subscription ends; a failure also sets the shared
                        // error flag.
                        CloudFarmReport.subscribeAllAlerts(mainActivity, alertsEnabled, countdownToZero::countDown, cloudFarmEx -> {
                            if (!errorOccurred.booleanValue()) {
                                errorOccurred.setValue(true);
                            }
                            countdownToZero.countDown();
                        });
                    }
                    else {
                        countdownToZero.countDown();
                    }

                    if (changeCount > 0) {
                        DialogUtils dialogUtils = DialogUtils.Companion.getInstance(mainActivity);
                        dialogUtils.showProgress("Saving...", mainActivity, true);

                        // save the settings and go back
                        this.user.saveInBackground((ParseException exception) -> {
                            if (exception != null) {
                                logger.severe("Error saving user", exception);
                                if (!errorOccurred.booleanValue()) {
                                    errorOccurred.setValue(true);
                                }
                            }
                            countdownToZero.countDown();
                        });

                        // The block hides the saving progress, then shows an error if either step
                        // failed, or goes back if both succeeded.
                        AsyncUtils.await(countdownToZero, () -> {
                            dialogUtils.hideProgress();
                            if (errorOccurred.booleanValue()) {
                                dialogUtils.showDialog("Error - unable to save settings", mainActivity);
                            }
                            else {
                                mainActivity.onBackPressed();
                            }
                        });
                    }
                    else {
                        // Nothing changed, so the screen goes back with no save and no
                        // subscription call.
                        mainActivity.onBackPressed();
                    }
                });
        }
    }
}
