/*
 * Runs the farm workflow on a map: the user marks an area and sets filters, asks the provider how
 * many properties match, confirms, and gets a report that is saved to the cloud and to local
 * storage and then opened. The static openFarmMap entry point reads Settings to choose a path. It
 * opens the map at once, first fetches a farm key (when the key is missing, empty or older than
 * twelve hours), throws for another provider, or shows an error. Fetching a key may first route
 * through terms acceptance. On the instance side the chain is getCount → showCountResults → a
 * confirm dialog → getReport → promptForSave → showReport, and terms answers arrive as a local
 * broadcast matched by termsRequestId. Subclasses supply the help text, the count and report
 * service calls, and the report preparation. The camera and filter state go to LocalStorage in
 * onPause and come back in onResume.
 */
package com.alremex.common.views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.SimpleCallback;
import com.alremex.common.activities.MainActivity;
import com.alremex.common.models.CloudFarmReport;
import com.alremex.common.models.FarmCount;
import com.alremex.common.models.FarmReport;
import com.alremex.common.utils.AppUtils;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.FarmReportHelper;
import com.alremex.common.utils.JSONUtils;
import com.alremex.common.utils.LocalStorage;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.WebServiceResultHandler;
import com.alremex.common.utils.billing.InAppProduct;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.BlackKnightInfoService;
import com.alremex.common.utils.services.LoginService;
import com.alremex.common.utils.services.PropertyInfoService;
import com.alremex.common.utils.services.WebServiceFarmReport;
import com.alremex.common.utils.services.WebServiceResult;
import com.revenuecat.purchases.Entitlement;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.parceler.Parcels;

/**
 * Subclasses implement four hooks: getHelpText, setUpReportForSave, getFarmReportFromService and
 * getFarmCountFromService; this class drives the dialogs, lifecycle and storage around them.
 */
public abstract class FarmMap extends CurrentLocationMap {
    static final String LOG_TAG = "FarmMap";

    static final int DRAW_COLOR = Color.BLUE; // 0xff0000ff

    /**
     * Writes the picked sale start date as a four-digit year, two-digit month and two-digit day
     * with no separators; Locale.US keeps the digits ASCII whatever the device locale.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);

    /**
     * 12 h × 3,600 s × 1,000 ms = 43,200,000 ms; openFarmMap compares this with the age of the
     * stored farm key.
     */
    private static final long KEY_EXPIRE_MILLIS = 43200000; // 12 hrs

    /**
     * showCountResults refuses counts at or above this value, so 999 properties pass and 1,000
     * show the max-exceeded message.
     */
    private static final int FARM_MAX = 1000;

    boolean instructionsShown = false;

    /**
     * Static, so the value is shared by every instance for the life of the process; once onResume
     * clears it, the filter panel is not auto-opened again until the process restarts and reads
     * the stored flag afresh.
     */
    private static boolean showFilters = true;
    
    /**
     * Milliseconds that onResume waits before opening the filter panel on a first visit.
     */
    private static final int FILTER_DELAY = 1500;

    FarmFilters farmFilters;

    private InputMethodManager inputMethodManager;

    LocalStorage storage;

    /**
     * Turnover text from the last count result; showCountResults may replace it with the localized
     * "unavailable" text, or with null when turnover is turned off in resources, before it is
     * shown in the confirm dialog.
     */
    String turnover;

    /**
     * Set from the clock when a count comes back with a TERMS error; mMessageReceiver drops any
     * terms broadcast whose id differs, so only the answer to that request is acted on.
     */
    private long termsRequestId;

    View getCountBtn;

    boolean drawMode = false;

    /**
     * Start and end of the sale-date filter; fromDate is also copied into farmFilters when picked,
     * and the reset and clear buttons set these back to null.
     */
    private Calendar fromDate;
    private Calendar toDate;

    /**
     * Opens with no camera parameters, so the map is positioned only by what onResume restores.
     */
    public static void openFarmMap(MainActivity activity) {
        openFarmMap(null, activity);
    }

    /**
     * Chooses one of four paths from Settings; params, when given, must hold lat, lon and zoom
     * because onCreateView reads all three without checks.
     */
    public static void openFarmMap(final JsonObject params, MainActivity activity) {
        Settings settings = new Settings(activity);
        // The data-trace provider needs no farm key, so the map opens at once.
        if (settings.isDataTrace(activity)) {
            showMap(params, activity);
        }
        else if (new Settings(activity).isBlackKnight(activity) || settings.isGPS(activity)) {
            String key = settings.getFarmKey();
            long keyTime = settings.getFarmKeyTime();
            Date now = new Date();
            // A stored time of 0 never counts as expired, since the check needs keyTime > 0; a key
            // saved at time t is expired at t + 43,200,001 ms but not at t + 43,200,000.
            boolean expired = keyTime > 0L && (now.getTime() - keyTime) > KEY_EXPIRE_MILLIS;
            // A missing, empty or expired key is fetched again; only a present and fresh key goes
            // straight to the map.
            if (key == null || key.length() == 0 || expired) {
                getKey(params, activity);
            }
            else {
                showMap(params, activity);
            }
        }
        else if (! StringUtilities.isBlank(settings.getDataProvider())) {
            throw new UnsupportedOperationException("Farm not implemented for data provider " + settings.getDataProvider());
        }
        else {
            DialogUtils.Companion.getInstance(activity).showDialog("An error has occurred. Please restart the app. Contact support if this continues to occur.", activity);
        }
    }

