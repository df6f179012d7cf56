/*
 * Keeps one saved property report per user and address in a Parse class, and trims that user's
 * report list after each save. The public save looks up an existing report through getByAddress.
 * getByAddress builds on getQuery, which filters on the user's email and can log the user in once.
 * The private save then fills in the fields and saves with retry, and on success fetches the
 * user's reports newest first through getReports. It deletes older duplicates by address and, only
 * when a new record was created, every report past the count limit. All static methods share one
 * lazily created logger.
 */
package com.alremex.common.models;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.common.utils.Settings;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.ParseDotComService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@ParseClassName("PropertyReport")
public class PropertyReport extends ParseObject {

    static final String CLASS_NAME = "PropertyReport";
    /**
     * Number of newest reports kept when a new report is saved; counted after duplicates are
     * removed from the list.
     */
    private static final int REPORT_COUNT_LIMIT = 100;
    private static final int REPORT_AGE_LIMIT_DAYS = 365;

    @Deprecated
    public PropertyReport() {}

    /**
     * Shared by every static method; only the context from the first getLogger call is used to
     * create it.
     */
    private static RemoteLogger logger;
    private static RemoteLogger getLogger(Context context) {
        if(logger == null) {
            logger = RemoteLogger.Instance.getLogger(context);
        }
        return logger;
    }

    /**
     * Creating a report through this constructor also makes sure the shared logger exists.
     */
    private PropertyReport(Context context) {
        getLogger(context);
    }


    /**
     * Fails at once with IllegalStateException when no user is logged in, with no login attempt.
     * The newest-first order on reportDate is what deleteDuplicates and deleteExcess rely on to
     * keep the most recent reports.
     */
    public static void getReports(Context context, GenericCallback<List<PropertyReport>> succeeded, GenericCallback<Throwable> failed) {

        User user = (User) ParseUser.getCurrentUser();
        if(user == null) {
            failed.done(new IllegalStateException("User not available or not logged in"));
            return;
        }

        String email = user.demungeEmail(context);

        ParseQuery<PropertyReport> query = new ParseQuery<>(PropertyReport.class);
        query.orderByDescending("reportDate");
        query.whereEqualTo("email", email);
        // When the purchase setting is on, only reports flagged as purchased are returned.
        if(new Settings(context).profilePurchase(context)) {
            query.whereEqualTo("isPurchased", true);
        }
        // Only reports saved by this app
        String appId = Resource.getString(context, R.string.parse_app_name);
        List<String> appIds = new ArrayList<>();
        appIds.add(appId);
        query.whereContainedIn("appName", appIds);

        Log.d("PropertyForce", "Getting property reports");

        ParseDotComService.Companion.queryWithRetry(query, context, (reports, e) -> {
            if(e == null) {
                succeeded.done(reports);
            } else {
                failed.done(e);
            }
        });
    }

    /**
     * Hands back a query on the user's email only. If no user is present and userLoginAttempt is
     * true, it logs in once and calls itself again with false, so it recurses at most one level.
     */
    private static void getQuery(Context context, boolean userLoginAttempt, GenericCallback<ParseQuery<PropertyReport>> succeeded, GenericCallback<Throwable> failed) {

        User user = (User) ParseUser.getCurrentUser();
        if(user == null) {
            if(userLoginAttempt) {
                User.logIn(context, (ParseUser parseUser, ParseException login_e) -> {
                    if(login_e == null) {
                        getQuery(context, false, succeeded, failed);
                    } else {
                        failed.done(new IllegalStateException("User not available or not logged in"));
                    }
                });
            } else {
                failed.done(new IllegalStateException("User not available or not logged in"));
            }
            return;
        }

        // succeeded.done runs inside this try, so an exception thrown synchronously by the
        // callback is also passed to failed.
        try {

            String email = user.demungeEmail(context);

            ParseQuery<PropertyReport> query = new ParseQuery<>(PropertyReport.class);
            query.whereEqualTo("email", email);

            succeeded.done(query);

        } catch (Exception e) {
            failed.done(e);
        }
    }

