/*
 * Shows one saved farm report and runs its actions: sharing mailing-label PDFs, report PDFs and
 * CSVs, exporting alerts to CSV, renaming, switching alerts on or off, uploading via CoreFact, and
 * opening the walking-farm list or map. onCreateView loads the local report by the "reportId"
 * argument, hides optional controls according to Settings and marks the cloud copy as viewed.
 * onResume reloads the report, obtains a FarmReportHelper asynchronously, and inside that callback
 * binds the layout and the alert controls from the "cloudReport" parcel in the arguments. The
 * helper field is shared state that the share, export and upload actions read, so they rely on
 * onResume or sharePdf having set it first.
 */
package com.alremex.common.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.databinding.FarmReportViewBinding;
import com.alremex.common.models.CloudFarmReport;
import com.alremex.common.models.FarmAlert;
import com.alremex.common.models.FarmReport;
import com.alremex.common.utils.CoreFactUserManager;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.FarmReportHelper;
import com.alremex.common.utils.FileHelper;
import com.alremex.common.utils.RepConstants;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.services.CoreFact;
import com.alremex.common.utils.services.ParseDotComService;
import com.alremex.common.utils.services.PropertyInfoService;

import java.io.IOException;

import org.parceler.Parcels;

/**
 * Needs arguments holding a long "reportId" and a parcelled "cloudReport"; the data-bound layout
 * reads the getters below and calls the public action methods.
 */
public class FarmReportFragment extends BaseFragment {
    /**
     * Limit for the stored counter of shown direction toasts: counts 0, 1 and 2 each show the
     * toast and bump the counter, and from 3 on it is no longer shown.
     */
    private static final int DIRECTIONS_MSG_COUNT = 3;
    private FarmReportViewBinding binding;
    /**
     * Local report, re-read by id in the onCreateView and onResume callbacks; renaming writes
     * through this instance and then saves it.
     */
    private FarmReport report;
    /**
     * Null until a FarmReportHelper.getInstance callback in onResume or sharePdf stores it;
     * shareLabels, shareCsv, exportAlerts and corefactClicked use it without creating it.
     */
    private FarmReportHelper helper;
    /**
     * Stays null until onResume receives the cloud last-updated date; the layout reads it through
     * getTurnoverDateMessage.
     */
    private String turnoverDateMsg;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.binding = DataBindingUtil.inflate(layoutInflater, R.layout.farm_report_view, viewGroup, false);
        this.rootView = binding.getRoot();
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

