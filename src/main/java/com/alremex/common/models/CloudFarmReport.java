/*
 * Models a farm report kept as a Parse "Farm" object, with each getter and setter reading or
 * writing one key. The property list is stored as an org.json JSONArray but given to callers as a
 * Gson JsonArray, converted by JSONUtils in both directions. Static lookups build a query limited
 * to the current user's email, this app or the "any app" name, and non-deleted reports. When no
 * user is present they log in once and try again. Results and errors arrive through a pair of
 * GenericCallbacks. Saving a new report fills in missing property statuses and default keys, then
 * saves with retry. findName tries the unnamed name, then numbered variants, until one is unused.
 */
package com.alremex.common.models;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.SimpleCallback;
import com.alremex.common.utils.FileHelper;
import com.alremex.common.utils.JSONUtils;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.ParseDotComService;
import com.alremex.parallel.CustomApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.parceler.Parcel;
import org.parceler.ParcelPropertyConverter;

/**
 * Parceler's BEAN mode goes through the getters and setters, which is how
 * CloudFarmReport$$Parcelable carries name, messages, index, turnover, properties, email and
 * objectId.
 */
@ParseClassName("Farm")
@Parcel(Parcel.Serialization.BEAN)
public class CloudFarmReport extends ParseObject {

    /**
     * One static logger, obtained from the application instance when the class is loaded and
     * shared by every report.
     */
    private static final RemoteLogger logger = RemoteLogger.Instance.getLogger(CustomApplication.getInstance());
    /**
     * Package-private; save uses it to store the filters string passed in by the caller.
     */
    void setFilters(String filters) {
        put("filters", filters);
    }

    private void setPropertyCount(Number propertyCount) {
        put("propertyCount", propertyCount);
    }

    private void setReportVersion(Number number) {
        put("reportVersion", number);
    }
    final static String CLASS_NAME = "Farm";
    /**
     * Each report has its own converter between org.json and Gson arrays, used by getProperties
     * and setProperties.
     */
    private final JSONUtils jsonUtils = new JSONUtils();

    public static void getReports(final Context context,
                                  final GenericCallback<List<CloudFarmReport>> callback,
                                  final GenericCallback<Throwable> onError) {
        // A null name adds no name filter, so every report matching the user, app, deleted and
        // purchase filters comes back.
        getReports((String) null, context, callback, onError);
    }

    private static void getReports(String name,
                                   final Context context,
                                   final GenericCallback<List<CloudFarmReport>> callback,
                                   final GenericCallback<Throwable> onError) {
        // purchased is true here, so when the farm-purchase setting is on only reports marked
        // purchased are listed.
        getQuery(name, true, context, query -> {

            Log.d("PropertyForce", "Getting farm reports");

            // queryWithRetry yields either a result list or an exception, and exactly one of the
            // two callbacks is called.
            ParseDotComService.Companion.queryWithRetry(query, context, (scores, e) -> {
                if (e == null) {
                    callback.done(scores);
                } else {
                    onError.done(e);
                }
            });
        }, onError);
    }

    public static void getReportCount(final Context context,
                                      final GenericCallback<Integer> callback,
                                      final GenericCallback<Throwable> onError) {
        // The count uses the same filters as getReports with no name, so it should equal the size
        // of that list.
        getQuery(null, true, context, query -> query.countInBackground((i, e) -> {
            if (e == null) {
                callback.done(i);
            } else {
                onError.done(e);
            }
        }), onError);
    }

    /* This will also handle user logins for us */
    private static void getQuery(String name,
                                 final Boolean purchased,
                                 final Context ctx,
                                 final GenericCallback<ParseQuery<CloudFarmReport>> callback,
                                 final GenericCallback<Throwable> onError) {

        // Entry point that allows one login attempt when no user is signed in.
        getQuery(name, purchased, ctx, true, callback, onError);
    }

