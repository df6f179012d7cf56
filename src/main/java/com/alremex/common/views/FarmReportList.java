/*
 * Shows the user's saved farm reports as a swipeable list, reloading them from the cloud on each
 * resume while online, with an optional alert badge per row and, when a farm subscription is
 * required, a selection checkbox. onResume calls getReports, which fills the shared reports list,
 * gathers alert counts, then hands the rows to the adapter built in onCreateView, so adapter
 * positions match indexes in reports. Tapping a row checks connectivity and subscription status,
 * then fetches the report, saves it locally and opens a report or alert fragment. The CoreFact
 * button first switches the list into selection mode, then on a later press uploads the checked
 * reports; swiping a row asks to delete it.
 */
package com.alremex.common.views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.models.CloudFarmReport;
import com.alremex.common.models.FarmReport;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.AsyncUtils;
import com.alremex.common.utils.CoreFactUserManager;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.billing.InAppProduct;
import com.alremex.common.utils.services.CoreFact;
import com.alremex.common.utils.services.ParseDotComService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.joda.time.LocalDate;
import org.parceler.Parcels;

public class FarmReportList extends BaseFragment {

    /**
     * Status codes handed to callers of getSubscriptionStatus; only SUB_STATUS_SUBSCRIBED lets an
     * action go ahead without a purchase prompt.
     */
    private static final int SUB_STATUS_NOT_SUBSCRIBED = -1;
    private static final int SUB_STATUS_GRACE_PERIOD = 0;
    private static final int SUB_STATUS_SUBSCRIBED = 1;

    /**
     * Word shown in the selection-limit toast; it must agree with the numeric limit of 3 tested in
     * the checkbox listener.
     */
    private static final String REPORT_SELECTION_LIMIT = "three";

    private static final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    /**
     * Null until the first report query answers and reset to null at the start of every fetch;
     * showReport treats null as "not loaded yet". Indexes line up with adapter positions, which
     * startCoreFact and delete rely on.
     */
    private List<CloudFarmReport> reports;

    private RecycleAdapter adapter;

    /**
     * selectionMode shows the checkboxes and turns the CoreFact button into an upload; farmSub
     * picks the layouts and gates report access behind the subscription; alerts enables the badges
     * and the alert summary screen.
     */
    private boolean selectionMode, farmSub, alerts;
    /**
     * Number of rows currently checked, held between 0 and 3 by the checkbox listener and reset to
     * 0 in onResume.
     */
    private int checkedCount;

    /**
     * Grace period end in epoch milliseconds, computed lazily by getGracePeriodEnd and then reused
     * for the life of this fragment.
     */
    private Long gracePeriodEnd;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();

        farmSub = new Settings(activity).isFarmSubscriptionRequired();
        alerts = Resource.getBoolean(activity, R.bool.farm_alerts);

        // Only the subscription layout holds the corefact_button looked up further down.
        rootView = inflater.inflate(farmSub ? R.layout.farm_report_list_corefact : R.layout.farm_report_list, container, false);
        final RecyclerView recycleView = (RecyclerView) rootView.findViewById(R.id.reportListView);