    /**
     * Matches the stored address string exactly. It passes null to succeeded when nothing matches
     * and the first returned record when several do. No ordering is set on this query.
     */
    private static void getByAddress(String address, Context context, GenericCallback<PropertyReport> succeeded, GenericCallback<Throwable> failed) {

        getQuery(context, true, query -> {
            getLogger(context).debug("Looking for property " + address);
            query.whereEqualTo("address", address);

            ParseDotComService.Companion.queryWithRetry(query, context, (reports, queryException) -> {
                if (queryException == null) {
                    getLogger(context).debug("Property query found " + reports.size() + " records");
                    if (reports.size() == 0) {
                        succeeded.done(null);
                    } else {
                        if (reports.size() > 1) {
                            getLogger(context).warning("More than one property report for this user matching address " + address);
                        }
                        succeeded.done(reports.get(0));
                    }
                } else {
                    failed.done(queryException);
                }
            });
        }, failed);
    }

    /**
     * Updates the user's report for this address if one exists, otherwise creates one; cleanup of
     * excess reports is allowed.
     */
    public static void save(Context context, Property property, GenericCallback<PropertyReport> succeeded, GenericCallback<Throwable> failed) {

        String address = property.getAddressString();
        getByAddress(address, context, report -> {
            save(property, report, true, context, succeeded, failed);
        }, failed);
    }

    /**
     * propertyReport is null when no report exists for the address, which is the only case that
     * creates a record and may trigger deleteExcess.
     */
    private static void save(Property property, PropertyReport propertyReport, boolean performCleanup, Context context, GenericCallback<PropertyReport> succeeded, GenericCallback<Throwable> failed) {

        User user = (User) ParseUser.getCurrentUser();
        if(user == null) {
            failed.done(new IllegalStateException("User not available or not logged in"));
            return;
        }

        boolean shouldCleanup = false;
        if(propertyReport == null) {
            propertyReport = new PropertyReport(context);
            shouldCleanup = performCleanup; // cleanup should only happen when a new report is saved...
        }

        try {
            String email = user.demungeEmail(context);

            // Stamping the current time moves an updated report to the front of the newest-first
            // list that the cleanup reads.
            propertyReport.setReportDate(new Date());
            try {
                propertyReport.setReportContent(property);
            } catch (JSONException je) {
                failed.done(je);
                return;
            }
            // The unit is put as getAddressString puts it ("Apt 4"; the type only with a unit), so
            // the stored address is the one getByAddress looks up.
            String unit = StringUtilities.isBlank(property.getUnit()) ? "" : StringUtilities.isBlank(property.getUnitType()) ? property.getUnit() : property.getUnitType() + " " + property.getUnit();
            propertyReport.setAddress(property.getStreetAddress(), unit, property.getCity(), property.getState(), property.getZip());
            propertyReport.setEmail(email);
            propertyReport.setReportVersion(1);
            propertyReport.setAppName(Resource.getString(context, R.string.parse_app_name));

            // Lambdas need effectively final values, and both locals were reassigned above.
            final PropertyReport finalReport = propertyReport;
            final boolean performCleanupCopy = shouldCleanup;
            ParseDotComService.Companion.saveWithRetry(propertyReport, context, (save_e) -> {
                if(save_e == null) {
                    // The caller is told of success before cleanup starts; cleanup failures are
                    // only logged and never reach failed.
                    succeeded.done(finalReport);

                    PropertyReport.getReports(context, (reports) -> {
                        // Duplicates are removed from the list in place first, so deleteExcess
                        // counts distinct addresses. Example: 103 reports holding 4 duplicates
                        // shrink to 99, and nothing more is deleted.
                        deleteDuplicates(context, reports);
                        if(performCleanupCopy) {
                            deleteExcess(context, reports);
                        }
                    }, (e2) -> {
                        getLogger(context).severe("Error getting reports to delete extras", e2);
                    });
                } else {
                    failed.done(save_e);
                }
            });
        } catch (Exception e) {
            failed.done(e);
        }
    }

    /**
     * Because the list is newest first, subList(100, size) holds the oldest reports. Example: 105
     * reports delete indices 100 to 104, the five oldest.
     */
    private static void deleteExcess(Context context, List<PropertyReport> reports) {
        //remove anything over REPORT_COUNT_LIMIT
        RemoteLogger remoteLogger = getLogger(context);
        if(reports == null || reports.size() == 0) {
            remoteLogger.warning("No reports passed in to delete");
        } else {
            if(reports.size() > REPORT_COUNT_LIMIT) {
                remoteLogger.debug("Deleting reports to get to limit of " + REPORT_COUNT_LIMIT);
                deleteReports(context, reports.subList(REPORT_COUNT_LIMIT, reports.size()));
            }
        }
    }