    /**
     * Does nothing but warn when offline. Otherwise it shows progress and asks LoginService for a
     * key, then passes the result to WebServiceResultHandler. Success opens the map, and a terms
     * acceptance sends the accepted version on through termsAccepted; the error and terms-rejected
     * callbacks add nothing after the progress is hidden.
     */
    private static void getKey(final JsonObject params, final MainActivity activity) {
        boolean connected = AppUtils.Companion.getInstance(activity).isOnline(activity);
        if (connected) {
            activity.showProgress(R.string.contacting_provider);

            // get the farm key
            LoginService service = new LoginService(activity);
            service.getFarmKey(activity, result -> {
                activity.hideProgress();
                new WebServiceResultHandler(activity, new WebServiceResultHandler.Callback() {
                    @Override
                    public void success() {
                        showMap(params, activity);
                    }

                    @Override
                    public void termsAccepted(String version) {
                        FarmMap.termsAccepted(params, version, activity);
                    }

                    @Override
                    public void error() {
                    }

                    @Override
                    public void termsRejected() {
                    }
                }).handleResult(result, activity);
            }, ex -> {
                DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
                RemoteLogger logger = RemoteLogger.Instance.getLogger(activity);
                logger.severe("Error getting farm key", ex);
            });
        }
        else {
            DialogUtils.Companion.getInstance(activity).showDialog("Unable to get farm access - check internet connection", activity);
        }
    }

    /**
     * The params object travels as a JSON string under "mapParams" so it fits in a Bundle; null
     * params give null arguments and onCreateView skips the camera move.
     */
    private static void showMap(final JsonObject params, MainActivity activity) {
        final Bundle args;
        if (params != null) {
            args = new Bundle();
            args.putString("mapParams", params.toString());
        }
        else {
            args = null;
        }
        // Every successful path of openFarmMap ends here with a FarmMapPolygon, whatever subclass
        // the caller is on.
        activity.replaceFragment(new FarmMapPolygon(), args);
    }

    /**
     * Sends the accepted terms version to the service; only an OK result opens the map, a NETWORK
     * error shows the provider-network message, and any other error or a thrown exception is
     * logged and shown as an internal error.
     */
    private static void termsAccepted(final JsonObject params, String version, final MainActivity activity) {
        RemoteLogger logger = RemoteLogger.Instance.getLogger(activity);

        LoginService service = new LoginService(activity);
        service.acceptTermsFarm(version, activity, result -> {
            DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
            if (result.getError().equals(PropertyInfoService.ErrorCode.OK)) {
                showMap(params, activity);
            }
            else {
                if (result.getError().equals(PropertyInfoService.ErrorCode.NETWORK)) {
                    dialogUtils.showDialog(R.string.error_network_data_provider, activity);
                } else {
                    logger.severe("Error saving terms acceptance: " + result.getErrorMessage());
                    dialogUtils.showDialog(R.string.error_internal, activity);
                }
            }
        }, ex -> {
            DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
            logger.severe("Error saving terms acceptance", ex);
            dialogUtils.showDialog(R.string.error_internal, activity);
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.farm_map_view, container, false);

        // initialize map, setting up listeners etc.
        super.onCreateView(inflater, container, savedInstanceState);

        // The logger is assigned before the getMainActivity callback so that code in that callback
        // and later lifecycle methods can use it.
        logger = RemoteLogger.Instance.getLogger(getActivity());

        getMainActivity(activity -> {
            AppUtils appUtils = AppUtils.Companion.getInstance(activity);
            inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            storage = appUtils.getLocalStorage();

            appUtils.logCurrentMethod(new Object() {});

            // Listens for the terms screen's answer; onDestroy unregisters the same receiver
            // instance.
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver, new IntentFilter("com.alremex.bkfs-terms-complete"));

            // Built here and again in onResume, because onPause sets farmFilters to null.
            farmFilters = new FarmFilters(rootView, activity);
            farmFilters.setUpSpinners();

            // if have coordinates passed in, go to it
            final Bundle args = getArguments();
            // Moves the camera only when arguments carry "mapParams"; JsonObject.get returns null
            // for a missing key, so a params object without lat, lon or zoom fails at the matching
            // getAs call.
            if (args != null) {
                String mapParams = args.getString("mapParams");
                if (mapParams != null) {
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(mapParams).getAsJsonObject();
                    double lat = json.get("lat").getAsDouble();
                    double lon = json.get("lon").getAsDouble();
                    float zoom = json.get("zoom").getAsFloat();
                    moveCamera(new LatLng(lat, lon), zoom);
                }
            }
        });

        // Looked up outside the activity callback, so getCount, onStart and showCountResults can
        // reach the button.
        getCountBtn = rootView.findViewById(R.id.reportCountBtn);

        return rootView;
    }