    private static void getQuery(String name,
                                 final Boolean purchased,
                                 final Context ctx,
                                 boolean shouldRetry,
                                 final GenericCallback<ParseQuery<CloudFarmReport>> callback,
                                 final GenericCallback<Throwable> onError) {

        User user = (User) User.getCurrentUser();
        if (user != null) {

            try {
                // Reports are matched on the exact email string returned by demungeEmail; setEmail
                // lowercases what it stores.
                String email = user.demungeEmail(ctx);
                ParseQuery<CloudFarmReport> query = ParseQuery.getQuery(CloudFarmReport.class);
                query.whereEqualTo("email", email);
                String currentAppName = Resource.getString(ctx, R.string.parse_app_name);
                /* Match reports for this app or for any app */
                List<String> appNames = new ArrayList<>();
                appNames.add(currentAppName);
                appNames.add(ctx.getString(R.string.cloud_report_any_app));
                query.whereContainedIn("appName", appNames);
                query.whereEqualTo("isDeleted", false);
                // The purchase filter applies only when the farm-purchase setting is on. A null
                // purchased selects reports without the key; otherwise the value must match
                // exactly.
                if (new Settings(ctx).farmPurchase(ctx)) {
                    if (purchased == null) {
                        query.whereDoesNotExist("isPurchased");
                    } else {
                        query.whereEqualTo("isPurchased", purchased);
                    }
                }
                /* If we have a name, add that as a filter. */
                if (name != null) {
                    // setName keeps nameLower in step with name, so this match ignores case: "My
                    // Farm" and "my farm" both hit.
                    query.whereEqualTo("nameLower", name.toLowerCase());
                }
                // Only these keys are loaded on the results, so other getters on them do not see
                // the stored values for keys left out here.
                query.selectKeys(Arrays.asList("name", "reportDate", "propertyCount", "turnoverRate"));
                // Newest first, so getExistingName's first result is the most recent report with
                // that name.
                query.orderByDescending("reportDate");

                callback.done(query);

            } catch (final Exception e) {
                // Any exception while building the query, including from demungeEmail, goes to
                // onError instead of the callback.
                onError.done(e);
            }

        } else if (shouldRetry) {

            // The login result is not checked; the second call runs with shouldRetry false and
            // reports "not logged in" if there is still no user.
            User.logIn(ctx, (parseUser, e) -> getQuery(name, purchased, ctx, false, callback, onError));

        } else {

            onError.done(new IllegalStateException("User not available or not logged in"));
        }
    }

    public static void getById(final Context ctx,
                               String id,
                               final GenericCallback<CloudFarmReport> callback,
                               final GenericCallback<Throwable> onError) {

        getById(ctx, id, true, callback, onError);
    }

    private static void getById(final Context ctx,
                                String id,
                                boolean shouldRetry,
                                final GenericCallback<CloudFarmReport> callback,
                                final GenericCallback<Throwable> onError) {

        ParseQuery<CloudFarmReport> query = ParseQuery.getQuery(CloudFarmReport.class);

        // Fetches one report by objectId with no selectKeys limit, unlike the list queries.
        query.getInBackground(id, (object, e) -> {
            if (e == null) {
                callback.done(object);
            } else if (shouldRetry) {
                // checkRetry decides whether the error is worth retrying, and the retry passes
                // false, so a report is fetched at most twice.
                ParseDotComService.Companion.checkRetry(e, ctx, shouldRetry_ -> {
                    if (shouldRetry_) {
                        getById(ctx, id, false, callback, onError);
                    } else {
                        onError.done(e);
                    }
                    // checkRetry's callback has to return a value, and null is returned because
                    // nothing uses it.
                    return null;
                });
            } else {
                onError.done(e);
            }
        });
    }

    /* Centralized saving, with retry. */
    public void save(Context context, final GenericCallback<ParseException> callback) {
        // The callback gets the ParseException from saveWithRetry; the static save treats null as
        // success.
        ParseDotComService.Companion.saveWithRetry(this, context, callback::done);
    }

    public static void save(FarmReport farmReport,
                            String filters,
                            final Context context,
                            GenericCallback<CloudFarmReport> callback,
                            final GenericCallback<Throwable> onError) {
        save(farmReport, filters, context, callback, onError, true);
    }

