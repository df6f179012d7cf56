/*
 * Shows one property's report screen from a Property unwrapped from the fragment arguments, and
 * sends each button tap to one of several flows: a report detail fragment, the plat map, a title
 * order email, a shared PDF report, driving directions or a farm map. getSections reads boolean
 * resources to pick the enabled report sections, and the static buildEmailReport uses the same
 * flags, so the screen and the emailed report follow the same settings. While the fragment is
 * started, a local broadcast receiver waits for the plat-map-saved message. When a file named from
 * the property address exists, the receiver stores that filename on the property and stops
 * listening. Network calls go through PropertyInfoService, with a progress dialog shown before
 * each call and hidden in its callbacks.
 */
package com.alremex.common.views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.gson.JsonObject;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.databinding.PropertyViewBinding;
import com.alremex.common.models.Property;
import com.alremex.common.utils.AddressUtils;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.EmailHelper;
import com.alremex.common.utils.FileHelper;
import com.alremex.common.utils.OrderTitle;
import com.alremex.common.utils.RepConstants;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.mapping.GeocoderDelegate;
import com.alremex.common.utils.services.PropertyInfoService;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.parceler.Parcels;

/**
 * Property info
 */

public class PropertyInfoDisplay extends BaseFragment implements View.OnClickListener {

    /**
     * Shared by every instance: getFilename creates it if it is still null, onStart replaces it on
     * each start, and the PDF branch of platMapButtonClicked uses it to share the map file.
     */
    private static FileHelper fileHelper;
    /**
     * Tag passed to conditionFilename when naming the saved plat map file, so the lookup in
     * setPlatMapFilename uses the same name rule.
     */
    private static final String PLAT_MAP_FILE_TAG = "PF_";
    /**
     * Action of the local broadcast that onStart listens for; each message makes the receiver
     * check again whether the plat map file exists.
     */
    private static final String PLAT_MAP_SAVED = "PlatMapSaved";
    /**
     * onStart shows the directions tooltip only while the stored profile count is below this
     * value, and it increments the count each time it shows the tooltip.
     */
    private static final int DIRECTIONS_MESSAGE_COUNT = 3;

    private Property property;
    /**
     * Filled by setUpSections from the resource flags. shareButtonClicked reads it to decide which
     * sections the profile PDF request includes.
     */
    private Set<ReportSection> reportSections;
    private ViewTooltip.TooltipView tooltip;
    private RemoteLogger logger;
    private Receiver receiver;

    /**
     * Static, so a report body can be built without an attached fragment. It uses the same
     * resource-driven section set as the screen, so disabling a section in resources removes it
     * from both.
     */
    public static String buildEmailReport(Property property, Context context, boolean includeAttachment) {
        Set<ReportSection> sections = getSections(context);

        return PropertyEmailReport.buildEmailReport(property, sections, includeAttachment);
    }

    /**
     * Adds each section whose boolean resource is true. If every flag is false, the result is an
     * empty set. BASIC matters only to the email report, because setUpSections never toggles a
     * basic view.
     */
    private static Set<ReportSection> getSections(Context context) {
        Set<ReportSection> sections = new HashSet<>();
        Resources resources = context.getResources();

        if (resources.getBoolean(R.bool.rpt_section_basic_enabled)) {
            sections.add(ReportSection.BASIC);
        }

        if (resources.getBoolean(R.bool.rpt_section_comp_sales_enabled)) {
            sections.add(ReportSection.COMP_SALES);
        }

        if (resources.getBoolean(R.bool.rpt_section_trans_history_enabled)) {
            sections.add(ReportSection.TRANS_HISTORY);
        }

        if (resources.getBoolean(R.bool.rpt_section_neighbors_enabled)) {
            sections.add(ReportSection.NEIGHBORS);
        }

        if (resources.getBoolean(R.bool.rpt_section_plat_map_enabled)) {
            sections.add(ReportSection.PLAT_MAP);
        }

        return sections;
    }