    /**
     * Formats the prompt with the free report limit and the subscription price. A cancel shows a
     * toast and leaves the farm screen for home. A purchase only hides the progress that onStart
     * left up. An error logs and offers a retry: yes calls this method again and no goes home.
     */
    private void promptForSubscription(final MainActivity activity) {
        String prompt = getString(R.string.farm_sub_new_farm_prompt, InAppProduct.FarmSubscription.Companion.getFARM_REPORT_FREE_LIMIT(), InAppProduct.FarmSubscription.Companion.getFARM_SUB_PRICE());
        InAppProduct.FarmSubscription farmSubscription = new InAppProduct.FarmSubscription(prompt);
        InAppProduct.PurchaseResult purchaseResult = new InAppProduct.PurchaseResult() {
            @Override
            public void canceled() {
                Toast.makeText(activity, "Purchase canceled", Toast.LENGTH_SHORT).show();
                activity.goHome();
            }

            @Override
            public void purchased() {
                activity.hideProgress();
            }

            @Override
            public void error(String message) {
                logger.severe("Error purchasing subscription: " + message);
                DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
                dialogUtils.showDialog(R.string.error_purchase, R.string.error, (dialog, which) -> promptForSubscription(activity), (dialog, which) -> activity.goHome(), android.R.string.yes, android.R.string.no, activity);
            }
        };
        farmSubscription.promptForPurchase(activity, purchaseResult);
    }

    /**
     * Handles the terms screen's result for the pending count request. An accepted answer passes
     * the version to acceptTerms, which retries getCount on success. A rejection leaves the screen
     * through a back press.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            // Get extra data included in the Intent
            Bundle extras = intent.getExtras();
            long id = extras.getLong("id");
            // Broadcasts from older or other requests carry a different id and are ignored.
            if (id != termsRequestId) {
                return;
            }
            boolean accepted = extras.getBoolean("accepted");
            if (accepted) {
                String version = extras.getString("version");
                acceptTerms(version);
            }
            else {
                getActivity().onBackPressed();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so the receiver does not outlive the
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onMapClick(LatLng point) {
        // The filter panel is closed (saving its state) before the base class handles the tap.
        closeFilters();
        super.onMapClick(point);
    }

    /**
     * One click handler serves every button in the layout; ids not matched here fall through to
     * the base map's handler.
     */
    @Override
    public void onClick(View v) {
        Settings settings = new Settings(getActivity());

        int id = v.getId();
        if (id == R.id.drawBtn) {
            // After the user ticks the help dialog's box, draw mode toggles at once; until then
            // the help dialog with its footer opens first, and draw mode toggles only when OK is
            // pressed.
            if (settings.getSuppressFarmHelp()) {
                toggleDrawMode();
            }
            else {
                showHelp(true, this::toggleDrawMode);
            }
        }
        else if (id == R.id.doneBtn) {
            toggleDrawMode();
        }
        else if (id == R.id.helpBtn) {
            showHelp(false, null);
        }
        else if (id == R.id.helpBtn2) {
            showHelp(false, null);
        }
        else if (id == R.id.filterBtn) {
            showFilters();
        }
        else if (id == R.id.mapBtn) {
            closeFilters();
        }
        else if (id == R.id.resetBtn) {
            // clear all filters
            farmFilters.clearViews(R.id.farm_filters);
            // Both date fields are cleared along with the filter views so a later pick does not
            // start from an old bound.
            fromDate = null;
            toDate = null;
        }
        else if (id == R.id.clearFromBtn) {
            TextView textView = rootView.findViewById(R.id.saleDateFrom);
            textView.setText("");
            fromDate = null;
        }
        else if (id == R.id.clearToBtn) {
            TextView textView = rootView.findViewById(R.id.saleDateTo);
            textView.setText("");
            toDate = null;
        }
        else if (id == R.id.saleDateFromBtn) {
            // get date
            farmFilters.openDatePicker(null, fromDate, fromDate -> {
                // The picked date is stored here and in farmFilters before checkDates runs, so a
                // failed check leaves the text field unchanged while both fields keep the new
                // date.
                this.fromDate = farmFilters.fromDate = fromDate;
                if (!farmFilters.checkDates()) {
                    return;
                }
                EditText fromText = rootView.findViewById(R.id.saleDateFrom);
                fromText.setText(DATE_FORMAT.format(fromDate.getTime()));
                // Picking a start date with no end date fills the end date with the current day.
                if (farmFilters.toDate == null) {
                    farmFilters.setEndSaleDate(Calendar.getInstance());
                }
            });
        }
        else if (id == R.id.saleDateToBtn) {
            // The current start date is passed along with the end date, and the picked end date
            // goes to farmFilters through setEndSaleDate.
            farmFilters.openDatePicker(fromDate, toDate, toDate -> {
                farmFilters.setEndSaleDate(toDate);
            });
        }
        else if (id == R.id.useCodeBtn) {
            // select use code
            final TextView textView = rootView.findViewById(R.id.useCode);
            // The multi-select dialog works on farmFilters.selectedUseCodes and writes its summary
            // text into the use-code field; the sale-type button below does the same with
            // selectedSaleTypes.
            String[] allChoices = getActivity().getResources().getStringArray(R.array.land_use_descriptions_bk);
            DialogUtils.Companion.getInstance(getActivity()).showMultiSelectDialog(allChoices, farmFilters.selectedUseCodes, R.string.use_code, getActivity(), textView::setText);
        }
        else if (id == R.id.saleTypeBtn) {
            TextView textView = rootView.findViewById(R.id.saleType);
            String[] allChoices = getActivity().getResources().getStringArray(R.array.sale_types_profiles);
            DialogUtils.Companion.getInstance(getActivity()).showMultiSelectDialog(allChoices, farmFilters.selectedSaleTypes, R.string.sale_type, getActivity(), textView::setText);
        }
        else if (id == R.id.mapTypeMenuBtn) {
            rootView.findViewById(R.id.mapTypeLayout).setVisibility(View.VISIBLE);
        }
        else {
            super.onClick(v);
        }
    }

