/*
 * Wraps a key-value local storage with typed getters and setters for login and cached credentials,
 * representative and agent profile data, feature flags, message counters and configuration paths,
 * each accessor mapping to one string key. saveSettings is the bulk path: it takes a server
 * RepData model, writes or clears rep fields depending on whether the account is autofill,
 * overwrites flags and provider data, fills agent fields only where blank, derives a config
 * directory from the container URL, then resets DeviceData and broadcasts a settings-saved intent.
 * getAgentPhoto downloads the stored photo URL on a background thread and reports through success
 * and failure callbacks. saveAgentSettingsRemotely logs in through Parse and pushes the user's
 * settings to the server, retrying the login once.
 */
package com.alremex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.alremex.common.BuildConfig;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.models.RepData;
import com.alremex.common.models.User;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.ParseDotComService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class Settings {
    /**
     * Storage keys; each constant names one stored value, so changing a string leaves values
     * already saved under the old key unreachable.
     */
    private static final String REP_UPDATE_DATETIME = "REP_UPDATE_DATETIME";
    private static final String REP_UPDATE_INTERVAL = "REP_UPDATE_INTERVAL";
    private static final String TLS_USERNAME_KEY = "USERNAME";
    private static final String TLS_PASSWORD_KEY = "PASSWORD";
    private static final String TLS_SECURITY_CODE_KEY = "SECURITY_CODE";
    private static final String TLS_CACHE_USERNAME_KEY = "CACHE_USERNAME";
    private static final String TLS_CACHE_PASSWORD_KEY = "CACHE_PASSWORD";
    private static final String TLS_CACHE_ACCESS_GUID_KEY = "CACHE_ACCESS_GUID";
    private static final String TLS_CACHE_SECURITY_CODE_KEY = "CACHE_SECURITY_CODE";
    private static final String TLS_FARM_KEY = "FARM_KEY";
    private static final String TLS_FARM_KEY_TIMESTAMP = "FARM_KEY_TIMESTAMP";
    private static final String TLS_WALKING_FARM_ENABLED = "WALKING_FARM_ENABLED";

    private static final String REP_PHONE_TYPE_KEY = "REP_PHONE_TYPE";
    private static final String REP_NAME_FIRST_KEY = "REP_NAME_FIRST";
    private static final String REP_NAME_LAST_KEY = "REP_NAME_LAST";
    private static final String AGENT_EMAIL_KEY = "AGENT_EMAIL";
    private static final String AGENT_PHONE_NUM_KEY = "AGENT_PHONE_NUM";
    private static final String CUST_SERV_NUM_KEY = "CUSTOMER_SERVICE_NUMBER";
    private static final String REP_OFFICE_KEY = "REP_OFFICE";
    private static final String REP_OFFICE_STATE_KEY = "rep_office_state";
    private static final String REP_COMPANY_KEY = "REP_COMPANY";
    private static final String ORDER_TITLE_EMAIL = "ORDER_TITLE_EMAIL";
    private static final String REP_PHONE_NUM_KEY = "REP_PHONE_NUM";
    private static final String REP_EMAIL_KEY = "REP_EMAIL";
    private static final String REP_TYPE = "REP_TYPE";
    private static final String TITLE_REP_LABEL = "TITLE_REP_LABEL";
    private static final String FARM_ENABLED = "FARM_ENABLED";
    private static final String CALC_ENABLED = "CALC_ENABLED";
    private static final String COREFACT_ACCOUNT_ID = "corefact_acct_id";
    private static final String AGENT_PHOTO_URL = "agent_photo_url";

    private static final String AGENT_NAME_KEY = "AGENT_NAME";
    private static final String AGENT_FIRST_NAME_KEY = "AGENT_FIRST_NAME";
    private static final String AGENT_LAST_NAME_KEY = "AGENT_LAST_NAME";
    private static final String AGENT_COMPANY_KEY = "AGENT_COMPANY";

    private static final String DEFAULT_STATE = "DEFAULT_STATE";
    private static final String DEFAULT_COUNTY = "DEFAULT_COUNTY";

    private static final String TEST_WS_ADDR_KEY = "testWSAddr";

    private static final String FIRST_RUN = "FIRST_RUN";

    private static final String DATA_PROVIDER = "dataProvider";

    private static final String PARSE_TARGET = "parse_target";
    private static final String SHARE_LABELS = "share_farm_labels";

    private static final String VERSION = "version";
    private static final String FARM_SUBSCRIPTION = "farm_subscription";
    private static final String SUBS_INSTALL_DATE = "farm_subscription_install_date";
    private static final String FARM_GRACE_CHECKED = "farm_subscription_grace_period_checked";
    private static final String FARM_GRACE_NOTIFIED = "farm_subscription_grace_period_notified";
    private static final String PROFILE_DIRECTIONS_MSG_COUNT = "profile_directions_toast_count";
    private static final String FARM_DIRECTIONS_MSG_COUNT = "farm_directions_toast_count";
    private static final String CONFIG_DIR = "config";
    private static final String SUPPRESS_FARM_SORT_WARNING = "suppress_farm_sort_warning";
    private static final String EXTERNAL_USER_ID = "external_user_id";

    private static final String CONFIG_DIRECTORY_KEY = "config_dir";
    private static final String CONFIG_TIMESTAMP = "config_time";
    private static final String CONFIG_URL = "config_url";
    private static final String WALKING_FARM_MARKER_TYPE = "walking_farm_marker_type";
    private static final String DATA_PORTAL_NAME = "data_portal_name";
    private static final String DATA_PORTAL_URL = "data_portal_url";
    private static final String GA_OPT_OUT = "ga_opt_out";
    private static final String SAVE_SUBSCRIPTION = "save_basic_subscription_on_start";

    /**
     * Action broadcast at the very end of saveSettings so registered receivers learn that stored
     * settings changed.
     */
    private static final String INTENT_NAME_SETTINGS_SAVED = "com.alremex.rainier.utils.Settings.settings_saved";

    private final LocalStorage storage;
    private RemoteLogger logger;

    /**
     * Both collaborators come from the context at construction; the logger is used only when the
     * post-login current user is missing in saveAgentSettingsRemotely.
     */
    public Settings(Context ctx) {
        this.logger = RemoteLogger.Instance.getLogger(ctx);
        this.storage = AppUtils.Companion.getInstance(ctx).getLocalStorage();
    }

    public boolean hasUsernamePassword() {
        // True only when both username and password are non-blank; either one missing makes it
        // false.
        return !StringUtilities.isAnyBlank(getUsername(), getPassword());
    }

    public String getSecurityCode() {
        return storage.getItem(TLS_SECURITY_CODE_KEY);
    }

    public boolean setSecurityCode(String value) {
        return storage.setItem(TLS_SECURITY_CODE_KEY, value);
    }

    public String getUsername() {
        return storage.getItem(TLS_USERNAME_KEY);
    }

    public boolean setUsername(String value) {
        return storage.setItem(TLS_USERNAME_KEY, value);
    }

    public String getPassword() {
        return storage.getItem(TLS_PASSWORD_KEY);
    }

    public boolean setPassword(String value) {
        return storage.setItem(TLS_PASSWORD_KEY, value);
    }

    public String getUpdateInterval() {
        return storage.getItem(REP_UPDATE_INTERVAL);
    }

    public String getUpdateDateTimeString() {
        return storage.getItem(REP_UPDATE_DATETIME);
    }

    public String getAgentName() {
        // Returns null only when both parts are blank; otherwise a null part becomes "" and the
        // two are joined by one space, so first "Ann" with last null gives "Ann ".
        String first = getAgentFirstName();
        String last = getAgentLastName();

        if (StringUtilities.isAllBlank(first, last)) {
            return null;
        } else {
            return (first == null ? "" : first) + " " + (last == null ? "" : last);
        }
    }

    /**
     * Writes a key that getAgentName does not read; getAgentName composes its result from the
     * first and last name keys instead.
     */
    public void setAgentName(String name) {
        storage.setItem(AGENT_NAME_KEY, name);
    }

    public String getAgentFirstName() {
        return storage.getItem(AGENT_FIRST_NAME_KEY);
    }

    public String getAgentLastName() {
        return storage.getItem(AGENT_LAST_NAME_KEY);
    }

    public boolean setAgentFirstName(String value) {
        return storage.setItem(AGENT_FIRST_NAME_KEY, value);
    }

    public boolean setAgentLastName(String value) {
        return storage.setItem(AGENT_LAST_NAME_KEY, value);
    }

    public String getAgentEmail() {
        return storage.getItem(AGENT_EMAIL_KEY);
    }
    public boolean setAgentEmail(String value) {
        return storage.setItem(AGENT_EMAIL_KEY, value);
    }

    public String getAgentPhone() {
        return storage.getItem(AGENT_PHONE_NUM_KEY);
    }

    public boolean setAgentPhone(String value) {
        return storage.setItem(AGENT_PHONE_NUM_KEY, value);
    }

    public String getAgentCompany() {
        return storage.getItem(AGENT_COMPANY_KEY);
    }

    public String getRepFirstName() {
        return storage.getItem(REP_NAME_FIRST_KEY);
    }

    public String getRepLastName() {
        return storage.getItem(REP_NAME_LAST_KEY);
    }

    public String getRepFullName() {
        return getRepFirstName() + " " + getRepLastName();
    }

    public String getRepPhone() {
        return storage.getItem(REP_PHONE_NUM_KEY);
    }

    public String getRepPhoneType() {
        return storage.getItem(REP_PHONE_TYPE_KEY);
    }

    public String getCompanyName() {
        return storage.getItem(REP_COMPANY_KEY);
    }

    public String getRepEmail() {
        return storage.getItem(REP_EMAIL_KEY);
    }

    public String getCustomerServiceNumber() {
        return storage.getItem(CUST_SERV_NUM_KEY);
    }

    public String getOfficeName() {
        return storage.getItem(REP_OFFICE_KEY);
    }

    public String getOfficeState() {
        return storage.getItem(REP_OFFICE_STATE_KEY);
    }

    public String getOrderTitleEmail() {
        return storage.getItem(ORDER_TITLE_EMAIL);
    }

    public String getDataProvider() {
        return storage.getItem(DATA_PROVIDER);
    }

    public void setDataProvider(String dataProvider) {
        storage.setItem(DATA_PROVIDER, dataProvider);
    }

    public boolean isDataTrace(Context ctx) {
        return isDataProvider("DataTrace", ctx);
    }

    public boolean isBlackKnight(Context ctx) {
        return isDataProvider("LPS", ctx);
    }

    public boolean isCoreLogic(Context ctx) {
        return isDataProvider("CoreLogic", ctx);
    }

    public boolean isGPS(Context ctx) {
        return isDataProvider("GPS", ctx);
    }

    /**
     * Exact, case-sensitive match against the provider id that saveSettings stores from
     * model.providerId; a null stored value gives false because the literal is the receiver of
     * equals.
     */
    private boolean isDataProvider(String provider, Context ctx) {
        return provider.equals(new Settings(ctx).getDataProvider());
    }

    public String getTitleRepLabel() {
        return storage.getItem(TITLE_REP_LABEL);
    }

    public boolean isFarmEnabled() {
        return storage.getBoolean(FARM_ENABLED);
    }

    public boolean isWalkingFarmEnabled() {
        return storage.getBoolean(TLS_WALKING_FARM_ENABLED);
    }

    public boolean setAgentCompanyName(String value) {
        return storage.setItem(AGENT_COMPANY_KEY, value);
    }

    public String getCachedUsername() {
        return storage.getItem(TLS_CACHE_USERNAME_KEY);
    }

    public void setCachedUsername(String value) {
        storage.setItem(TLS_CACHE_USERNAME_KEY, value);
    }

    public String getCachedPassword() {
        return storage.getItem(TLS_CACHE_PASSWORD_KEY);
    }

    public void setCachedPassword(String value) {
        storage.setItem(TLS_CACHE_PASSWORD_KEY, value);
    }

    public String getCachedSecurityCode() {
        return storage.getItem(TLS_CACHE_SECURITY_CODE_KEY);
    }

    public void setCachedSecurityCode(String value) {
        storage.setItem(TLS_CACHE_SECURITY_CODE_KEY, value);
    }

    public String getCachedKey() {
        return storage.getItem(TLS_CACHE_ACCESS_GUID_KEY);
    }

    public void setCachedKey(String value) {
        storage.setItem(TLS_CACHE_ACCESS_GUID_KEY, value);
    }

    /**
     * Removes only the key; the timestamp written by setFarmKey stays in storage.
     */
    public void clearFarmKey() {
        storage.removeItem(TLS_FARM_KEY);
    }

    public String getFarmKey() {
        return storage.getItem(TLS_FARM_KEY);
    }

    public long getFarmKeyTime() {
        return storage.getLong(TLS_FARM_KEY_TIMESTAMP);
    }

    public void setFarmKey(String value) {
        // The write time is stored beside the key in epoch milliseconds, so getFarmKeyTime reports
        // when the current key was set.
        storage.setItem(TLS_FARM_KEY, value);
        storage.setLong(TLS_FARM_KEY_TIMESTAMP, new Date().getTime());
    }

    public String getExternalUserId() {
        return storage.getItem(EXTERNAL_USER_ID);
    }

    public void setExternalUserId(String value) {
        storage.setItem(EXTERNAL_USER_ID, value);
    }

    public boolean hasExternalUserId() {
        // True only for a non-blank stored id, so an empty string counts as no id.
        return StringUtilities.isNotBlank(getExternalUserId());
    }

    public String getDefaultStateName() {
        return storage.getItem(DEFAULT_STATE);
    }

    public String getDefaultCountyName() {
        return storage.getItem(DEFAULT_COUNTY);
    }

    public void setDefaultState(String value) {
        storage.setItem(DEFAULT_STATE, value);
    }

    public void setDefaultCounty(String value) {
        storage.setItem(DEFAULT_COUNTY, value);
    }

    public boolean shareFarmLabels() {
        return storage.getBoolean(SHARE_LABELS);
    }
    public void setShareFarmLabels(boolean value) {
        storage.setBoolean(SHARE_LABELS, value);
    }

    public boolean isCalculatorsEnabled() {
        return storage.getBoolean(CALC_ENABLED);
    }

    /**
     * Literal key with no constant; the getter below must use the identical string or it will
     * always read the unset value.
     */
    public void setSuppressFarmHelp() {
        storage.setBoolean("suppress_farm_help", true);
    }

    public boolean getSuppressFarmHelp() {
        return storage.getBoolean("suppress_farm_help");
    }

    public void setSuppressFarmSortWarning() {
        storage.setBoolean(SUPPRESS_FARM_SORT_WARNING, true);
    }

    public boolean getSuppressFarmSortWarning() {
        return storage.getBoolean(SUPPRESS_FARM_SORT_WARNING);
    }

    public boolean hasMenuOpened() {
        return storage.getBoolean("menu_opened");
    }

    public void setMenuOpened() {
        storage.setBoolean("menu_opened", true);
    }

    public String getTestWebService() {
        return storage.getItem(TEST_WS_ADDR_KEY);
    }

    public void setTestWebService(String value) {
        storage.setItem(TEST_WS_ADDR_KEY, value);
    }

    public String getWebServiceAddress(Context ctx) {
        // A stored test address overrides the default by being substituted into the URL pattern
        // resource; with nothing stored the fixed default URL resource is returned. Only null
        // selects the default, so an empty stored string still goes through the pattern.
        String address = getTestWebService();

        if (address == null) {
            return ctx.getString(R.string.propertyforce_web_service_url);
        } else {
            return ctx.getString(R.string.web_service_url_pattern, address);
        }
    }

    public String getParseTarget() {
        return storage.getItem(PARSE_TARGET);
    }

    public void setParseTarget(String value) {
        storage.setItem(PARSE_TARGET, value);
    }

    public String getWalkingFarmMarkerType() {
        return storage.getItem(WALKING_FARM_MARKER_TYPE);
    }
    public void setWalkingFarmMarkerType(String type) {
        storage.setItem(WALKING_FARM_MARKER_TYPE, type);
    }

    public int getEulaVersion() {
        return storage.getInt("eula_version");
    }

    public void setEulaVersion(int version) {
        storage.setInt("eula_version", version);
    }

    public String getFirstRun() {
        return storage.getItem(FIRST_RUN);
    }

    public void setFirstRun(String firstRunDate) {
        storage.setItem(FIRST_RUN, firstRunDate);
    }

    public Date getDebugLoggingDate() {
        return storage.getDate("debug_logging_on");
    }

    public void setDebugLoggingDate(Date until) {
        storage.setDate("debug_logging_on", until);
    }

    public boolean infoConfirmed() {
        return storage.getBoolean("personal_info_confirmed");
    }

    public void setInfoConfirmed(boolean confirmed) {
        storage.setBoolean("personal_info_confirmed", confirmed);
    }

    public boolean ccRepOnOrderTitle() {
        return storage.getBoolean("cc_order_title");
    }

    public String getPhotoUrl() {
        return storage.getItem(AGENT_PHOTO_URL);
    }

    public void getAgentPhoto(final Context ctx, final GenericCallback<Drawable> success, final GenericCallback<Throwable> failure) {
        // A blank photo URL is not treated as an error: success receives null immediately on the
        // calling thread, so callers must accept a null Drawable.
        final String url = getPhotoUrl();

        if (StringUtilities.isBlank(url)) {
            success.done(null);
            return;
        }

        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so after a download both callbacks fire on the main thread.
        AsyncTask<Void, Void, Drawable> task = new AsyncTask<Void, Void, Drawable>() {
            // Written by doInBackground and read later by onPostExecute to hand the caught
            // IOException to the failure callback.
            private Exception error;

            @Override
            protected Drawable doInBackground(Void... nulls) {
                try {
                    // Tags network traffic from this worker thread so TrafficStats can attribute
                    // it.
                    TrafficStats.setThreadStatsTag(0x8ae);

                    URL photoUrl = new URL(url);
                    // openConnection only builds the connection object; connect and getInputStream
                    // perform the request, and an HTTP error status makes getInputStream throw an
                    // IOException that lands in the catch below.
                    HttpURLConnection connection = (HttpURLConnection) photoUrl.openConnection();
                    try {
                        connection.connect();

                        try (InputStream stream = connection.getInputStream()) {
                            // decodeStream returns null for data it cannot decode; the
                            // BitmapDrawable is still created and returned non-null, so that case
                            // reaches success.
                            Bitmap bitmap = BitmapFactory.decodeStream(stream);

                            Resources res = ctx.getResources();
                            return new BitmapDrawable(res, bitmap);
                        }
                    } finally {
                        // Runs after try-with-resources has closed the stream, whether decoding
                        // returned or threw.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // Only IOException is caught here; the null return is what onPostExecute reads
                    // as the failure signal.
                    this.error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Drawable result) {
                // Null can only come from the catch path, so error holds the cause passed to
                // failure.
                if (result == null) {
                    failure.done(error);
                } else {
                    success.done(result);
                }
            }
        };

        // Per the AsyncTask contract execute must be called on the main thread.
        task.execute();
    }

    /**
     * Source-only constants naming the purchase-model strings held in resources; of these only
     * TRANSACTIONAL is compared in this class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PurchaseType {
        String FREE = "free";
        String SUBSCRIPTION = "subscription";
        String TRANSACTIONAL = "transactional";
    }

    public boolean farmPurchase(Context context) {
        // True when the farm_model string resource equals "transactional"; "free", "subscription"
        // or any other text gives false.
        return Resource.getString(context,R.string.farm_model).equals(PurchaseType.TRANSACTIONAL);
    }
    public boolean profilePurchase(Context context) {
        return context.getResources().getString(R.string.profile_model).equals(PurchaseType.TRANSACTIONAL);
    }
    public boolean iapEnabled(Context context) {
        // In-app purchase counts as enabled when either the farm or the profile model is
        // transactional.
        return farmPurchase(context) || profilePurchase(context);
    }

    public int getProfileDirectionsMsgCount() {
        return storage.getInt(PROFILE_DIRECTIONS_MSG_COUNT);
    }

    public void incrementProfileDirectionsMsgCount() {
        // Read-modify-write of the stored count: a stored 2 is read, incremented and written back
        // as 3.
        int value = getProfileDirectionsMsgCount();
        value++;

        storage.setInt(PROFILE_DIRECTIONS_MSG_COUNT, value);
    }

    public int getFarmDirectionsMsgCount() {
        return storage.getInt(FARM_DIRECTIONS_MSG_COUNT);
    }

    public void incrementFarmDirectionsMsgCount() {
        int value = getFarmDirectionsMsgCount();
        value++;

        storage.setInt(FARM_DIRECTIONS_MSG_COUNT, value);
    }

    public void setConfigDirectory(String path) {
        storage.setItem(CONFIG_DIRECTORY_KEY, path);
    }

    public String getCurrentConfigDirectory() {
        return storage.getItem(CONFIG_DIRECTORY_KEY);
    }

    public Date getConfigTimestamp() {
       return storage.getDate(CONFIG_TIMESTAMP);
    }

    public void setConfigTimestamp(Date timestamp) {
        storage.setDate(CONFIG_TIMESTAMP, timestamp);
    }

    public String getConfigUrl() {
        return storage.getItem(CONFIG_URL);
    }

    public String getDataPortalName() {
        return storage.getItem(DATA_PORTAL_NAME);
    }

    public String getDataPortalUrl() {
        return storage.getItem(DATA_PORTAL_URL);
    }

    public boolean isGaOptOut() {
        return storage.getBoolean(GA_OPT_OUT);
    }

    public void setGaOptOut(boolean value) {
        storage.setBoolean(GA_OPT_OUT, value);
    }

    public void setSaveSubscription(boolean value) {
        storage.setBoolean(SAVE_SUBSCRIPTION, value);
    }

    public void setSubscriptionInstallDate(Date date) {
        storage.setDate(SUBS_INSTALL_DATE, date);
    }

    public Date getSubscriptionInstallDate() {
        return storage.getDate(SUBS_INSTALL_DATE);
    }

    public void setFarmGraceChecked(boolean value) {
        storage.setBoolean(FARM_GRACE_CHECKED, value);
    }

    public boolean isFarmGraceChecked() {
        return storage.getBoolean(FARM_GRACE_CHECKED);
    }

    public void setFarmGraceNotified(boolean value) {
        storage.setBoolean(FARM_GRACE_NOTIFIED, value);
    }

    public boolean isFarmGraceNotified() {
        return storage.getBoolean(FARM_GRACE_NOTIFIED);
    }

    public String getPreviousVersion() {
        return storage.getItem(VERSION);
    }

    public void setVersion() {
        storage.setItem(VERSION, BuildConfig.VERSION_NAME);
    }

    public boolean isFarmSubscriptionRequired() {
        return storage.getBoolean(FARM_SUBSCRIPTION);
    }

    public void setCorefactAccountId(Integer value) {
        // The Integer is unboxed for setInt, so a null argument throws NullPointerException.
        storage.setInt(COREFACT_ACCOUNT_ID, value);
    }

    public Integer getCorefactAccountId() {
        return storage.getInt(COREFACT_ACCOUNT_ID);
    }

    public void saveSettings(String securityCode, RepData model, Context ctx) {
        // Case-insensitive, so "autofill" and "AutoFill" both select the autofill branch; a null
        // repType gives false because the literal is the receiver.
        boolean autofill = "AUTOFILL".equalsIgnoreCase(model.repType);
        String updateInterval = model.updateInterval;

        // A null interval leaves the previously stored interval in place rather than clearing it.
        if (null != updateInterval)  {
            storage.setItem(REP_UPDATE_INTERVAL, updateInterval);
        }

        // Read before REP_TYPE is overwritten further down, so it still holds the type from the
        // previous save and lets the code detect a switch away from autofill.
        String previousType = storage.getItem(REP_TYPE);

        if (autofill) {
            storage.setItem(REP_EMAIL_KEY,model.email);
            storage.setItem(REP_NAME_FIRST_KEY, model.nameFirst);
            storage.setItem(REP_NAME_LAST_KEY, model.nameLast);
            storage.setItem(REP_PHONE_NUM_KEY,model.phone);
            storage.setItem(REP_PHONE_TYPE_KEY,model.primaryPhoneType);
            if (null != updateInterval) {
                storage.setItem(REP_UPDATE_INTERVAL, updateInterval);
            }

            // Records the autofill time as epoch milliseconds in string form, which
            // getUpdateDateTimeString returns unparsed.
            Calendar cal = Calendar.getInstance();
            long date = cal.getTimeInMillis();
            storage.setItem(REP_UPDATE_DATETIME, Long.toString(date));
        } else if (previousType != null && previousType.equalsIgnoreCase("AUTOFILL")) {
            // they were previously autofill, it's now not set up this way...
            storage.removeItem(REP_COMPANY_KEY);
            // Company and customer-service number removed above are written again from the model
            // below, so after this branch only email, first and last names and phone number stay
            // cleared; phone type is left as it was.
            storage.removeItem(REP_EMAIL_KEY);
            storage.removeItem(REP_NAME_FIRST_KEY);
            storage.removeItem(REP_NAME_LAST_KEY);
            storage.removeItem(REP_PHONE_NUM_KEY);
            storage.removeItem(CUST_SERV_NUM_KEY);
        }

        // non autofill or merge specific setting below

        storage.setItem(TLS_SECURITY_CODE_KEY, securityCode);

        // From here on every value is overwritten on each save, autofill or not, with whatever the
        // model carries.
        storage.setItem(DATA_PROVIDER, model.providerId);
        storage.setItem(REP_TYPE, model.repType);
        storage.setItem(REP_COMPANY_KEY, model.company);
        storage.setItem(REP_OFFICE_KEY, model.office);
        storage.setItem(REP_OFFICE_STATE_KEY, model.officeState);
        storage.setItem(CUST_SERV_NUM_KEY, model.custServNum);
        storage.setItem(ORDER_TITLE_EMAIL, model.orderTitleEmail);

        // Flags are replaced outright, so a feature turned off in the model turns off locally on
        // the next save.
        storage.setBoolean(FARM_ENABLED, model.farmEnabled);
        storage.setBoolean(TLS_WALKING_FARM_ENABLED, model.walkingFarmEnabled);
        storage.setBoolean(CALC_ENABLED, model.calculatorsEnabled);

        storage.setItem(TITLE_REP_LABEL, model.titleRepLabel);

        storage.setBoolean("cc_order_title", model.ccOnOrderTitle);

        storage.setItem(AGENT_PHOTO_URL, model.photoUrl);

        storage.setItem(DATA_PORTAL_NAME, model.dataPortalName);
        storage.setItem(DATA_PORTAL_URL, model.dataPortalUrl);

        // farmSubscription may be null; null is stored as false instead of being unboxed, which
        // would throw.
        storage.setBoolean(FARM_SUBSCRIPTION, model.farmSubscription == null ? false : model.farmSubscription);

        // see if we should write the configuration directory...
        String configUrl = model.containerUrl;

        if (StringUtilities.isNotBlank(configUrl)) {
            storage.setItem(CONFIG_URL, configUrl);
            String fileName = configUrl.substring(configUrl.lastIndexOf("/"));
            // The File is turned into its path string before the slash-prefixed name is appended,
            // giving filesDir + "/config/abc.zip".
            String path = new File(ctx.getFilesDir(), CONFIG_DIR) + fileName;
            // Drops the first ".zip" match so the directory name is the archive name without
            // extension, e.g. ".../config/abc".
            setConfigDirectory(path.replaceFirst("\\.zip", ""));
        }

        // user information
        if (StringUtilities.isNotBlank(model.externalUserId)) {
            // only set the user's external fields if they are not set yet,
            // otherwise it's the agent provided information
            setIfNotSet(AGENT_COMPANY_KEY, model.userCompany);
            setIfNotSet(AGENT_EMAIL_KEY, model.userEmail);
            // The combined name is stored under AGENT_NAME_KEY, while the separate first and last
            // keys written next are what getAgentName reads.
            setIfNotSet(AGENT_NAME_KEY, model.userFirst + " " + model.userLast);
            setIfNotSet(AGENT_FIRST_NAME_KEY, model.userFirst);
            setIfNotSet(AGENT_LAST_NAME_KEY, model.userLast);
            setIfNotSet(AGENT_PHONE_NUM_KEY, model.userPhone);
        }

        // Called after all writes so that whatever DeviceData resets is rebuilt from the new
        // values; the broadcast then comes last so receivers see the completed state.
        DeviceData.Companion.reset();

        Intent intent = new Intent();
        intent.setAction(INTENT_NAME_SETTINGS_SAVED);
        // sendBroadcast returns without waiting for receivers to run.
        ctx.sendBroadcast(intent);
    }

    private void setIfNotSet(String key, String value) {
        String existing = storage.getItem(key);

        // An existing non-blank value is kept even when the model differs; a blank one is
        // replaced, even by a null model value.
        if (StringUtilities.isBlank(existing)) {
            storage.setItem(key, value);
        }
    }

    // will save the public settings remotely in the user table
    public void saveAgentSettingsRemotely(final Context ctx) {
        // The public entry allows exactly one repeat of a failed login.
        this.saveAgentSettingsRemotely(ctx, true);
    }

    private void saveAgentSettingsRemotely(final Context ctx, final boolean retryOnFailure) {
        // User.logIn reports through the callback; all further work, including any retry, happens
        // inside it.
        User.logIn(ctx, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e == null) {
                    // The user is read from ParseUser.getCurrentUser rather than the callback
                    // argument, and cast to User so its saveSettings can be called; the null check
                    // below guards it.
                    final User currentUser = (User) ParseUser.getCurrentUser();

                    if (currentUser == null) {
                        logger.severe("Just logged in, but parse current user is null.  What??");
                        return;
                    }

                    // The upload is passed as a lambda to User.saveSettings, which decides when
                    // saveWithRetry runs; the SaveCallback only logs the outcome, so callers of
                    // this method receive no result.
                    currentUser.saveSettings(ctx, () -> ParseDotComService.Companion.saveWithRetry(currentUser, ctx, new SaveCallback() {
                        @Override
                        public void done(ParseException saveError) {
                            if (saveError == null) {
                                Log.d("PropertyForce", "Save of user " + currentUser.getUsername() + " successful");
                            } else {
                                Log.e("PropertyForce", "Error saving user", saveError);
                            }
                        }
                    }));
                } else {
                    // A failed login triggers one more attempt with retryOnFailure false, so a
                    // second failure is logged and stops; errors from the save itself are not
                    // retried by this method.
                    if (retryOnFailure) {
                        saveAgentSettingsRemotely(ctx, false);
                    } else {
                        Log.e("PropertyForce", "Error saving user", e);
                    }
                }
            }
        });
    }
}