    private static void save(final FarmReport farmReport,
                             String filters,
                             final Context ctx,
                             final GenericCallback<CloudFarmReport> callback,
                             final GenericCallback<Throwable> onError,
                             boolean shouldRetry) {
        final CloudFarmReport report = new CloudFarmReport();

        User user = (User) User.getCurrentUser();
        if (user == null) {
            if (shouldRetry) {
                // Unlike getQuery, a failed login is passed straight to onError, and a successful
                // one retries once with shouldRetry false.
                User.logIn(ctx, (parseUser, e) -> {
                    if (e == null) {
                        save(farmReport, filters, ctx, callback, onError, false);
                    } else {
                        onError.done(e);
                    }
                });
            } else {
                onError.done(new IllegalStateException("User not available or not logged in"));
            }
            return;
        }

        // A new report starts with the last viewed property index at 0.
        report.setIndex(0);
        String email = user.demungeEmail(ctx);

        JsonObject shape = farmReport.getShape();
        // A report with no createDate is dated now.
        Date createDate = farmReport.createDate != null ? farmReport.createDate : new Date();

        JsonArray properties = farmReport.getPropertyArray();
        // This is thrown to the caller, not passed to onError, and nothing has been saved yet.
        if (properties.size() == 0) {
            throw new IllegalStateException("Attempt to save farm report with no properties");
        }

        /* Default any missing statuses to no contact */
        for (JsonElement e : properties) {
            // Each element must be a JSON object, because getAsJsonObject throws on anything else.
            JsonObject property = e.getAsJsonObject();

            /* Remove old status field if it exists */
            property.remove("status_id");

            /* Add status */
            if (!property.has("Status") || property.get("Status").isJsonNull() || property.get("Status").getAsString().length() == 0) {
                // Reached when Status is missing, JSON null or an empty string; for example
                // {"Status": ""} becomes the localized no-contact description.
                property.addProperty("Status", LeadStatus.NO_CONTACT.getDescription(ctx));
            }
        }

        report.setName(farmReport.getName());
        report.setEmail(email);
        // The count is taken after the status pass, which only edits elements and never adds or
        // removes them.
        report.setPropertyCount(properties.size());
        report.setProperties(properties);
        report.setReportDate(createDate);
        report.setReportVersion(1);
        // setTurnover and setWebServiceId skip null values, so those keys stay unset when
        // farmReport has none.
        report.setTurnover(farmReport.turnover);
        // The shape is stored as its JSON text; getShapeCoordinates returns that string.
        report.setShapeCoordinates(shape.toString());
        report.setAppName(Resource.getString(ctx, R.string.parse_app_name));
        report.setWebServiceId(farmReport.reportId);
        report.setFilters(filters);
        // getQuery requires isDeleted to equal false, so the new report sets it explicitly.
        // isPurchased starts false, which matters once the farm-purchase setting is on.
        report.put("isDeleted", false);
        report.put("isPurchased", false);

        /* Set an empty caveats array */
        JSONArray emptyArray = new JSONArray();
        // Caveats start as an empty array, so getMessages on a new report returns an empty String
        // array.
        report.put("reportCaveats", emptyArray);
        if (Resource.getBoolean(ctx, R.bool.auto_subscribe_farm_alerts)) {
            report.setHasAlerts(true);
        }

        // On success the callback gets the same report object that was just saved.
        ParseDotComService.Companion.saveWithRetry(report, ctx, e -> {
            if (e == null) {
                callback.done(report);
            } else {
                onError.done(e);
            }
        });
    }

    public static void getExistingName(Context ctx, final String name,
                                       final GenericCallback<String> callback,
                                       final GenericCallback<Throwable> onError) {
        RemoteLogger logger = RemoteLogger.Instance.getLogger(ctx);
        // The name filter goes through nameLower, so this check ignores case.
        getReports(name, ctx, scores -> {
            if (scores.size() == 0) {
                callback.done(null);
            } else {
                // Duplicates are logged, but the first and therefore newest result is still used.
                if (scores.size() > 1) {
                    logger.severe("Multiple reports found with name " + name);
                }
                CloudFarmReport first = scores.get(0);
                // Returns the stored spelling, which may differ in case from the name that was
                // asked for.
                callback.done(first.getName());
            }
        }, onError);
    }