    /**
     * Saves filter state only while the panel is visible, so repeated map taps don't save a hidden
     * panel's state again.
     */
    private void closeFilters() {
        View filters = rootView.findViewById(R.id.farm_filters);
        if (filters.getVisibility() == View.VISIBLE) {
            farmFilters.saveState();
            filters.setVisibility(View.GONE);
        }
    }

    /**
     * Text shown in the help dialog built by showHelp.
     */
    protected abstract String getHelpText();

    @Override
    protected boolean dropMarkerOnStartup() {
        return false;
    }

    @Override
    protected boolean tintEditText() {
        return false;
    }

    @Override
    protected void search() {
        // Logs a map-search event to analytics, then runs the base search.
        getMainActivity(activity -> {
            activity.track("neighborhood_farm", "map_search");
        });
        super.search();
    }

    /**
     * Shows progress and asks the subclass for the report. A failure or empty result shows a
     * dialog, and a non-empty one goes on to promptForSave. On that path the progress stays up
     * until the cloud save in promptForSave hides it.
     */
    void getReport() {
        getMainActivity(activity -> {
            activity.showProgress(R.string.retrieving_farm);
            getFarmReportFromService(activity, result -> {
                if (result == null || result.getError() != PropertyInfoService.ErrorCode.OK) {
                    // The "ERROR: " prefix built here is removed by the next line, along with any
                    // copy of it inside the server text; a null result becomes "Error running farm
                    // report:  no response from server", with two spaces because the fallback text
                    // starts with one.
                    String msg = "ERROR: " +
                            (result != null && result.getErrorMessage() != null ?
                                    result.getErrorMessage() :  " no response from server");
                    msg = msg.replace("ERROR: ", "");
                    DialogUtils.Companion.getInstance(activity).showDialog("Error running farm report: " + msg, activity);
                }
                else if (result.getBody().getProperties().size() == 0) {
                    DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
                    dialogUtils.showDialog(getResources().getString(R.string.farm_no_props), activity);
                }
                else {
                    promptForSave(result.getBody());
                }
            }, ex -> {
                logger.severe("Error getting farm report", ex);
                DialogUtils.Companion.getInstance(activity).reportSystemError(activity);
            });
        });
    }

    /**
     * Requests the property count for the current map and filters and sends each outcome to a
     * dialog, the terms flow or showCountResults.
     */
    void getCount() {
        // Disabled to block a second count request; the count's callbacks and onStart enable it again.
        getCountBtn.setEnabled(false);
        getMainActivity(activity -> {
            DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
            activity.showProgress(R.string.retrieving_farm_count); // replace generic message with more specific one
            TextView addressTxt = rootView.findViewById(R.id.searchTxt); // we want the raw text
            String address = addressTxt.getText().toString();
            // Typing this exact phrase (case ignored) in the search box clears the stored farm key
            // and empties the box, so the next openFarmMap fetches a new key; the count request
            // still goes ahead.
            if (address.equalsIgnoreCase("The secret code")) {
                Settings settings = new Settings(activity);
                settings.clearFarmKey();
                addressTxt.setText("");
            }
            activity.track("neighborhood_farm", "get_count");
            getFarmCountFromService(activity, result -> {
                activity.hideProgress();
                getCountBtn.setEnabled(true);
                if (result == null) {
                    dialogUtils.showDialog(R.string.error_internal, activity);
                    return;
                }
                // An OK result with null turnover skips this branch and, not being NETWORK or
                // TERMS, ends in the generic error-message dialog.
                if (result.getError() == PropertyInfoService.ErrorCode.OK && result.getBody().turnover != null) {
                    turnover = result.getBody().turnover;
                    showCountResults(result);
                }
                else if (result.getError().equals(PropertyInfoService.ErrorCode.NETWORK)) {
                    // A provider network error also leaves the map through a back press.
                    dialogUtils.showDialog(R.string.error_network_data_provider, activity);
                    activity.onBackPressed();
                }
                else if (result.getError().equals(PropertyInfoService.ErrorCode.TERMS)) {
                    // terms not accepted
                    termsRequestId = new Date().getTime();
                    dialogUtils.showTermsError(result, termsRequestId, activity);
                }
                else {
                    dialogUtils.showDialog(result.getErrorMessage(), activity);
                }
            }, ex -> {
                getCountBtn.setEnabled(true);
                dialogUtils.showDialog(R.string.error_internal, activity);
                logger.severe("Error getting farm count", ex);
            });
        });
    }