        getMainActivity(context -> {
            this.report = FarmReport.get(getArguments().getLong("reportId"));
            Settings settings = new Settings(context);

            // The walking-farm bar, and below it the CoreFact button with its divider, are only
            // ever hidden here, never made visible again.
            if (!settings.isWalkingFarmEnabled()) {
                binding.walkingFarmBar.setVisibility(View.GONE);
            }

            if (!settings.isFarmSubscriptionRequired()) {
                binding.corefactButton.setVisibility(View.GONE);
                binding.corefactLine.setVisibility(View.GONE);
            }

            // Display instructions for using walking farm
            if (settings.getFarmDirectionsMsgCount() < DIRECTIONS_MSG_COUNT) {
                Toast.makeText(context, R.string.directions_toast, Toast.LENGTH_SHORT).show();
                settings.incrementFarmDirectionsMsgCount();
            }

            // Only reports with a non-blank cloud id are fetched; a fetch failure is logged and
            // nothing is shown to the user.
            if (StringUtilities.isNotBlank(report.getCloudId())) {
                // Mark report last viewed.
                CloudFarmReport.getById(context, report.getCloudId(), cloudReport -> {
                    cloudReport.setLastViewedDate();

                    // The save result only matters for logging; a failed save leaves the screen
                    // unchanged.
                    ParseDotComService.Companion.saveWithRetry(cloudReport, context, e -> {
                        if (e != null) {
                            logger.severe("Unable to save last viewed date for farm report " + cloudReport.getObjectId());
                        }
                    });
                }, ex -> {
                    logger.severe("Error fetching farm report", ex);
                });
            }

            // Tints all five fast-facts icons with the same color resource in a single call.
            Resource.tintImage(context, R.color.fast_facts_icon_color, binding.medianPriceIcon,
                    binding.medianBedsIcon, binding.medianBathsIcon, binding.medianSqftIcon,
                    binding.occupiedIcon);
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity(context -> {
            context.track("neighborhood_farm", "view_report");

            Settings settings = new Settings(context);
            // The flag is read and then cleared at once, before any async work, so a single
            // request shares labels at most once even if onResume runs again.
            boolean exportLabels = settings.shareFarmLabels();
            settings.setShareFarmLabels(false); // Immediately reset this value

            logger.info("FarmReport onResume, exportLabels = " + exportLabels);
            Bundle extras = getArguments();
            this.report = FarmReport.get(extras.getLong("reportId"));

            // Everything below runs in the helper callback; if the helper can't be built, a system
            // error dialog is shown and none of the bindings or alert controls are set.
            FarmReportHelper.Companion.getInstance(report, context, helper -> {
                this.helper = helper;

                // Share the mailing labels if requested
                if (exportLabels) {
                    shareLabels();
                }

                CloudFarmReport cloudReport = (CloudFarmReport) Parcels.unwrap(extras.getParcelable("cloudReport"));
                // Binding waits for this date. For example, a date formatted as "01/02/2024" is
                // passed as the format argument of turnover_as_of, and only then are farm and
                // fragment set on the binding.
                cloudReport.getLastUpdatedDate(context, date -> {
                    this.report.setUpdatedDate(date);

                    String formattedDate = RepConstants.DATE_FORMAT.format(date);
                    this.turnoverDateMsg = String.format(context.getString(R.string.turnover_as_of), formattedDate);
                    binding.setFarm(this.report);
                    binding.setFragment(this);
                }, e -> {
                    logger.severe("Error getting farm report date", e);
                    DialogUtils.Companion.getInstance(context).reportSystemError(context);
                });

                // Hide the export alerts button if no alerts.
                cloudReport.getAlertCount(context, count -> {
                    if (count == 0) {
                        binding.exportAlertsBtn.setVisibility(View.GONE);
                        binding.exportAlertsLine.setVisibility(View.GONE);
                    }
                }, e -> {
                    logger.severe("Error getting farm alert count", e);
                    DialogUtils.Companion.getInstance(context).reportSystemError(context);
                });

                // The alert controls appear only when the farm_alerts resource flag is true, and
                // their starting state comes from the parcelled cloud report.
                if (Resource.getBoolean(context, R.bool.farm_alerts)) {
                    // Enable alert controls
                    binding.toggleAlerts.setVisibility(View.VISIBLE);
                    binding.toggleAlertsLine.setVisibility(View.VISIBLE);
                    toggleAlertControls(cloudReport.hasFarmAlerts());
                }

                // Mark report last viewed.
                cloudReport.setLastViewedDate();

                // This is the same last-viewed update as in onCreateView, applied here to the
                // parcelled cloud report instead of a fetched one.
                ParseDotComService.Companion.saveWithRetry(cloudReport, context, e -> {
                    if (e != null) {
                        logger.severe("Unable to save last viewed date for farm report " + cloudReport.getObjectId());
                    }
                });
                // Runs as soon as the requests above are started; it does not wait for the date,
                // count or save callbacks.
                context.hideProgress();
            }, e -> {
                logger.severe("Error in farm report", e);
                DialogUtils.Companion.getInstance(context).reportSystemError(context);
            });
        });
    }

    /**
     * Sets the button label and tints the status icon: green with alerts_on when true, red with
     * alerts_off when false.
     */
    private void toggleAlertControls(boolean isAlertsOn) {
        int text = isAlertsOn ? R.string.alerts_on : R.string.alerts_off;
        binding.toggleAlertsBtn.setText(text);
        int color = getResources().getColor(isAlertsOn ? android.R.color.holo_green_light : android.R.color.holo_red_light);
        binding.alertStatus.setColorFilter(color);
    }

    public String getTurnoverDateMessage() {
        return this.turnoverDateMsg;
    }

    /**
     * Quotes a CSV field only when it holds a comma, quote, CR or LF, doubling any inner quotes;
     * null becomes an empty field. Example: Smith, "Bob" becomes "Smith, ""Bob""", while Smith
     * stays as it is.
     */
    private static String csvField(Object value) {
        String text = value == null ? "" : String.valueOf(value);
        if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }

    /**
     * Joins the report's area sales text and turnover text with " - "; it needs the report to be
     * loaded already.
     */
    public String getTurnoverMessage() {
        FragmentActivity context = getActivity();
        String sales = this.report.getAreaSalesCount(context);
        String turnover = this.report.getTurnover(context);
        return sales + " - " + turnover;
    }

    /**
     * The rename is saved locally and the binding is refreshed first, then the cloud copy is
     * updated with saveEventually. Without a cloud id, the local rename is kept but an error
     * dialog is still shown.
     */
    public void editReportName() {
        FragmentActivity context = getActivity();
        FarmReportHelper.Companion.editReportName(context.getString(R.string.edit_report_name_title), true, this.report.getName(), null,
                context, name -> {
                    this.report.setName(name);
                    this.report.save();
                    binding.notifyChange();

                    if (this.report.getCloudId() != null) {
                        CloudFarmReport.getById(context, report.getCloudId(), cloudReport -> {
                            cloudReport.setName(name);
                            cloudReport.saveEventually();
                        }, e -> {
                            logger.severe("Error editing report name", e);
                            DialogUtils.Companion.getInstance(context).showDialog("An error occurred - unable to save report", context);
                        });
                    } else {
                        logger.severe("No cloud report id available");
                        DialogUtils.Companion.getInstance(context).showDialog("An error occurred - unable to save report", context);
                    }

                    // These re-tints run whichever cloud branch was taken.
                    tintTextDrawable(R.id.walking_farm_map, R.color.menu_icon_color, rootView);
                    tintTextDrawable(R.id.walking_farm_list, R.color.menu_icon_color, rootView);
                }, e -> {
                    logger.severe("Error editing report name", e);
                    DialogUtils.Companion.getInstance(context).showDialog("An error occurred - unable to save report", context);
                });
    }

    /**
     * The result is checked in this order: null, then an exception, then an error code other than
     * OK. Only when all three pass is the PDF saved under the report's PDF filename and shared
     * through the helper.
     */
    public void shareLabels() {
        getMainActivity(context -> {
            context.showProgress(R.string.generating_labels);
            PropertyInfoService.Companion.getInstance(context, service -> {
                service.getFarmLabelPdf(this.report, context, result -> {
                    // Progress is hidden as soon as any result arrives, before it is checked.
                    context.hideProgress();

                    if (result == null) {
                        logger.severe("No result from PDF query");
                        DialogUtils.Companion.getInstance(context).showDialog("Unable to retrieve mailing labels", context);
                    } else if (result.getException() != null) {
                        logger.severe("Error in PDF query", result.getException());
                        DialogUtils.Companion.getInstance(context).showDialog("Unable to retrieve mailing labels", context);
                    } else if (result.getError() != PropertyInfoService.ErrorCode.OK) {
                        logger.severe("Error in PDF query: " + result.getErrorMessage());
                        DialogUtils.Companion.getInstance(context).showDialog("Unable to retrieve mailing labels", context);
                    } else {
                        try {
                            String filename = this.report.getPdfFilename();
                            FileHelper fileHelper = new FileHelper();
                            fileHelper.saveFile(filename, result.getBody().pdfData, true, context);
                            helper.shareFile(filename, R.string.farm_report_email_subject);
                        } catch (IOException e) {
                            logger.severe("Error sharing PDF: " + result.getErrorMessage());
                            DialogUtils.Companion.getInstance(context).showDialog("Unable to send mailing labels", context);
                        }
                    }
                }, e -> {
                    logger.severe("Error in PDF query", e);
                    DialogUtils.Companion.getInstance(context).showDialog("Unable to retrieve mailing labels", context);
                });
            });
        });
    }

    public void showWalkingFarmList() {
        startFragment(new WalkingFarmList());
    }

    public void showWalkingFarmMap() {
        startFragment(new WalkingFarmMap());
    }

    /**
     * Only "reportId" is passed on, so the list and map fragments get no cloudReport parcel.
     */
    private void startFragment(Fragment fragment) {
        Bundle args = new Bundle();
        args.putLong("reportId", this.report.getId());
        fragment.setArguments(args);
        getMainActivity(context -> context.replaceFragment(fragment));
    }

    /**
     * Builds the helper on demand when onResume has not yet stored one, and keeps it for later
     * actions.
     */
    public void sharePdf() {
        getMainActivity(context -> {
            if (helper == null) {
                FarmReportHelper.Companion.getInstance(report, context, (helper) -> {
                    this.helper = helper;
                    this.helper.openPdfOptions();
                }, e -> {
                    logger.severe("Error getting farm report helper", e);
                    DialogUtils.Companion.getInstance(context).reportSystemError(context);
                });
            } else {
                helper.openPdfOptions();
            }
        });
    }

    /**
     * A failure while building the CSV is shown as a dialog; the helper must already have been set
     * by onResume or sharePdf.
     */
    public void shareCsv() {
        try {
            helper.shareCSV();
        } catch (IOException e) {
            logger.severe("Error generating CSV", e);
            FragmentActivity context = getActivity();
            DialogUtils.Companion.getInstance(context).showDialog("An error occurred exporting the report", context);
        }
    }

    public void corefactClicked() {
        getMainActivity(context -> {
            Settings settings = new Settings(context);
            Integer accountId = settings.getCorefactAccountId();
            // An account id that is null or 0 counts as not linked and starts the login flow; any
            // other value uploads the helper's cloud farm.
            if (accountId != null && accountId != 0) {
                // Upload farm report to CoreFact
                context.showProgress();
                CoreFact.Companion.getInstance(context).uploadFarm(context, this.helper.getCloudFarm(), response -> {
                    context.hideProgress();
                    String text;

                    // Only a successful upload is tracked; both outcomes end with a long toast.
                    if (response.ok()) {
                        context.track("corefact", "cf_upload_farmreportview");
                        text = "Uploaded farm report";
                    } else {
                        text = "There was an error uploading the farm report. Please try again later or contact support.";
                    }

                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }, error -> {
                    logger.severe("CoreFact error", error);
                    DialogUtils.Companion.getInstance(context).reportSystemError(context);
                });
            } else {
                // Run the CoreFact login flow.
                new CoreFactUserManager().logIn(context);
            }
        });
    }

    /**
     * Builds an alerts CSV with seven columns, one row per alert. Each row looks up the alert's
     * property in the helper's cloud farm, and only the address and owner fields pass through
     * csvField.
     */
    public void exportAlerts() {
        getMainActivity(ctx -> {
            ctx.showProgress();
            CloudFarmReport cloudFarm = helper.getCloudFarm();
            cloudFarm.getAlerts(false, ctx, alerts -> {
                StringBuilder data = new StringBuilder();
                // Rows end with the platform's line separator rather than a fixed CRLF.
                String newline = System.getProperty("line.separator");

                // Write the column headers to the CSV.
                data.append("Alert Date")
                        .append(",")
                        .append("Type")
                        .append(",")
                        .append("Address")
                        .append(",")
                        .append("City / State")
                        .append(",")
                        .append("ZIP")
                        .append(",")
                        .append("Owner Name")
                        .append(",")
                        .append("Owner Name 2")
                        .append(newline);

                // Add a row for each alert.
                for (FarmAlert alert : alerts) {
                    // The property is looked up by the alert's property number in the same cloud
                    // farm that supplied the alerts.
                    JsonObject prop = cloudFarm.getProperty(alert.getPropertyNumber());
                    data.append(alert.getDateString()).append(",")
                            .append(alert.getDisplayType()).append(",")
                            .append(csvField(FarmReportHelper.Companion.getStreetAddress(prop, true))).append(",")
                            .append(prop.get("A006_CityState")).append(",") // Yes, it is A006_
                            .append(FarmReportHelper.Companion.getPostalCode(prop)).append(",")
                            .append(csvField(helper.getOwner(prop))).append(",")
                            .append(csvField(helper.getOwner2(prop)))
                            .append(newline);
                }

                // The file is overwritten as alerts.csv on each export, and progress is hidden
                // only after sharing succeeds.
                try {
                    // Save the file and share it.
                    FileHelper fileHelper = new FileHelper();
                    fileHelper.saveFile("alerts.csv", data.toString(), false, ctx);
                    helper.shareFile("alerts.csv", R.string.alert_export_email_subject);
                    ctx.track("walking_farm", "alerts_exported");
                    ctx.hideProgress();
                } catch (IOException ex) {
                    DialogUtils.Companion.getInstance(ctx).reportSystemError(ctx);
                    logger.severe("Error exporting alerts", ex);
                }
            }, e -> {
                DialogUtils.Companion.getInstance(ctx).reportSystemError(ctx);
                logger.severe("Error getting alerts", e);
            });
        });
    }

    public void toggleAlerts() {
        getMainActivity(ctx -> {
            DialogUtils dialog = DialogUtils.Companion.getInstance(ctx);
            // Reads the alert flag from the parcelled cloud report, the same source onResume used
            // for the initial control state.
            CloudFarmReport cloudReport = (CloudFarmReport) Parcels.unwrap(getArguments().getParcelable("cloudReport"));
            boolean isOn = cloudReport.hasFarmAlerts();
            // The prompt names the target state: when alerts are on (isOn true), "off" is inserted
            // into toggle_alerts_text.
            String state = isOn ? "off" : "on";
            String message = String.format(getString(R.string.toggle_alerts_text), state);
            dialog.showDialog(message, getString(R.string.toggle_alerts_title_on), (d, which) -> {
                dialog.showProgress(ctx);
                // The flag is flipped on the object before saving, and the controls change only
                // after a successful save.
                cloudReport.setHasAlerts(!isOn);
                cloudReport.saveInBackground(e -> {
                    ctx.hideProgress();
                    if (e == null) {
                        toggleAlertControls(!isOn);
                    } else {
                        // On a save error the flag is set back to isOn, so the object's flag
                        // matches the unchanged controls again.
                        cloudReport.setHasAlerts(isOn);
                        logger.severe("Error saving farm report", e);
                        dialog.reportSystemError(ctx);
                    }
                });
            }, null, ctx);
        });
    }
}