    public static void findName(Context ctx,
                                final GenericCallback<String> callback,
                                final GenericCallback<Throwable> onError) {

        findName(ctx, null, callback, onError);
    }

    /**
     * n is null for the first try and a number for each later try.
     */
    private static void findName(final Context ctx, final Integer n, final GenericCallback<String> callback,
                                 final GenericCallback<Throwable> onError) {

        String unnamedParam = ctx.getString(R.string.unnamed_report_param);
        String nameToTry;
        if (n == null) {
            nameToTry = ctx.getString(R.string.unnamed_report);
        } else {
            // unnamedParam is a format string filled with n, so each try gives a different
            // numbered name.
            nameToTry = String.format(unnamedParam, n);
        }

        Log.d("PropertyForce", "Checking for report with name " + nameToTry);

        final String resultingName = nameToTry;
        getExistingName(ctx, nameToTry, existingName -> {
            if (existingName == null) {
                Log.d("PropertyForce", "No rows found, name is OK to use");
                callback.done(resultingName);
            } else {

                Log.d("PropertyForce", "There is already a report named " + existingName);

                Integer newN;
                if (n == null) {
                    // The first clash jumps to 2. For example, if the unnamed name and number 2
                    // are taken, the search goes on to 3, and number 3 is returned if it is free.
                    newN = 2;
                } else {
                    newN = n + 1;
                }
                // Each try is one more query inside the previous callback, and the search ends
                // only when a free name is found or a query fails.
                findName(ctx, newN, callback, onError);
            }
        }, onError);
    }

    public static void subscribeAllAlerts(Context context,
                                          boolean hasAlerts,
                                          final SimpleCallback callback,
                                          final GenericCallback<Throwable> onError) {
        // The reports come from the selectKeys-limited query, then the flag is set on each and all
        // of them are saved in one batch without saveWithRetry.
        CloudFarmReport.getReports(context, scores -> {
            for (CloudFarmReport report : scores) {
                report.setHasAlerts(hasAlerts);
            }
            CloudFarmReport.saveAllInBackground(scores, e -> {
                if (e == null) {
                    callback.done();
                } else {
                    logger.severe("Error saving farm reports");
                    onError.done(e);
                }
            });
        }, e -> {
            onError.done(e);
        });
    }

    public String getName() {
        return getString("name");
    }

    /**
     * name must not be null, because it is lowercased to fill nameLower for case-insensitive
     * lookups.
     */
    public void setName(String name) {
        put("name", name);
        put("nameLower", name.toLowerCase());
    }

    public String getWSId() {
        return getString("webServiceId");
    }

    /**
     * A missing properties key gives an empty JsonArray rather than null. Callers such as
     * updateProperty write their edits back with setProperties.
     */
    public JsonArray getProperties() {

        JSONArray propertiesArray = getPropertiesRaw();

        if (propertiesArray == null) {
            return new JsonArray();
        } else {
            return jsonUtils.convert(propertiesArray);
        }
    }

    private JSONArray getPropertiesRaw() {
        return getJSONArray("properties");
    }

    /**
     * num is a 1-based property number. Position num-1 is tried first, then every element is
     * scanned for a matching A000_PropertyNumber. For example, num 3 checks index 2 first, and an
     * unknown number throws IllegalArgumentException.
     */
    public JsonObject getProperty(int num) {
        JsonArray properties = getProperties();

        if (num >= 1 && num <= properties.size()) {
            JsonObject p = properties.get(num - 1).getAsJsonObject();
            if (checkPropertyNumber(num, p)) {
                return p;
            }
        }

        for (int i = 0; i < properties.size(); i++) {
            JsonObject p1 = properties.get(i).getAsJsonObject();
            if (checkPropertyNumber(num, p1)) {
                return p1;
            }
        }

        throw new IllegalArgumentException("Property number " + num + " not found");
    }