    /**
     * Sends the terms version the user accepted. On OK the count is retried through getCount. A
     * NETWORK error only shows a dialog and keeps the user on the map. Any other error, or a
     * thrown exception, logs, shows an internal error and backs out of the screen.
     */
    private void acceptTerms(String terms) {
        getMainActivity(activity -> {
            DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
            activity.showProgress(R.string.contact_provider_text);
            LoginService service = new LoginService(activity);
            service.acceptTermsFarm(terms, activity, result -> {
                activity.hideProgress();
                if (result.getError().equals(PropertyInfoService.ErrorCode.OK)) {
                    // everything is copacetic
                    getCount();
                }
                else {
                    if (result.getError().equals(PropertyInfoService.ErrorCode.NETWORK)) {
                        dialogUtils.showDialog(R.string.error_network_data_provider, activity);
                    } else {
                        logger.severe("Error accepting terms: " + result.getErrorMessage());
                        dialogUtils.showDialog(R.string.error_internal, activity);
                        activity.onBackPressed();
                    }
                }
            }, ex -> {
                activity.hideProgress();
                logger.severe("Error accepting terms", ex);
                dialogUtils.showDialog(R.string.error_internal, activity);
                activity.onBackPressed();
            });
        });
    }

    /**
     * Returns early if the fragment is no longer attached, since dialogs and resources need an
     * activity. Otherwise it sorts the count into four cases: negative is an error, zero finds no
     * properties, FARM_MAX or more is too large, and anything else goes to the report
     * confirmation. Every path except the early return ends by enabling the count button.
     */
    private void showCountResults(WebServiceResult<FarmCount> result) {
        if (! isAdded()) {
            return;
        }

        FragmentActivity activity = getActivity();

        if (result != null && result.getError() == PropertyInfoService.ErrorCode.OK) {
            int count = result.getBody().count;
            if (count < 0) {
                DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
                dialogUtils.showDialog("Error getting property count", activity);
                logger.warning("Error getting farm count: " + result.getErrorMessage());
            }
            else if (count == 0) {
                DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
                dialogUtils.showDialog(getResources().getString(R.string.farm_no_props), activity);
            }
            else if (count >= FARM_MAX) {
                String msg = activity.getString(R.string.error_farm_max_exceeded, String.valueOf(FARM_MAX));
                DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
                dialogUtils.showDialog(msg, activity);
            }
            else {
                // A resource flag decides whether turnover is shown; when off, turnover becomes
                // null and the confirm dialog gets an empty rate.
                if (getResources().getBoolean(R.bool.turnover_enabled)) {
                    turnover = result.getBody().turnover;
                } else {
                    turnover = null;
                }

                // NumberUtils.isNumber returns false for null or text, so those go straight to the
                // confirm dialog; "-1" (or "-1.0") parses to -1 and is replaced with the
                // "unavailable" text, which is also written back into the result before the
                // warning is shown.
                if (NumberUtils.isNumber(turnover)) {
                    if (NumberUtils.toDouble(turnover) == -1) {
                        turnover = getString(R.string.unavailable);
                        result.getBody().turnover = turnover;
                        showTurnoverWarning(result, count);
                    }
                    else {
                        showGetReportDialog(result, count);
                    }
                }
                else {
                    showGetReportDialog(result, count);
                }
            }
        }
        else {
            DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
            dialogUtils.showDialog("Error getting property count", activity);
            String errorText = "";
            if (result == null) {
                errorText += "Error getting farm count.";
                errorText += " No result returned.";
            }
            else if (result.getError() != PropertyInfoService.ErrorCode.OK) {
                errorText = "Error getting farm count. Error: " + result.getErrorMessage();
            }
            else {
                logger.severe("Error getting farm count.");
            }
        }

        logger.info("Enabling button");
        if (getCountBtn != null) {
            getCountBtn.setEnabled(true);
        }
    }

    /**
     * Builds the confirm message from the service notice lines, the count and, only when turnover
     * is non-empty, a formatted turnover-rate fragment; with the farmPurchase setting on it throws
     * instead of showing a dialog.
     */
    private void showGetReportDialog(final WebServiceResult<FarmCount> result, int count) {
        // get the message from the web service
        getMainActivity(activity -> {
            String[] serviceMessage = result.getBody().message;
            String notice = FarmReportHelper.Companion.getNoticeString(serviceMessage, activity);
            String rate = "";
            if (turnover != null && turnover.length() > 0) {
                rate = getString(R.string.turnover_rate_param, turnover);
            }
            Settings settings = new Settings(activity);
            if (settings.farmPurchase(activity)) {
                throw new UnsupportedOperationException("Farm report in app purchase needs to be updated to use RevenueCat");
            }
            String msg = getString(R.string.farm_report_confirm, notice, count, rate);
            showGetReportDialog(activity, msg);
        });
    }

