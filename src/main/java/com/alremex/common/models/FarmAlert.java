/*
 * Reads and updates alert records stored as Parse objects, each tied to a farm report and a
 * property number and holding a before and after value. Static queries filter by report, unread
 * flag and property, run through ParseDotComService, and pass results to either the success
 * callback or the error callback. The instance methods read fields and render the percent change
 * as colored text.
 */
package com.alremex.common.models;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.google.gson.JsonArray;
import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.alremex.common.GenericCallback;
import com.alremex.common.R;
import com.alremex.common.utils.JSONUtils;
import com.alremex.common.utils.RepConstants;
import com.alremex.common.utils.services.ParseDotComService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.parceler.Parcel;

/**
 * Binds this subclass to the Parse class named by CLASS_NAME. Bean serialization makes the Parcel
 * annotation go through getters and setters rather than fields.
 */
@ParseClassName(FarmAlert.CLASS_NAME)
@Parcel(Parcel.Serialization.BEAN)
public class FarmAlert extends ParseObject {

    static final String CLASS_NAME = "FarmAlert";

    /**
     * The positive and negative patterns both force a sign, and a percent format multiplies by
     * 100, so 0.25 becomes +25.0% and -0.1 becomes -10.0%.
     */
    private static NumberFormat pctFormat = new DecimalFormat("+#0.0%;-#0.0%");
    private final JSONUtils jsonUtils = new JSONUtils();

    public FarmAlert() {

    }

    static void getAlerts(CloudFarmReport report, Context context,
                          boolean onlyUnread, GenericCallback<List<FarmAlert>> callback, GenericCallback<Throwable> errorCallback) {
        getAlerts(report, null, context, onlyUnread, callback, errorCallback);
    }

    static void getAlerts(CloudFarmReport report, Integer propertyNumber, Context context,
                             boolean onlyUnread, GenericCallback<List<FarmAlert>> callback, GenericCallback<Throwable> errorCallback) {
        getAlerts(report, propertyNumber, context, onlyUnread, true, callback, errorCallback);
    }

    /**
     * Every overload ends here. onlyRecent only sorts newest first by date and sets no limit, and
     * a null propertyNumber leaves the property filter off.
     */
    private static void getAlerts(CloudFarmReport report, Integer propertyNumber, Context context,
                                  boolean onlyUnread, boolean onlyRecent, GenericCallback<List<FarmAlert>> callback, GenericCallback<Throwable> errorCallback) {
        ParseQuery<FarmAlert> query = new ParseQuery<>(FarmAlert.class);
        query.whereEqualTo("farmId", report);
        if (onlyUnread)
            query.whereEqualTo("read", false);
        if (onlyRecent)
            query.orderByDescending("date");
        if (propertyNumber != null)
            query.whereEqualTo("propertyNumber", propertyNumber);
        // One callback runs per result: the list on success, or the exception otherwise.
        ParseDotComService.Companion.queryWithRetry(query, context, (FindCallback<FarmAlert>) (list, e) -> {
            if (e == null) {
                callback.done(list);
            } else {
                errorCallback.done(e);
            }
        });
    }

    /**
     * This passes onlyUnread false, so read alerts count too, and the set keeps each property
     * once; alerts on properties 3, 3 and 7 give {3, 7}.
     */
    static void hasAlerts(CloudFarmReport report, Context context, GenericCallback<Set<Integer>> callback, GenericCallback<Throwable> errorCallback) {
        getAlerts(report, null, context, false, list -> {
            Set<Integer> set = new HashSet<>();
            for (FarmAlert a : list) {
                set.add(a.getPropertyNumber());
            }
            callback.done(set);
        }, errorCallback);
    }

    static void getAlertCount(CloudFarmReport report, Context context, GenericCallback<Integer> callback, GenericCallback<Throwable> errorCallback) {
        getAlertCount(report, context, callback, errorCallback, true);
    }

    /**
     * The public overload starts retry as true. A retryable failure re-runs the count once with
     * retry false, so there are at most two attempts and a second failure reaches errorCallback.
     */
    private static void getAlertCount(CloudFarmReport report, Context context, GenericCallback<Integer> callback,
                                      GenericCallback<Throwable> errorCallback, boolean retry) {
        ParseQuery<FarmAlert> query = new ParseQuery<>(FarmAlert.class);
        query.whereEqualTo("farmId", report);
        query.whereEqualTo("read", false);
        query.countInBackground((count, e) -> {
            if (e == null) {
                callback.done(count);
            } else {
                ParseDotComService.Companion.checkRetry(e, context, isRetryable -> {
                    if (isRetryable && retry) {
                        getAlertCount(report, context, callback, errorCallback, false);
                    } else {
                        errorCallback.done(e);
                    }
                    return null;
                });
            }
        });
    }

    /**
     * Only unread alerts are fetched, and the result is the number of distinct properties among
     * them.
     */
    static void getAlertPropertyCount(CloudFarmReport report, Context context, GenericCallback<Integer> callback, GenericCallback<Throwable> errorCallback) {
        FarmAlert.getAlerts(report, context, true, list -> callback.done(getAlertPropertyCount(list)), errorCallback);
    }

    static int getAlertPropertyCount(List<FarmAlert> alerts) {
        Set<Integer> set = new HashSet<>();
        for (FarmAlert a : alerts) {
            set.add(a.getPropertyNumber());
        }
        return set.size();
    }

    /**
     * Builds a new list of the unread alerts in input order and leaves the input list as it was.
     */
    public static List<FarmAlert> filterNew(List<FarmAlert> alerts) {
        List<FarmAlert> list = new ArrayList<>();
        for (FarmAlert a : alerts) {
            if (!a.isRead())
                list.add(a);
        }
        return list;
    }

    public Date getDate() {
        return getDate("date");
    }

    public String getDateString() {
        return RepConstants.DATE_FORMAT.format(getDate());
    }

    public int getPropertyNumber() {
        return getInt("propertyNumber");
    }

    public String getType() {
        return getString("type");
    }

    public String getDisplayType() {
        return getString("displayType");
    }

    public long getPreviousValue() {
        return getLong("previousValue");
    }

    public long getNewValue() {
        return getLong("newValue");
    }

    /**
     * Appends the signed change to builder, which the caller keeps modified, and colors only the
     * appended part of the returned text. For example, previous 200 and new 250 give 50 / 200 =
     * 0.25, which appends +25.0% in medium green. A zero or negative difference is colored red.
     */
    public Spannable addPercentChangeText(StringBuilder builder, Context context) {
        long previous = getPreviousValue();
        long difference = getNewValue() - previous;
        String text = pctFormat.format((float) difference / previous);
        builder.append(text);
        Spannable span = new SpannableString(builder.toString());
        final int color = difference > 0 ? context.getResources().getColor(R.color.medium_green) : Color.RED;
        final int from = builder.length() - text.length();
        final int to = builder.length();
        span.setSpan(new ForegroundColorSpan(color), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public JsonArray getData() {
        JSONArray array = getJSONArray("data");
        return jsonUtils.convert(array);
    }

    /**
     * Each alert is flagged read in memory at once. They are then saved together in the background
     * with no callback, so the caller gets no word of how the save went.
     */
    public static void setRead(List<FarmAlert> alerts) {
        for (FarmAlert a : alerts)
            a.setRead();
        ParseObject.saveAllInBackground(alerts);
    }

    private void setRead() {
        put("read", true);
    }

    public boolean isRead() {
        return getBoolean("read");
    }
}