    private boolean checkPropertyNumber(int num, JsonObject property) {
        // Every property is expected to carry A000_PropertyNumber; if it is absent, get returns
        // null and this call throws.
        return property.get("A000_PropertyNumber").getAsInt() == num;
    }

    public int getPropertyCount() {
        return getInt("propertyCount");
    }

    /**
     * Recounts from the stored raw array, giving 0 when there is none; it does not save.
     */
    public void setPropertyCount() {

        JSONArray p = getPropertiesRaw();
        if (p == null) {
            setPropertyCount(0);
        } else {
            setPropertyCount(p.length());
        }
    }

    /**
     * Tells Parceler to carry this property with JsonArrayParcelConverter, the same converter the
     * parcel wrapper calls.
     */
    @ParcelPropertyConverter(JSONUtils.JsonArrayParcelConverter.class)
    public void setProperties(JsonArray properties) {
        try {
            // If conversion fails, the error is logged and the previously stored list stays in
            // place.
            put("properties", jsonUtils.convert(properties));
        } catch (JSONException e) {
            logger.severe("Error setting property list", e);
        }
    }

    /**
     * index is a 0-based position, not a property number. JsonArray.set throws if it is out of
     * range, and nothing is saved here.
     */
    public void updateProperty(int index, JsonObject property) {
        JsonArray properties = getProperties();
        properties.set(index, property);
        setProperties(properties);
    }

    public void deleteProperty(int index) {
        JsonArray array = getProperties();
        array.remove(index);
        setProperties(array);
        // The count is recomputed because the array shrank by one; updateProperty keeps the size,
        // so it leaves the count alone.
        setPropertyCount();
    }

    /**
     * Status is stored as the localized description, the same form save uses for its no-contact
     * default; index is a 0-based position.
     */
    public void updateStatus(int index, LeadStatus status, Context context) {
        JsonArray properties = getProperties();

        JsonObject property = properties.get(index).getAsJsonObject();
        LeadStatusLog.log("Current status of property " + index + " is " + property.get("Status") + ", updating to " + status.getDescription(context), context);
        property.addProperty("Status", status.getDescription(context));
        LeadStatusLog.log("Set status on JSON object, updating property list", context);
        setProperties(properties);
    }

    public String getTurnover() {
        return getString("turnoverRate");
    }

    /**
     * Null leaves any existing turnover unchanged.
     */
    public void setTurnover(String turnover) {
        if (turnover == null) {
            return;
        }
        put("turnoverRate", turnover);
    }

    public String getShapeCoordinates() {
        return getString("shapeCoordinates");
    }

    private void setShapeCoordinates(String allCoordinates) {
        put("shapeCoordinates", allCoordinates);
    }

    public void setWebServiceId(String id) {
        if (id == null) {
            return;
        }
        put("webServiceId", id);
    }

    public Date getReportDate() {
        return getDate("reportDate");
    }

    private void setReportDate(Date reportDate) {
        put("reportDate", reportDate);
    }

    public String[] getMessages() {
        // Null entries become empty strings and every other entry its toString; the array has one
        // String per stored caveat.
        JSONArray rawMessages = getJSONArray("reportCaveats");
        String[] messages = new String[rawMessages.length()];
        for (int i = 0; i < rawMessages.length(); i++) {
            Object o = rawMessages.opt(i);
            messages[i] = o == null ? "" : o.toString();
        }
        return messages;
    }

    public void setMessages(String[] messages) {
        // Each message becomes one element of reportCaveats, in order.
        put("reportCaveats", new JSONArray(Arrays.asList(messages)));
    }

    private void setAppName(String appName) {
        put("appName", appName);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        /* Stored in lowercase */
        put("email", email.toLowerCase());
    }

    public int getIndex() {
        // Stored under indexOfLastPropertyViewed, the same key setIndex writes.
        return getInt("indexOfLastPropertyViewed");
    }

    public void setIndex(int indexOfLastPropertyViewed) {
        put("indexOfLastPropertyViewed", indexOfLastPropertyViewed);
    }