    /**
     * Looks up the "report.farm" entitlement; if missing it logs and reports a system error,
     * otherwise the monthly offering's store price is added to the confirm-with-purchase message.
     */
    private void showReportConfirmPurchaseDialog(DialogUtils dialogUtils, MainActivity activity, String notice, int count, String rate, Map<String, Entitlement> entitlements) {
        Entitlement entitlement = entitlements.get("report.farm");
        if (entitlement == null) {
            logger.severe("Farm report was not found in list of purchasable products");
            dialogUtils.reportSystemError(activity);
            return;
        }

        Offering offering = entitlement.getOfferings().get("monthly");
        String price = offering.getSkuDetails().getPrice();
        String msg = getString(R.string.farm_report_confirm_purchase, notice, count, rate, price);
        showGetReportDialog(activity, msg);
    }

    /**
     * Logs the billing service's error text and shows the generic system-error dialog.
     */
    private void reportBillingError(DialogUtils dialogUtils, MainActivity activity, String error) {
        logger.severe("Error querying billing service: " + error);
        dialogUtils.reportSystemError(activity);
    }

    /**
     * The positive button starts getReport; cancel only dismisses, so nothing is fetched.
     */
    private void showGetReportDialog(FragmentActivity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        DialogInterface.OnClickListener noListener = (dialog, id) -> {
            // do nothing
        };

        builder.setMessage(msg);
        builder.setPositiveButton(R.string.get_report, (dialog, id) -> getReport());
        builder.setNegativeButton(android.R.string.cancel, noListener);
        AlertDialog dialog = builder.create();
        DialogUtils.Companion.setButtonTextColor(dialog);
        dialog.show();
    }