    /**
     * Upper-cases the street address, appends "_" and the unit when the unit is not empty, then
     * lets conditionFilename apply the tag. Description and extension are appended only when they
     * are non-null. For example, street "12 Oak St" with unit "b" becomes "12 OAK ST_B" before
     * conditioning. Both getStreetAddress and getUnit must be non-null, because toUpperCase is
     * called on each.
     */
    private static String getFilename(Property property, String fileTag, String description, String fileExtension) {
        String filename = property.getStreetAddress().toUpperCase(RepConstants.LOCALE);
        String unit = property.getUnit().toUpperCase(RepConstants.LOCALE);

        if (unit.length() > 0) {
            filename += "_" + unit;
        }

        // Needed because this static method can run, through getPlatMapFilename, before onStart
        // has assigned the shared helper.
        if (fileHelper == null) {
            fileHelper = new FileHelper();
        }

        filename = fileHelper.conditionFilename(filename, fileTag);

        if (description != null) {
            filename += "_" + description;
        }

        if (fileExtension != null) {
            filename += fileExtension;
        }

        return filename;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The logger is fetched here as well as in onStart, so click handlers and the receiver
        // have one as soon as the view exists.
        logger = RemoteLogger.Instance.getLogger(getActivity());

        @SuppressWarnings("CodeBlock2Expr")
        PropertyViewBinding binding = DataBindingUtil.inflate(inflater, R.layout.property_view, container, false);

        rootView = binding.getRoot();
        // The caller must have wrapped the property under this key, as show and
        // PropertyList.showProperty do. Data binding then reads it for the layout.
        property = Parcels.unwrap(getArguments().getParcelable("com.alremex.common.propertyData"));
        binding.setProperty(property);
        binding.setFragment(this);

        // Runs before the view is returned, so sections disabled in resources are never shown.
        setUpSections();

        tintTextDrawable(R.id.calculators_btn, R.color.accent, rootView);
        tintTextDrawable(R.id.map_btn, R.color.accent, rootView);
        tintTextDrawable(R.id.farm_btn, R.color.accent, rootView);
        tintTextDrawable(R.id.order_title_btn, R.color.accent, rootView);

        Settings settings = new Settings(getActivity());

        // The farm button stays visible only when farming is enabled in settings, so openFastFarm
        // is reachable only in that case.
        if (!settings.isFarmEnabled()) {
            rootView.findViewById(R.id.farm_btn).setVisibility(View.GONE);
        }

        String titleEmail = settings.getOrderTitleEmail();

        // Without a configured title email, the order button is hidden, so orderTitleButtonClicked
        // is reached only when an address exists to send to.
        if (StringUtilities.isBlank(titleEmail)) {
            rootView.findViewById(R.id.order_title_btn).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View addressBar = rootView.findViewById(R.id.address_bar);
        FragmentActivity activity = getActivity();

        // Colors come from the app resources at runtime, so the address bar matches the configured
        // primary colors.
        addressBar.setBackgroundColor(Resource.getColor(activity, R.color.primary));
        //noinspection ConstantConditions
        ((TextView)rootView.findViewById(R.id.address)).setTextColor(Resource.getColor(activity, R.color.primaryTextContrast));
    }

    @Override
    public void onStart() {
        super.onStart();

        // All start-up work runs inside the main-activity callback, so the logger, helper,
        // receiver and tooltip are set up only when that activity is available.
        getMainActivity((activity) -> {
            logger = RemoteLogger.Instance.getLogger(activity);
            logger.entering("PropertyInfoDisplay", "onCreate");
            fileHelper = new FileHelper();
            receiver = new Receiver();
            // Listens for plat-map-saved broadcasts while started. setPlatMapFilename unregisters
            // this receiver once the file is found.
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(PLAT_MAP_SAVED));
            Settings settings = new Settings(activity);

            // With the count starting at 0, the tooltip appears on three starts, at counts 0, 1
            // and 2, and stops once the count reaches 3.
            if (settings.getProfileDirectionsMsgCount() < DIRECTIONS_MESSAGE_COUNT) {
                tooltip = showTooltip(rootView.findViewById(R.id.map_btn), R.string.directions_toast);
                settings.incrementProfileDirectionsMsgCount();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any DialogUtils progress still showing when the screen returns to the foreground.
        DialogUtils.Companion.getInstance(getActivity()).hideProgress();
    }

    @Override
    public void onStop() {
        // The tooltip is closed so it does not stay over other screens after the fragment stops.
        if (tooltip != null) {
            tooltip.close();
        }
        // onStart registers a new receiver each time.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }

        super.onStop();
    }

    /**
     * Opens a fragment with no extra arguments beyond the property.
     */
    private void show(Fragment fragment) {
        show(fragment, new Bundle());
    }

    private void show(Fragment fragment, Bundle args) {
        // Adds the property under the same key onCreateView reads, so the next fragment can unwrap
        // it.
        args.putParcelable("com.alremex.common.propertyData", Parcels.wrap(property));
        replaceFragment(fragment, args);
    }

    /**
     * Requests the plat map for the property's address using the ZIP address type. On success it
     * hides progress and tells the user the map arrives by email. On failure it logs the error and
     * shows a system error dialog.
     */
    private void sendPlatMap() {
        getMainActivity((activity) -> {
            DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
            dialogUtils.showProgress(activity);

            PropertyInfoService.Companion.getInstance(activity, (service) -> {
                service.getPlatMapDT(property.getAddress(), PropertyInfoService.EAddressType.ZIP,  activity, (response) -> {
                    dialogUtils.hideProgress();
                    Toast.makeText(activity, "The map will be delivered to your inbox", Toast.LENGTH_LONG).show();
                }, (error) -> {
                    logger.severe("Error getting plat map");
                    dialogUtils.reportSystemError(activity);
                });
            });
        });
    }

    /**
     * BASIC has no view to toggle here. The other four section containers are shown or hidden from
     * the set read from resources.
     */
    private void setUpSections() {
        reportSections = getSections(getActivity());
        setVisibility(R.id.section_comp_sales, reportSections.contains(ReportSection.COMP_SALES));
        setVisibility(R.id.section_neighbors, reportSections.contains(ReportSection.NEIGHBORS));
        setVisibility(R.id.section_trans_history, reportSections.contains(ReportSection.TRANS_HISTORY));
        setVisibility(R.id.section_plat_map, reportSections.contains(ReportSection.PLAT_MAP));
    }

    /**
     * The view with this id must be a ViewGroup, because of the cast.
     */
    private void setVisibility(@SuppressWarnings("SameParameterValue") int viewId, boolean visible) {
        //noinspection ConstantConditions
        ((ViewGroup)rootView.findViewById(viewId)).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private String getPlatMapFilename() {
        return getFilename(property, PLAT_MAP_FILE_TAG, null, null);
    }

    /**
     * Called by Receiver on each broadcast. If the conditioned file exists, its name goes into
     * property.platMapData, which the non-DataTrace branch of platMapButtonClicked needs to be
     * non-blank, and the receiver is unregistered. If the file is missing, the receiver stays
     * registered and the check runs again on the next broadcast.
     */
    private void setPlatMapFilename(Context context) {
        logger.info("Checking if plat map data has been saved");
        String filename = getPlatMapFilename();
        // This local helper hides the shared static one, so the existence check does not depend on
        // onStart having run.
        FileHelper fileHelper = new FileHelper();

        if (fileHelper.fileExists(filename, context)) {
            property.platMapData = filename;
            logger.info("File found, setting plat map data to filename " + property.platMapData);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        // Tapping the address and tapping the map button both lead to mapButtonClicked.
        if (id == R.id.address) {
            mapButtonClicked();
        } else if (id == R.id.report_button_basic) {
            show(new BasicPropertyReportDetailsFragment());
        } else if (id == R.id.report_button_trans_history) {
            show(new BasicPropertyReportTransHistoryFragment());
        } else if (id == R.id.report_button_comp_sales) {
            show(new BasicPropertyReportCompsFragment());
        } else if (id == R.id.report_button_neighbors) {
            show(new BasicPropertyReportNeighborsFragment());
        } else if (id == R.id.calculators_btn) {
            show(new CalcPITIFragment());
        } else if (id == R.id.report_button_plat_map) {
            platMapButtonClicked();
        } else if (id == R.id.order_title_btn) {
            orderTitleButtonClicked();
        } else if (id == R.id.shareBtn) {
            shareButtonClicked();
        } else if (id == R.id.map_btn){
            mapButtonClicked();
        } else if (id == R.id.farm_btn) {
            openFastFarm();
        }
    }

    /**
     * Has three outcomes. For DataTrace accounts, a confirm dialog names the agent email, and OK
     * calls sendPlatMap. Otherwise, when the map type is not "NONE" and the type, encoding and
     * saved data are all non-blank, the map is opened. In every other case the map-unavailable
     * dialog is shown, so a map type of "NONE" gives that dialog even when data was saved.
     */
    private void platMapButtonClicked() {
        getMainActivity((activity) -> {
            if (new Settings(activity).isDataTrace(activity)) {
                String agents_email = new Settings(activity).getAgentEmail();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.send_map);
                builder.setMessage(getString(R.string.send_map_notice, agents_email));
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> sendPlatMap());
                // Cancel takes no action beyond closing the dialog.
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {/** Do nothing.*/});
                AlertDialog dialog = builder.create();
                // Button colors are set after create and before show.
                DialogUtils.Companion.setButtonTextColor(dialog);
                dialog.show();
            } else if (!"NONE".equals(property.getMapType()) &&
                    !StringUtilities.isAnyBlank(property.getMapType(),
                            property.getMapEncoding(),
                            property.platMapData)){

                // PDF maps are handed to another app through a share intent. Every other encoding
                // opens the in-app plat map fragment.
                if (property.getMapEncoding().equals("PDF")) {
                    // The shared file name uses the raw street address, not the conditioned name
                    // that setPlatMapFilename looks up.
                    String filename = "map_" + property.getStreetAddress() + ".pdf";
                    String mimetype = "application/pdf";
                    fileHelper.shareFile(property.platMapData, filename, mimetype, "View PDF document", activity, (ex) -> {
                        logger.severe("Error showing map", ex);
                        DialogUtils.Companion.getInstance(activity).showDialog(R.string.error_system, activity);
                    });
                } else {
                    Bundle args = new Bundle();
                    // Adds the property under the key the other report fragments read, here
                    // through the activity directly.
                    args.putParcelable("com.alremex.common.propertyData", Parcels.wrap(property));
                    activity.replaceFragment(new BasicPropertyReportPlatMapFragment(), args);
                }

            } else {
                DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
                dialogUtils.showDialog(R.string.map_unavailable, activity);
            }
        });
    }

    /**
     * OrderTitle builds the whole message from the property, and EmailHelper sends it.
     */
    private void orderTitleButtonClicked() {
        getMainActivity((activity) -> {
            activity.track("property_report", "order_title");
            EmailHelper.MailMessage mailMessage = OrderTitle.generateMessage(activity, property);
            EmailHelper emailHelper = new EmailHelper(activity);
            emailHelper.sendEmail(mailMessage);
        });
    }

    /**
     * Requests a profile PDF that includes the enabled comp sales, neighbors and transaction
     * history sections. It saves the PDF under a cleaned "<street address>.pdf" name and attaches
     * that file to an email with a subject formatted from the property address.
     */
    private void shareButtonClicked() {
        getMainActivity((activity) -> {
            activity.track("property_report", "share");

            if (property == null) {
                logger.severe("Attempt to send property email report with no property data");
            } else {
                activity.showProgress();
                DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
                boolean compSales = reportSections.contains(ReportSection.COMP_SALES);
                boolean neighbors = reportSections.contains(ReportSection.NEIGHBORS);
                boolean transHistory = reportSections.contains(ReportSection.TRANS_HISTORY);
                // The subject format is read once, before the asynchronous request starts.
                String subjectFormat = getResources().getString(R.string.property_report_subject);

                PropertyInfoService.Companion.getInstance(activity, (service) -> {
                    service.getProfilePdf(property, activity, compSales, neighbors, transHistory, (response) -> {
                        // A response that is not OK shows the server's error message instead of
                        // building the email.
                        if (response.isOK()) {
                            FileHelper helper = new FileHelper();
                            String filename = helper.cleanFileName(property.getStreetAddress() + ".pdf");

                            try {
                                helper.saveFile(filename, response.getBody().pdfData, true, activity);
                            } catch (IOException ex) {
                                logger.severe("Error saving plat map", ex);
                                // The error dialog is posted to the UI thread, and return stops
                                // the email from being built without an attachment.
                                activity.runOnUiThread(() -> dialogUtils.reportSystemError(activity));
                                return;
                            }

                            EmailHelper.MailMessage mailMessage = new EmailHelper.MailMessage(activity);
                            AddressUtils addressUtils = AddressUtils.Companion.getInstance();
                            String address = addressUtils.formatAddress(property.getAddress(), true);
                            mailMessage.setSubject(String.format(subjectFormat, address));
                            mailMessage.setBody("See attachment for property profile report");
                            mailMessage.addAttachment(filename );
                            mailMessage.setChooserMessage(this.getResources().getString(R.string.email_chooser_message_property));

                            EmailHelper emailHelper = new EmailHelper(activity);
                            // Progress is hidden just before the email chooser opens.
                            activity.hideProgress();
                            emailHelper.sendEmail(mailMessage);
                        } else {
                            dialogUtils.showDialog(response.getErrorMessage(), activity);
                        }
                    }, (ex) -> {
                        logger.severe("Error getting profile PDF", ex);
                        dialogUtils.reportSystemError(activity);
                    });
                });
            }
        });
    }

    /**
     * Tracking runs only if the main activity is available. The directions intent opens either
     * way, using getActivity directly.
     */
    private void mapButtonClicked() {
        getMainActivity((activity) -> {
            activity.track("property_report", "map_view_driving_directions");
        });

        String address = property.getAddressString();

        // open intent for driving directions to address
        AddressUtils.Companion.getInstance().showDirections(address, getActivity());
    }

    /**
     * Uses stored coordinates when latitude is not blank. Longitude is parsed too, and either
     * string must be numeric or parseDouble throws. Without a latitude, the address is geocoded
     * first, with progress shown, and a failure logs the error and shows a system error.
     */
    private void openFastFarm() {
        if (StringUtilities.isNotBlank(property.latitude)) {
            openFastFarm(Double.parseDouble(property.latitude), Double.parseDouble(property.longitude));
        } else {
            getMainActivity((activity) -> {
                activity.showProgress();

                GeocoderDelegate geocoderDelegate = new GeocoderDelegate(activity);

                geocoderDelegate.getFromAddress(property.getAddress(), activity, (fastFarmAddress) -> {
                    activity.hideProgress();
                    openFastFarm(fastFarmAddress.getLatitude(), fastFarmAddress.getLongitude());
                }, (ex) -> {
                    logger.severe("Error geocoding", ex);
                    DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                });
            });
        }
    }

    /**
     * Passes the center as a JSON string. For example, lat 34.05 and lon -118.24 give
     * {"lat":34.05,"lon":-118.24} under the "center" key, and show adds the property.
     */
    private void openFastFarm(double lat, double lon) {
        JsonObject center = new JsonObject();
        Bundle args = new Bundle();

        center.addProperty("lat", lat);
        center.addProperty("lon", lon);
        args.putString("center", center.toString());
        show(new FarmMapCircle(), args);
    }

    /**
     * Report sections that the resource flags can enable. getSections fills a set with these, and
     * the screen and email report both read it.
     */
    enum ReportSection {
        BASIC,
        COMP_SALES,
        TRANS_HISTORY,
        NEIGHBORS,
        PLAT_MAP,
    }

    /**
     * An inner class, so each broadcast can use this fragment's logger and property to check again
     * for the saved plat map file.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.info("Got plat map broadcast message");
            setPlatMapFilename(context);
        }
    }
}