    /**
     * Keeps the first report seen for each address, which in newest-first order is the latest, and
     * deletes the rest. HashSet accepts null, so all reports without an address count as one
     * address.
     */
    private static void deleteDuplicates(Context context, List<PropertyReport> reports) {
        Set<String> seenAddresses = new HashSet<>();
        Iterator<PropertyReport> reportIterator  = reports.iterator();

        List<PropertyReport> toBeDeleted = new ArrayList<>();

        while(reportIterator.hasNext()) {
            PropertyReport report = reportIterator.next();
            String address = report.getAddress();
            if (seenAddresses.contains(address)) {
                reportIterator.remove(); // also removes the duplicate from the caller's list
                toBeDeleted.add(report);
            } else {
                seenAddresses.add(address);
            }
        }

        deleteReports(context, toBeDeleted);
    }

    /**
     * An empty list makes no server call. The getLogger call also ensures the static logger is set
     * before the completion callback uses it.
     */
    private static void deleteReports(Context context, List<PropertyReport> reports) {
        if(reports.size() > 0) {
            getLogger(context).debug("Deleting " + reports.size() + " reports");
            // Deletion runs in the background, and errors are only logged.
            ParseObject.deleteAllInBackground(reports, e -> {
                if(e != null) {
                    logger.severe("Error deleting property reports", e);
                }
            });
        }
    }

    public String getAddress() {
        return getString("address");
    }

    /**
     * Builds "street unit city, state zip"; for example "12 Main St", "Apt 4", "Springfield",
     * "IL", "62701" gives "12 Main St Apt 4 Springfield, IL 62701". A blank unit adds nothing.
     * Display fields go through putString, so blank values leave any earlier values on an updated
     * report.
     */
    private void setAddress(String streetAddress, String unit, String city, String state, String zip) {
        if(StringUtilities.isNotBlank(unit)) {
            streetAddress = streetAddress + " " + unit;
        }

        put("address", streetAddress + " " + city + ", " + state + " " + zip);

        putString("displayCity", city);
        putString("displayState", state);
        putString("displayStreetAddress", streetAddress);
    }

    private void putString(String key, String value) {
        if(StringUtilities.isNotBlank(value)) {
            put(key, value);
        }
    }

    /**
     * Expects reportContent to have been stored; the org.json object is turned back into a
     * Property by re-parsing its text.
     */
    public Property getReportContent() {
        JSONObject jsonObject = getJSONObject("reportContent");
        return Property.fromJson(jsonObject.toString());
    }

    /**
     * The Gson tree is pruned and then re-parsed into an org.json JSONObject for storing; a parse
     * failure throws JSONException, which save reports through failed.
     */
    private void setReportContent(Property property) throws JSONException {
        JsonElement json = property.toJson();
        prune(json);
        setReportContent(new JSONObject(json.toString()));
    }

    private void setReportContent(JSONObject json) {
        put("reportContent", json);
    }

    /**
     * Removes every "__type" key at any depth by recursing into objects and arrays; primitives and
     * nulls are left as they are.
     */
    private void prune(JsonElement json) {

        if(json.isJsonObject()) {
            JsonObject asJsonObject = json.getAsJsonObject();
            // Removal happens before iterating the entry set, so the loop below never modifies the
            // map it walks.
            asJsonObject.remove("__type");

            Set<Map.Entry<String, JsonElement>> entrySet = asJsonObject.entrySet();
            for(Map.Entry<String, JsonElement> entry : entrySet) {
                prune(entry.getValue());
            }
        } else if(json.isJsonArray()) {
            JsonArray asJsonArray = json.getAsJsonArray();
            for(JsonElement element : asJsonArray) {
                prune(element);
            }
        }
    }

    private Date getReportDate() {
        return getDate("reportDate");
    }

    private void setReportDate(Date reportDate) {
        put("reportDate", reportDate);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        // Precondition: email must be non-null. It is stored lowercased.
        put("email", email.toLowerCase());
    }

    private void setReportVersion(Number version) {
        put("reportVersion", version);
    }

    private void setAppName(String appName) {
        put("appName", appName);
    }

}