    public void setPurchased() {
        put("isPurchased", true);
    }

    public void deleteReport() {
        /* Soft delete: the report is flagged as deleted instead of being removed from Parse. */
        put("isDeleted", true);
        // A deleted report also stops receiving alerts.
        setHasAlerts(false);
        // saveEventually stores the change locally and sends it when it can, and no callback
        // reports the outcome.
        saveEventually();
    }

    public String getCsvFilename() {
        return getFilename(".csv");
    }

    public void setLastViewedDate() {
        /* Always set to the current date. */
        put("viewedAt", new Date());
    }

    public void setShowFarmAlertSummary() {
        // Always stores false, so showFarmAlertSummary() returns false afterwards.
        put("showFarmAlertSummary", false);
    }

    private String getFilename(String extension) {
        // The name passes through cleanFileName first, giving FARM_EXPORT_ plus the cleaned name
        // plus the extension, such as ".csv".
        return "FARM_EXPORT_" + new FileHelper().cleanFileName(getName()) + extension;
    }

    @Override
    @ParcelPropertyConverter(ParseDotComService.ParseACLParcelConverter.class)
    public ParseACL getACL() {
        return super.getACL();
    }

    /**
     * Uses the first alert's date when there are alerts, otherwise the report date.
     */
    public void getLastUpdatedDate(Context context, GenericCallback<Date> callback, GenericCallback<Throwable> onError) {
        getAlertDate(context,
            date -> {
                if (date == null) {
                    callback.done(getReportDate());
                } else {
                    callback.done(date);
                }
            },
            e -> {
                onError.done(e);
            });
    }

    private void getAlertDate(Context context, GenericCallback<Date> callback, GenericCallback<Throwable> onError) {
        // cloudOnly is false here; the first alert in the returned list supplies the date.
        getAlerts(false, context, alerts -> getAlertDate(alerts, callback), e -> onError.done(e));
    }

    private void getAlertDate(List<FarmAlert> alerts, final GenericCallback<Date> callback) {
        // A null or empty list gives null, which getLastUpdatedDate replaces with reportDate.
        if (alerts == null || alerts.size() == 0) {
            callback.done(null);
        } else {
            callback.done(alerts.get(0).getDate());
        }
    }

    public boolean showFarmAlertSummary() {
        return getBoolean("showFarmAlertSummary");
    }

    public void getAlerts(boolean cloudOnly, Context context, GenericCallback<List<FarmAlert>> callback, GenericCallback<Throwable> onError) {
        logger.debug("Getting alerts for farm " + getObjectId());
        // FarmAlert.getAlerts does the lookup; this adds only debug logging before passing the
        // list on.
        FarmAlert.getAlerts(this, context, cloudOnly, farmAlerts -> {
            logger.debug("Found " + farmAlerts.size() + " alerts");
            callback.done(farmAlerts);
        }, onError);
    }

    public void getAlerts(int propertyNumber, Context ctx, GenericCallback<List<FarmAlert>> callback, GenericCallback<Throwable> onError) {

        FarmAlert.getAlerts(this, propertyNumber, ctx, false, callback, onError);
    }

    public void getAlertCount(Context context, GenericCallback<Integer> callback, GenericCallback<Throwable> onError) {
        FarmAlert.getAlertCount(this, context, callback, onError);
    }

    public void getAlertPropertyCount(Context context, final GenericCallback<Integer> callback, GenericCallback<Throwable> onError) {
        FarmAlert.getAlertPropertyCount(this, context, callback, onError);
    }

    public void hasAlerts(Context context, final GenericCallback<Set<Integer>> callback, GenericCallback<Throwable> onError) {
        FarmAlert.hasAlerts(this, context, callback, onError);
    }

    public void setHasAlerts(boolean hasAlerts) {
        // Written by save when auto-subscribe is on, by subscribeAllAlerts and by deleteReport.
        put("hasFarmAlerts", hasAlerts);
    }

    public boolean hasFarmAlerts() {
        return getBoolean("hasFarmAlerts");
    }

}