    /**
     * OK continues to the normal confirm dialog with the same result and count; the dialog has no
     * other button, so dismissing it any other way ends the flow.
     */
    private void showTurnoverWarning(final WebServiceResult<FarmCount> result, final int count) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.turnover_unavailable));
        // allow run report
        builder.setPositiveButton(android.R.string.ok, (dialog, id) -> showGetReportDialog(result, count));
        AlertDialog dialog = builder.create();
        DialogUtils.Companion.setButtonTextColor(dialog);
        dialog.show();
    }

    /**
     * Starts an in-app purchase of "report.farm" through the main activity with a listener kept in
     * the callback object. A completed purchase marks the cloud record as purchased, and the
     * report opens at once without waiting for that background save. A failed purchase only shows
     * a dialog, and the restore and info-update callbacks are ignored.
     */
    private void promptForPurchase(FarmReport report, CloudFarmReport cloudReport) {
        GenericCallback<MainActivity> r = new GenericCallback<MainActivity>() {
            private Purchases.PurchasesListener listener;

            @Override
            public void done(MainActivity activity) {
                listener = new Purchases.PurchasesListener() {
                    private final DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);

                    @Override
                    public void onCompletedPurchase(@NonNull String sku, @NonNull PurchaserInfo purchaserInfo) {
                        logger.info("Completed purchase " + sku);
                        cloudReport.setPurchased();
                        cloudReport.saveInBackground(ex -> {
                            if (ex == null) {
                                logger.info("Saved purchased flag to farm report record");
                            }
                            else {
                                logger.severe("Error saving farm report purchase status", ex);
                                dialogUtils.showDialog(
                                        "An error occurred recording your report purchase.  You will need to contact support " +
                                        "in order to gain access to this report in the future.", activity);
                            }
                        });
                        showReport(report, cloudReport, activity);
                    }

                    @Override
                    public void onReceiveUpdatedPurchaserInfo(@NonNull PurchaserInfo purchaserInfo) {
                        // ignore
                    }

                    @Override
                    public void onFailedPurchase(int errorCategory, int errorCode, @NonNull String message) {
                        logger.severe("Error consuming report purchase: " + message + " - code " + errorCode);
                        dialogUtils.showDialog("An error occurred in the purchase process.  Please try again or contact support.", activity);
                    }

                    @Override
                    public void onRestoreTransactions(@NonNull PurchaserInfo purchaserInfo) {
                        // ignore

                    }

                    @Override
                    public void onRestoreTransactionsFailed(int errorCategory, int errorCode, @NonNull String message) {
                        // ignore
                    }
                };
                activity.purchase("report.farm", "inapp", listener);
            }
        };
        getMainActivity(r);
    }

    /**
     * Runs the save as a chain of callbacks: find a name for the report, let the subclass fill the
     * local report, add the owner name, create the cloud record with the filter JSON, and ask the
     * user for a name. It then stores that name and the creation time on both records and saves
     * the cloud record in the background. After that the report is saved locally and either the
     * purchase flow or the report screen starts. Each failure along the chain logs and shows the
     * same "unable to save" dialog.
     */
    private void promptForSave(final WebServiceFarmReport result) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        final FarmReport report = new FarmReport(activity);
        DialogUtils dialogUtils = DialogUtils.Companion.getInstance(activity);
        GenericCallback<String> saveWithName = foundName -> {
            setUpReportForSave(report, foundName, result, () -> {
                report.fillInOwnerName();
                CloudFarmReport.save(report, farmFilters.getFilter().toString(), activity, cloudReport -> {
                    // The cloud object id is kept on the local report so the two records stay
                    // linked.
                    report.setCloudId(cloudReport.getObjectId());
                    activity.hideProgress();
                    FarmReportHelper.Companion.editReportName("Save", false, "", null, activity, name -> {
                        // Toggles the soft keyboard once a name is entered, undoing the forced
                        // show below.
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        activity.showProgress(R.string.saving_report);
                        cloudReport.setName(name);
                        report.setName(name);
                        report.createDate = new Date();
                        cloudReport.saveInBackground(ex -> {
                            if (ex == null) {
                                logger.info("Saved farm " + cloudReport.getObjectId());
                                // The local save happens only after the cloud save succeeds, so a
                                // failed cloud save leaves no local copy from this step.
                                report.save();
                                Settings settings = new Settings(activity);

                                if (settings.farmPurchase(activity)) {
                                    promptForPurchase(report, cloudReport);
                                }
                                else {
                                    showReport(report, cloudReport, activity);
                                }
                            }
                            else {
                                logger.severe("Error saving farm report", ex);
                                dialogUtils.showDialog("An error occurred - unable to save report", activity);
                            }
                        });
                    }, ex -> {
                        logger.severe("Error saving farm report", ex);
                        dialogUtils.showDialog("An error occurred - unable to save report", activity);
                    });
                    // Forces the keyboard up for the name dialog opened just above; the name
                    // callback toggles it again.
                    if (inputMethodManager != null) {
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }, ex -> {
                    logger.severe("Error saving farm report", ex);
                    dialogUtils.showDialog("An error occurred - unable to save report", activity);
                });
            });
        };
        CloudFarmReport.findName(activity, name -> {
            saveWithName.done(name);
        }, ex -> {
            logger.severe("Error saving farm report", ex);
            dialogUtils.showDialog("An error occurred - unable to save report", activity);
        });
    }

    /**
     * The subclass fills the report from the service result and must call done for the save chain
     * to continue.
     */
    protected abstract void setUpReportForSave(FarmReport report, String name, WebServiceFarmReport result, SimpleCallback done);

    /**
     * Hands the local report id and the parceled cloud record to the report fragment that replaces
     * this map.
     */
    private void showReport(FarmReport report, CloudFarmReport cloudReport, MainActivity activity) {
        Bundle args = new Bundle();
        args.putLong("reportId", report.getId());
        args.putParcelable("cloudReport", Parcels.wrap(cloudReport));
        activity.replaceFragment(new FarmReportFragment(), args);
    }

    /**
     * Flips drawMode and shows either the draw-mode layout or the bottom bar, never both.
     */
    void toggleDrawMode() {
        drawMode = ! drawMode;

        View mode = rootView.findViewById(R.id.drawModeLayout);
        View bar = rootView.findViewById(R.id.bottomBar);

        if (drawMode) {
            mode.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
        }
        else {
            mode.setVisibility(View.GONE);
            bar.setVisibility(View.VISIBLE);
        }
    }

    private void showFilters() {
        rootView.findViewById(R.id.farm_filters).setVisibility(View.VISIBLE);
    }

    /**
     * Enables the count button again and, when a farm subscription is required, checks entitlement
     * before the user can use the map. Without one, a non-cancelable progress stays up while the
     * saved report count loads. With the free limit at N, a user holding N or more reports gets
     * the subscription prompt, whose purchase or cancel ends the progress. Fewer than N, or a
     * failed count, just hides it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getCountBtn != null) {
            getCountBtn.setEnabled(true);
        }
        getMainActivity(activity -> {
            Settings settings = new Settings(activity);
            if (settings.isFarmSubscriptionRequired()) {
                logger.info("Farm subscription required, checking subscription status");
                InAppProduct.FarmSubscription farmSubscription = new InAppProduct.FarmSubscription();
                boolean subscribed = farmSubscription.userHasEntitlement(activity);
                if (! subscribed) {
                    logger.info("User does not have farm subscription");
                    activity.showNonCancelableProgress();
                    CloudFarmReport.getReportCount(activity, count -> {
                        if (count >= InAppProduct.FarmSubscription.Companion.getFARM_REPORT_FREE_LIMIT()) {
                            promptForSubscription(activity);
                        }
                        else {
                            activity.hideProgress();
                        }
                    }, ex -> {
                        logger.severe("Error checking farm count", ex);
                        activity.hideProgress();
                    });
                }
                else {
                    logger.info("Farm subscription purchased");
                    activity.hideProgress();
                }
            }
            else {
                activity.hideProgress();
            }
            // Credits are shown only for the provider tested here, and showCredits checks the same
            // provider again along with its resource flag.
            if (new Settings(activity).isBlackKnight(activity)) {
                showCredits();
            }
            activity.track("neighborhood_farm", "map_view");
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes credits and rebuilds farmFilters when onPause has dropped it. It then decides
        // whether to auto-open filters and restores the last camera. Filter state is restored
        // last, once farmFilters is certain to exist.
        logger.info("FarmMap.onResume");

        // reload the credit count
        showCredits();

        // in some cases can restart with onResume and no onCreate to set up filters
        if (farmFilters == null) {
            farmFilters = new FarmFilters(rootView, getActivity());
        }

        // On the first visit the stored flag is false, so it is set to true and the panel opens
        // after FILTER_DELAY; in a later process the flag is already true and the static switch is
        // turned off instead.
        if (showFilters) {
            if (storage.getBoolean("dont_show_farm_filters")) {
                showFilters = false;
            } else {
                // show it the next time the user goes there
                storage.setBoolean("dont_show_farm_filters", true);
            }
        }

        if (showFilters) {
            new Handler().postDelayed(() -> {
                // Cleared before opening so later resumes in the same process don't open the panel
                // again.
                showFilters = false;
                showFilters();
            }, FILTER_DELAY);
        }

        // display map at last location
        isLocationEnabled(enabled -> {
            if (enabled) {
                // The saved center (JSON with lat and lon) is used with the saved zoom; without it
                // the camera falls back to prevLocation, and if that is null too it stays put.
                String farmCamera = storage.getItem("farm_map_center");
                
                if (farmCamera != null) {
                  JSONUtils json = new JSONUtils();
                  JsonObject cameraJson = json.fromString(farmCamera);

                  double lat = cameraJson.get("lat").getAsDouble();
                  double lon = cameraJson.get("lon").getAsDouble();
                  float zoom = storage.getFloat("farm_map_zoom");
                  moveCamera(new LatLng(lat, lon), zoom);
                }
                else if (prevLocation != null) {
                  moveCamera(prevLocation);
                }
            }
        });

        farmFilters.restoreState();
    }

    /**
     * get callback for the current camera position
     */
    @Override
    public void onPause() {
        // The camera center is stored as JSON with lat and lon and the zoom as a separate float,
        // the same two keys onResume reads. Any exception is logged and then rethrown. farmFilters
        // is dropped at the end, which is why onResume rebuilds it.
        super.onPause();
        try {
            getCamera(camera -> {
                LatLng target = camera.target;
                float zoom = camera.zoom;
                JsonObject cameraJson = new JsonObject();
                cameraJson.addProperty("lat", target.latitude);
                cameraJson.addProperty("lon", target.longitude);
                storage.setItem("farm_map_center", cameraJson.toString());
                storage.setFloat("farm_map_zoom", zoom);
            });
        }
        catch (Exception ex) {
            logger.severe("Error exiting farm map", ex);
            // rethrow
            throw ex;
        }
        farmFilters = null;
    }

    /**
     * showFooter adds the extra footer. The optional action runs only after OK, and a ticked box
     * suppresses later draw help.
     */
    private void showHelp(boolean showFooter, final Runnable then) {
        Context context = getActivity();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against rootView without attaching it, so the view can be placed in the dialog.
        View alertLayout = layoutInflater.inflate(R.layout.report_help, (ViewGroup) rootView, false);

        final CheckBox cb = alertLayout.findViewById(R.id.dontShowAgain);

        final TextView helpTxt = alertLayout.findViewById(R.id.helpText);
        helpTxt.setText(getHelpText());

        if (showFooter) {
            alertLayout.findViewById(R.id.farmHelpFooter).setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setView(alertLayout);
        // Not cancelable, so OK is the only way out and the box and the follow-up action are
        // always handled.
        alert.setCancelable(false);
        alert.setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) -> {
            if (cb.isChecked()) {
                Settings settings = new Settings(getActivity());
                settings.setSuppressFarmHelp();
            }

            if (then != null) {
                then.run();
            }
        });
        AlertDialog dialog = alert.create();
        DialogUtils.Companion.setButtonTextColor(dialog);
        dialog.show();
    }

    /**
     * Shows the provider's credit count when the resource flag and provider allow it. A count of
     * 1234 shows as "1,234 Credits" in a US-style locale. A missing body or count, or a thrown
     * error, hides the text. A body with a count but a non-OK status or a count of -1 leaves the
     * text as it was. Unsupported setups hide both the progress and the text.
     */
    private void showCredits() {
        getMainActivity(activity -> {
            AppUtils.Companion.getInstance(activity).logCurrentMethod(new Object() {});
            TextView text = rootView.findViewById(R.id.creditsTxt);
            boolean supported = getResources().getBoolean(R.bool.show_farm_credits) && new Settings(activity).isBlackKnight(activity);
            if (supported) {
                BlackKnightInfoService farmService = BlackKnightInfoService.Companion.getInstance(activity);
                farmService.getFarmCredits(activity, result -> {
                    if (result != null && result.getBody() != null && result.getBody().count != null) {
                        if (result.getError() == PropertyInfoService.ErrorCode.OK && result.getBody().count > -1) {
                            String formatted = NumberFormat.getInstance().format(result.getBody().count);
                            text.setText(formatted + " Credits");
                        }
                    }
                    else {
                        text.setVisibility(View.GONE);
                    }
                }, ex -> {
                    logger.severe("Error getting farm credits", ex);
                    text.setVisibility(View.GONE);
                });
            }
            else {
                activity.hideProgress();
                text.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The subclass fetches the full farm report and calls success with the wrapped result or fail
     * with the error; getReport handles both.
     */
    protected abstract void getFarmReportFromService(FragmentActivity activity, GenericCallback<WebServiceResult<WebServiceFarmReport>> success, GenericCallback<Throwable> fail);

    /**
     * The subclass fetches the property count and calls success or fail; getCount and
     * showCountResults act on the result.
     */
    protected abstract void getFarmCountFromService(FragmentActivity activity, GenericCallback<WebServiceResult<FarmCount>> success, GenericCallback<Throwable> fail);
}