        // adapter is assigned only inside this callback, so every later use of adapter depends on
        // it having run.
        getMainActivity(mainActivity -> {
            final RecyclerViewBuilder builder = new RecyclerViewBuilder(mainActivity, recycleView)
                    .setClickListener(position -> showReport((int) position))
                    .setSwipeListener(FarmReportList.this::confirmDelete);

            if (farmSub) {
                // The order of ids fixes each view's viewType index: 0 badge, 1 title, 2 subtitle,
                // 3 checkbox, matching the item order built in getRow and the dataItems.get(3)
                // read in startCoreFact.
                builder.setViewIds(R.id.badge, android.R.id.text1, android.R.id.text2, R.id.farm_list_selected)
                        .setLayoutResource(R.layout.farm_report_list_item_check)
                        .setItemBinder((v, dataItem, dataType, viewType) -> {
                            // Returning true marks the view as bound here; the title and subtitle
                            // fall through to false.
                            switch (viewType) {
                                case 0:
                                    bindAlertCount((TextView) v, (Integer) dataItem);
                                    return true;
                                case 3:
                                    final CheckBox checkBox = (CheckBox) v;
                                    // The checked state lives in the row's MutableBoolean rather
                                    // than the view, so it survives view recycling and
                                    // startCoreFact can read it back later.
                                    final MutableBoolean isChecked = (MutableBoolean) dataItem;
                                    checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                                    checkBox.setChecked(isChecked.booleanValue());
                                    // A checked box always unchecks; an unchecked one checks only
                                    // while fewer than 3 are checked. With 3 already checked, a
                                    // tap shows the limit toast instead.
                                    checkBox.setOnClickListener(arg -> {
                                        if (isChecked.booleanValue()) {
                                            isChecked.setValue(false);
                                            checkedCount--;
                                        } else if (checkedCount < 3) {
                                            isChecked.setValue(true);
                                            checkedCount++;
                                        } else {
                                            Toast.makeText(mainActivity, mainActivity.getString(R.string.farm_report_select_limit_exceeded, REPORT_SELECTION_LIMIT), Toast.LENGTH_SHORT).show();
                                            // The CheckBox has already toggled itself on click, so
                                            // it is forced back to unchecked to match the
                                            // MutableBoolean.
                                            checkBox.setChecked(false);
                                        }
                                    });
                                    return true;
                            }

                            return false;
                        });

                final Button button = (Button) rootView.findViewById(R.id.corefact_button);
                button.setOnClickListener((arg) -> coreFactButtonClicked(button, mainActivity));
            } else {
                builder.setViewIds(R.id.badge, android.R.id.text1, android.R.id.text2)
                        .setLayoutResource(R.layout.farm_report_list_item)
                        .setItemBinder((v, dataItem, dataType, viewType) -> {
                            if (viewType == 0) {
                                bindAlertCount((TextView) v, (Integer) dataItem);
                                return true;
                            }

                            return false;
                        });
            }

            adapter = builder.build();
        });

        return rootView;
    }

    /**
     * The badge text must sit in a RelativeLayout whose visibility is switched; any other parent
     * throws. With alerts off the container is GONE, with a null or zero count it is INVISIBLE,
     * otherwise it shows the count.
     */
    private void bindAlertCount(TextView textView, Integer alertCount) {
        final ViewParent parent = textView.getParent();

        if (!(parent instanceof RelativeLayout)) {
            throw new IllegalStateException("Unexpected parent of badge text view: " + parent.getClass().getName());
        }

        final View badgeContainer = (View) parent;

        if (!alerts) {
            badgeContainer.setVisibility(View.GONE);
            return;
        }

        logger.debug("Binding alert count, value = " + alertCount);

        if (alertCount == null || alertCount == 0) {
            // No alerts: clear the text and hide the badge but keep its space
            textView.setText("");
            badgeContainer.setVisibility(View.INVISIBLE);
        } else {
            textView.setText(alertCount.toString());
            badgeContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subscribed users (including those under the free report limit) go straight to startCoreFact;
     * anyone else, grace period included, is offered the subscription. A purchase proceeds, a
     * cancel only toasts, and an error offers to re-run this same prompt with the same handler.
     */
    private void coreFactButtonClicked(final Button button, final MainActivity activity) {
        getSubscriptionStatus(activity, subscriptionStatus -> {
            if (subscriptionStatus == SUB_STATUS_SUBSCRIBED) {
                startCoreFact(button, activity);
            } else {
                promptForSubCoreFact(activity, new InAppProduct.PurchaseResult() {
                    @Override
                    public void purchased() {
                        startCoreFact(button, activity);
                    }

                    @Override
                    public void canceled() {
                        Toast.makeText(activity, "Purchased cancelled", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void error(String errorMessage) {
                        handleSubscriptionError(errorMessage, activity, () -> promptForSubCoreFact(activity, this));
                    }
                });
            }
        });
    }

    /**
     * Works in two presses: the first turns on selection mode, a later one uploads the checked
     * reports. Without a stored CoreFact account id it starts the login flow and returns, leaving
     * selection mode as it was.
     */
    final void startCoreFact(final Button button, final MainActivity activity) {
        final Integer corefactAccountId = new Settings(activity).getCorefactAccountId();

        if (corefactAccountId == null || corefactAccountId == 0) {
            // No CoreFact account yet, so log in first
            new CoreFactUserManager().logIn(activity);
            return;
        }

        if (selectionMode) {
            // With nothing checked, a press in selection mode does nothing.
            if (checkedCount > 0) {
                // Some reports are selected, iterate to find the ones...
                activity.showProgress();

                final List<CloudFarmReport> selectedReports = new ArrayList<>();

                // Find the selected reports...
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (((MutableBoolean) adapter.getItem(i).dataItems.get(3)).booleanValue()) {
                        selectedReports.add(reports.get(i));
                    }
                }

                // Upload to CoreFact...
                CoreFact.Companion.getInstance(activity).uploadFarmList(activity, selectedReports, () -> {
                    activity.hideProgress();
                    activity.track("corefact", "cf_upload_farmlistview");
                }, e -> {
                    DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                });
            }
        } else {
            // We aren't in selection mode, so enable it and update the button text...
            selectionMode = true;
            // Rebinding makes every row re-read selectionMode, so the checkboxes appear.
            adapter.notifyDataSetChanged();
            button.setText(R.string.corefact_button_send);
            showTooltip(rootView.findViewById(R.id.anchor), R.string.corefact_tooltip);
        }
    }

    /**
     * Answers synchronously. Users with no more reports than the free limit count as subscribed:
     * with a limit of N, N reports pass straight through while N+1 need the entitlement, or else a
     * grace period that has not yet ended. Reads reports.size(), so reports must be loaded.
     */
    private void getSubscriptionStatus(final MainActivity activity, final GenericCallback<Integer> callback) {
        if (reports.size() > InAppProduct.FarmSubscription.Companion.getFARM_REPORT_FREE_LIMIT()) {
            if (new InAppProduct.FarmSubscription().userHasEntitlement(activity)) {
                // User has subscription, so everything is fine
                logger.info("User has farm subscription");

                callback.done(SUB_STATUS_SUBSCRIBED);
            } else {
                // User hasn't yet subscribed
                final long gracePeriodEnd = getGracePeriodEnd(activity);

                if ((new Date()).getTime() > gracePeriodEnd) {
                    // Grace period is expired

                    logger.info("No farm subscription and grace period expired");

                    callback.done(SUB_STATUS_NOT_SUBSCRIBED);
                } else {
                    // Still in the grace period
                    logger.info("No farm subscription and still in grace period");

                    callback.done(SUB_STATUS_GRACE_PERIOD);
                }
            }
        } else {
            logger.info("Farm count is not over the limit, no need for a subscription");

            callback.done(SUB_STATUS_SUBSCRIBED);
        }
    }

    /**
     * End = stored install date + the configured count of the configured unit; the unit string
     * must be a TimeUnit constant name or valueOf throws. For example a count of 14 with "DAYS"
     * adds 1,209,600,000 ms.
     */
    private long getGracePeriodEnd(MainActivity activity) {
        if (gracePeriodEnd == null) {
            int value = activity.getResources().getInteger(R.integer.farm_subscription_grace_period);
            String unitName = activity.getString(R.string.farm_subscription_grace_period_units);
            TimeUnit gracePeriodUnit = TimeUnit.valueOf(unitName);
            Date installDate = new Settings(activity).getSubscriptionInstallDate();

            gracePeriodEnd = installDate.getTime() + gracePeriodUnit.toMillis(value);
        }

        return gracePeriodEnd;
    }

    /**
     * Swipe handler. Confirming removes the row from the adapter and then the report from the list
     * and storage; cancelling redraws the swiped row in place. The dialog can't be dismissed
     * otherwise, so one of the two paths always runs.
     */
    private void confirmDelete(RecyclerView.ViewHolder arg) {
        final FragmentActivity activity = getActivity();
        // Position is captured when the dialog opens and used unchanged by both buttons.
        final int index = arg.getAdapterPosition();
        final RecycleAdapter.ViewHolder viewHolder = (RecycleAdapter.ViewHolder) arg;
        final CharSequence reportName = viewHolder.getText(android.R.id.text1);

        if (reportName == null) {
            // Something went horribly wrong
            logger.severe("Farm report has no name");

            DialogUtils.Companion.getInstance(activity).reportSystemError(activity);

            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.farm_delete_confirm, reportName))
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    adapter.delete(index);
                    delete(index);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> adapter.notifyItemChanged(index));

        final AlertDialog dialog = builder.create();

        DialogUtils.Companion.setButtonTextColor(dialog);

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Entry point for a row tap. Offline, the network dialog appears without leaving the list.
     * With subscriptions on, users in the grace period are prompted but can still open the report
     * by cancelling; users past it must purchase.
     */
    private void showReport(final int position) {
        getMainActivity(activity -> {
            if (!AppUtils.Companion.getInstance(activity).isOnline(activity)) {
                onNetworkError(false, activity);
                return;
            }

            if (farmSub) {
                logger.info("Farm subscription enabled, checking subscription status");

                getSubscriptionStatus(activity, subscriptionStatus -> {
                    if (subscriptionStatus != SUB_STATUS_SUBSCRIBED) {
                        promptForSubscription(activity, new InAppProduct.PurchaseResult() {
                            @Override
                            public void purchased() {
                                FarmReportList.this.showReport(position, activity);
                            }

                            @Override
                            public void canceled() {
                                if (subscriptionStatus == SUB_STATUS_GRACE_PERIOD) {
                                    FarmReportList.this.showReport(position, activity);
                                } else {
                                    Toast.makeText(activity, "Purchase canceled", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void error(String errorMessage) {
                                handleSubscriptionError(errorMessage, activity, () -> promptForSubscription(activity, this));
                            }
                        });
                    } else {
                        FarmReportList.this.showReport(position, activity);
                    }
                });
            } else {
                logger.info("Farm subscription not enabled, opening farm report");
                showReport(position, activity);
            }
        });
    }

    /**
     * The yes button of the error dialog re-runs promptFunction, so a failed purchase can be
     * retried as often as the user chooses.
     */
    final void handleSubscriptionError(String errorMessage, MainActivity activity, Runnable promptFunction) {
        logger.severe("Error purchasing subscription: " + errorMessage);
        DialogUtils.Companion.getInstance(activity).showDialog(R.string.error_purchase, R.string.error, (dialog, which) -> promptFunction.run(), null, android.R.string.yes, android.R.string.no, activity);
    }

    /**
     * If the list isn't loaded it fetches it and calls itself again; otherwise it fetches the full
     * report in the background and opens the alert list when alerts are on and the report asks for
     * its alert summary, or the report screen in all other cases.
     */
    final void showReport(final int position, final MainActivity activity) {
        activity.showProgress(R.string.loading_report);

        if (reports == null) {
            getReports(activity, e -> {
                if (e == null) {
                    showReport(position, activity);
                } else {
                    logger.severe("Error fetching farm data", e);
                    DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                }
            });
        } else {
            // We have the report list, get the report
            final CloudFarmReport cloudFarmReport = reports.get(position);

            cloudFarmReport.fetchInBackground(new GetCallback<CloudFarmReport>() {
                @Override
                public void done(CloudFarmReport object, ParseException e) {
                    if (e == null) {
                        // Store in local DB and get ID
                        if (alerts && object.showFarmAlertSummary()) {
                            startFragment(activity, cloudFarmReport, new FarmAlertList());
                        } else {
                            startReportFragment(activity, cloudFarmReport);
                        }
                    } else {
                        logger.severe("Error fetching farm data", e);

                        DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                    }
                }
            });
        }
    }

    private void startReportFragment(MainActivity activity, CloudFarmReport cloudFarmReport) {
        startFragment(activity, cloudFarmReport, new FarmReportFragment());
    }

    /**
     * Converts the cloud report to a local FarmReport and saves it; only after the save succeeds
     * does it pass the local id as "reportId" and the parcel-wrapped cloud report as "cloudReport"
     * to the new fragment.
     */
    private void startFragment(final MainActivity activity, final CloudFarmReport report, final Fragment fragment) {
        FarmReport.getFarmReport(report, activity, farmReport -> farmReport.save(() -> {
            // Now start the fragment
            final Bundle arguments = new Bundle();

            arguments.putLong("reportId", farmReport.getId());
            arguments.putParcelable("cloudReport", Parcels.wrap(report));

            fragment.setArguments(arguments);
            activity.replaceFragment(fragment);
        }, e -> {
            logger.severe("Error saving farm report locally", e);
            DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
        }));
    }

    /**
     * Re-reads the status to choose the prompt text; the grace version adds the end date,
     * formatted MM/dd/yyyy through a Joda LocalDate, between the free limit and the price.
     */
    final void promptForSubscription(final MainActivity activity, final InAppProduct.PurchaseResult result) {
        getSubscriptionStatus(activity, subscriptionStatus -> {
            final String farmListPrompt;

            if (subscriptionStatus == SUB_STATUS_GRACE_PERIOD) {
                final Date gracePeriodEnd = new Date(getGracePeriodEnd(activity));
                final LocalDate localDate = new LocalDate(gracePeriodEnd);
                final String gracePeriodEndDate = localDate.toString("MM/dd/yyyy");

                farmListPrompt = getString(R.string.farm_sub_farm_list_prompt_grace,
                        InAppProduct.FarmSubscription.Companion.getFARM_REPORT_FREE_LIMIT(),
                        gracePeriodEndDate, InAppProduct.FarmSubscription.Companion.getFARM_SUB_PRICE());
            } else {
                farmListPrompt = getString(R.string.farm_sub_farm_list_prompt,
                        InAppProduct.FarmSubscription.Companion.getFARM_REPORT_FREE_LIMIT(),
                        InAppProduct.FarmSubscription.Companion.getFARM_SUB_PRICE());
            }

            // Prompt our way out of this mess
            new InAppProduct.FarmSubscription(farmListPrompt).promptForPurchase(activity, result);
        });
    }

    /**
     * The CoreFact prompt names only the subscription price, with no free limit or grace date.
     */
    final void promptForSubCoreFact(final MainActivity activity, InAppProduct.PurchaseResult result) {
        final String subCoreFactPrompt = getString(R.string.farm_sub_corefact_prompt,
                InAppProduct.FarmSubscription.Companion.getFARM_SUB_PRICE());

        new InAppProduct.FarmSubscription(subCoreFactPrompt).promptForPurchase(activity, result);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are rebuilt with unchecked boxes by getReports, so the count starts again from
        // zero.
        checkedCount = 0;

        getMainActivity(activity -> {
            final AppUtils appUtils = AppUtils.Companion.getInstance(activity);

            // Offline, the error dialog's OK backs out of this screen.
            if (appUtils.isOnline(activity)) {
                activity.showProgress();

                activity.track("neighborhood_farm", "view_report_list");
                getReports(activity, e -> {
                    // Nothing to do here...
                });
            } else {
                onNetworkError(true, activity);
            }
        });
    }

    private void getReports(final MainActivity activity, final GenericCallback<Throwable> callback) {
        getReports(activity, true, callback);
    }

    /**
     * Clears reports, starts the cloud query, then waits up to 10 on listLatch. If the query
     * hasn't answered by then, it retries once with retryOnTimeout false; because each answer
     * returns early when reports is already set, only the first answer to arrive builds the rows.
     */
    private void getReports(final MainActivity activity, boolean retryOnTimeout, final GenericCallback<Throwable> callback) {
        final DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);

        logger.info("Getting report list");

        reports = null; // Set to null in case we have to try again

        final CountDownLatch listLatch = new CountDownLatch(1);

        CloudFarmReport.getReports(activity, reportList -> {
            // Ignore repeated calls once the list is set
            if (reports != null) {
                return;
            }

            listLatch.countDown(); // We got a value, so cancel the timeout

            // One count per report; each addRow call counts down once, so the await below fires
            // only when every row is in place.
            final CountDownLatch rowsLatch = new CountDownLatch(reportList.size());
            final int reportCount = reportList.size();

            logger.info("Got " + reportCount + " reports");

            reports = reportList;

            // An empty list shows the no-reports dialog and returns before any rows are built, so
            // the adapter keeps its previous data and callback is not called.
            if (reportCount == 0) {
                dialogUtils.showDialog(R.string.no_reports, activity);
                return;
            }

            // The grace-period prompt appears at most once, because the notified flag is set as
            // soon as the prompt opens, whatever the user picks.
            if (reportCount > InAppProduct.FarmSubscription.Companion.getFARM_REPORT_FREE_LIMIT() && farmSub) {
                getSubscriptionStatus(activity, subscriptionStatus -> {
                    if (subscriptionStatus == SUB_STATUS_GRACE_PERIOD) {
                        logger.info("User is in farm subscription grace period");

                        final Settings settings = new Settings(activity);

                        if (!settings.isFarmGraceNotified()) {
                            promptForSubscription(activity, new InAppProduct.PurchaseResult() {
                                @Override
                                public void purchased() {
                                    // Nothing to do
                                }

                                @Override
                                public void canceled() {
                                    Toast.makeText(activity, "Purchase canceled", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void error(String errorMessage) {
                                    handleSubscriptionError(errorMessage, activity, () -> promptForSubscription(activity, this));
                                }
                            });

                            settings.setFarmGraceNotified(true);
                        }
                    }
                });
            }

            // Alert counts can arrive in any order, so a null placeholder is inserted first to fix
            // each report's position; LinkedHashMap keeps a key's original place when addRow later
            // replaces its value.
            final Map<CloudFarmReport, RecycleAdapter.Datum> rows = new LinkedHashMap<>();

            for (final CloudFarmReport report : reports) {
                if (alerts) {
                    rows.put(report, null);
                    report.getAlertPropertyCount(activity, alertCount -> {
                        logger.debug("Alert count for farm " + report.getObjectId() + ": " + alertCount);
                        addRow(report, alertCount, rows, rowsLatch);
                    }, e -> {
                        logger.severe("Error getting farm alerts", e);
                        addRow(report, null, rows, rowsLatch);
                    });
                } else {
                    addRow(report, null, rows, rowsLatch);
                }
            }

            // Once every row is ready, the rows go to the adapter, progress is hidden and success
            // is passed to callback as null.
            AsyncUtils.await(rowsLatch, () -> {
                adapter.setData(new ArrayList<>(rows.values()));
                activity.hideProgress();
                callback.done(null);
            });
        }, e -> {
            logger.severe("Error getting farm report list", e);

            // A network failure shows the dialog that backs out on OK; anything else shows the
            // system error dialog. The exception is passed to callback in both cases.
            if (ParseDotComService.Companion.isNetworkError(e)) {
                onNetworkError(true, activity);
            } else {
                dialogUtils.reportSystemError(activity);
            }

            callback.done(e);
        });

        // Retry once if the query doesn't answer in time
        AsyncUtils.await(listLatch, 10L, completed -> {
            // completed is true when the list arrived in time. After a timeout only the first call
            // retries; the retry itself gives up without any message.
            if (completed) {
                return;
            }

            if (retryOnTimeout) {
                logger.info("Farm report query timed out, trying again");
                getReports(activity, false, callback);
            }
        });
    }

    /**
     * Subtitle example: a report with 12 properties and a turnover of 3 reads "<date> - 12
     * properties (3 turnover)". The latch is counted down even when alertCount is null after a
     * failed lookup.
     */
    private void addRow(CloudFarmReport report, Integer alertCount, Map<CloudFarmReport, RecycleAdapter.Datum> rows, CountDownLatch latch) {
        rows.put(report, getRow(
                report.getName(),
                dateFormat.format(report.getReportDate()) + " - " + report.getPropertyCount() +
                        " properties (" + report.getTurnover() + " turnover)",
                alertCount
        ));

        latch.countDown();
    }

    /**
     * The fourth item, an unchecked MutableBoolean, exists only in subscription mode, matching the
     * checkbox layout bound as viewType 3.
     */
    private RecycleAdapter.Datum getRow(String text1, String text2, Integer alertCount) {
        return farmSub ?
                new RecycleAdapter.Datum(alertCount, text1, text2, new MutableBoolean(false)) :
                new RecycleAdapter.Datum(alertCount, text1, text2);
    }

    /**
     * popOnOk is true when the list itself couldn't load, so OK backs out of the screen; false
     * when only opening a report failed, leaving the list in place.
     */
    private void onNetworkError(final boolean popOnOk, final MainActivity activity) {
        final DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
        final int errorTitleId = popOnOk ? R.string.error_report_list : R.string.error_network_title;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(errorTitleId)
                .setMessage(R.string.error_network)
                .setPositiveButton(android.R.string.ok, (arg0, arg1) -> {
                    if (popOnOk) {
                        activity.onBackPressed();
                    }
                });

        dialogUtils.showDialog(activity, builder);
    }

    /**
     * Removes at the same index the adapter just deleted, keeping both lists aligned, then deletes
     * the cloud report and the local CSV file named by the report.
     */
    private void delete(int index) {
        final CloudFarmReport report = reports.remove(index);
        final FragmentActivity activity = getActivity();

        final String filename = report.getCsvFilename();

        // Delete the report
        report.deleteReport();

        // Delete file on local
        activity.deleteFile(filename);
    }
}
