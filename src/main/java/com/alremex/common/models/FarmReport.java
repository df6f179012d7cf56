/*
 * Farm report model stored in the farm_report table: a name, creation date, turnover, map shape
 * (polygon points or a circle) and report-level JSON, plus an ordered list of FarmReportProperty
 * rows linked by report id. The property list is loaded lazily from the database, or built on a
 * background thread from JSON that comes from the cloud or the web service. save writes the report
 * first and then stamps each property with the returned id. Reordering, deletion and status
 * updates work on propertyList by index, so the list must be loaded before they run. Summary
 * figures (sale counts, medians, min/max prices and areas, owner-occupied counts) are computed
 * from each property's JSON fields, and the median price needs the sale-date filter that
 * setUpdatedDate installs.
 */
package com.alremex.common.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.databinding.Bindable;
import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;
import androidx.fragment.app.FragmentActivity;

import bolts.Task;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Delete;
import com.alremex.common.GenericCallback;
import com.alremex.common.BR;
import com.alremex.common.R;
import com.alremex.common.SimpleCallback;
import com.alremex.common.utils.DialogUtils;
import com.alremex.common.utils.FileHelper;
import com.alremex.common.utils.Function;
import com.alremex.common.utils.JSONUtils;
import com.alremex.common.utils.Predicate;
import com.alremex.common.utils.RepConstants;
import com.alremex.common.utils.StringUtilities;
import com.alremex.common.utils.db.AbstractModel;
import com.alremex.common.utils.db.AppDatabase;
import com.alremex.common.utils.logging.RemoteLogger;
import com.alremex.common.utils.services.WebServiceFarmReport;
import com.alremex.parallel.CustomApplication;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.parceler.Parcels;
import org.parceler.Transient;

@Table(database = AppDatabase.class, name = FarmReport.TABLE_NAME)
public class FarmReport extends AbstractModel implements Observable {
    /**
     * Marker the statistics getters return when no property has a usable value; formatPrice passes
     * it through unformatted.
     */
    public static final String NOT_AVAILABLE = "N/A";
    static final String TABLE_NAME = "farm_report";
    /**
     * Sort modes for sortPropertyList; each carries an int code that getSortOrder maps back to the
     * constant.
     */
    public enum SORT_ORDER {
        APN(0), LEAD_STATUS(1), STREET(2);
        public final int value;
        SORT_ORDER(int value) { this.value = value; }

        /**
         * A null or negative code means no sort order and returns null, while a non-negative code
         * with no match throws; for example 1 gives LEAD_STATUS and 3 throws.
         */
        public static SORT_ORDER getSortOrder(Integer value) {
            if(null == value || value < 0)
                return null;
            for(SORT_ORDER order : values()) {
                if(order.value == value) {
                    return order;
                }
            }
            throw new IllegalArgumentException("No sort order defined with value " + value);
        }
    }

    /**
     * Fixed month/day/year pattern in RepConstants.LOCALE, used only for the created-date label.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", RepConstants.LOCALE);

    /**
     * Short date style of the default locale; the predicate from setUpdatedDate parses
     * A030_SaleDate with it, whereas getAreaSalesCount uses a fixed MM/dd/yyyy pattern.
     */
    private static final DateTimeFormatter formatter = DateTimeFormat.shortDate();
    /**
     * Null until setUpdatedDate runs; getMedianPrice then throws, while getMaxPrice and
     * getMinPrice apply no filter.
     */
    private Predicate<FarmReportProperty> saleDatePredicate;

    /**
     * Prepended to exported file names by getFilename.
     */
    static final String FILE_PREFIX = "FARM_EXPORT_";

    @PrimaryKey
    private long id;

    @Column(name = "report_name")
    @Bindable
    private String name;

    @Column(name = "created_date")
    public Date createDate;

    @Column(name = "turnover_rate")
    public String turnover;

    @Column(name = "cloud_id")
    private String cloudId;

    /**
     * Set from the cloud report's web-service id; unlike the neighbouring fields it carries no
     * column annotation.
     */
    public String reportId;

    @Column(name = "address")
    @Deprecated
    protected String address;

    /**
     * Report-level JSON; when it arrives with a Properties array, that array becomes propertyList
     * and is stripped out before the rest is stored here.
     */
    @Column(name = "report_data")
    protected JsonObject data;

    /**
     * Holds either a points array of x/y objects for a polygon, or latitude, longitude and radius
     * for a circle, as built by getShapeJson, setCenter and setRadius.
     */
    @Column(name = "report_farm_shape")
    protected JsonObject shape;

    @Column(name = "report_farm_zoom")
    public double zoom;

    @Column(name = "report_type")
    public String type;

    /**
     * Listeners for data binding; Transient keeps the registry out of Parceler serialization.
     */
    @Transient
    private PropertyChangeRegistry registry = new PropertyChangeRegistry();

    /**
     * Orders by street name, then house number, then property number, so houses on one street sort
     * together in number order.
     */
    private class StreetComparator implements Comparator<FarmReportProperty> {
        public int compare(FarmReportProperty lhs, FarmReportProperty rhs) {
            if(null == lhs || null == rhs)
                throw new IllegalArgumentException();

            JsonObject lhsJson = lhs.getData();
            JsonObject rhsJson = rhs.getData();

            // Street names go through the same numeric-aware compare as house numbers, so streets
            // with leading numbers order by that number.
            int comparison = compare(lhsJson.get("A004_StreetName").getAsString(),
                    rhsJson.get("A004_StreetName").getAsString()) ;

            if(comparison == 0) {
                comparison = compare(lhsJson.get("A002_HouseNumber").getAsString(),
                        rhsJson.get("A002_HouseNumber").getAsString());
                if(comparison == 0) {
                    comparison = FarmReport.this.compare(lhs, rhs,
                            "A000_PropertyNumber", "PropertyNumber");
                }
            }
            return comparison;
        }

        /**
         * Blank values sort first. When both strings start with a digit, their leading digit runs
         * are compared as integers and the full strings only on a tie, so "9" comes before "10"
         * and "12A" before "12B"; other strings use plain String order.
         */
        private int compare(String lhs, String rhs) {
            int compare = 0;
            if(StringUtilities.isBlank(lhs) && StringUtilities.isBlank(rhs)) {
                // do nothing
            } else if(StringUtilities.isBlank(lhs)) {
                compare = -1;
            } else if (StringUtilities.isBlank(rhs)) {
                compare = 1;
            } else if(Character.isDigit(lhs.charAt(0)) && Character.isDigit(rhs.charAt(0))) {
                StringBuilder lhsBuilder = new StringBuilder();
                StringBuilder rhsBuilder = new StringBuilder();
                for (int i = 0; i < lhs.length(); i++) {
                    char lchar = lhs.charAt(i);
                    if (Character.isDigit(lchar)) {
                        lhsBuilder.append(lchar);
                    } else {
                        break;
                    }
                }
                for (int i = 0; i < rhs.length(); i++) {
                    char rchar = rhs.charAt(i);
                    if (Character.isDigit(rchar)) {
                        rhsBuilder.append(rchar);
                    } else {
                        break;
                    }
                }
                try {
                    int lnum = Integer.parseInt(lhsBuilder.toString());
                    int rnum = Integer.parseInt(rhsBuilder.toString());
                    if (lnum != rnum) {
                        compare = lnum - rnum;
                    } else {
                        compare = lhs.compareTo(rhs);
                    }
                } catch (Exception e) {
                    // A digit run too large for int makes parseInt throw; the failure is logged
                    // and the pair counts as equal (0).
                    getLogger().severe("Error comparing addresses", e);
                }
            } else {
                compare = lhs.compareTo(rhs);
            }

            return compare;
        }
    }

    /**
     * Orders by parcel number, passing both key names to the shared string compare.
     */
    private class APNComparator implements Comparator<FarmReportProperty> {
        public int compare(FarmReportProperty lhs, FarmReportProperty rhs) {
            return FarmReport.this.compare(lhs, rhs, "A037_ParcelNumber", "ParcelNumber");
        }
    }

    /**
     * Keeps the context because a property's lead status is resolved through it.
     */
    private class LeadStatusComparator implements Comparator<FarmReportProperty> {
        private Context context;
        LeadStatusComparator(Context context) { this.context = context; }

        public int compare(FarmReportProperty lhs, FarmReportProperty rhs) {
            if(null == lhs || null == rhs)
                throw new IllegalArgumentException();

            LeadStatus lhsStatus = lhs.getStatus(context);
            LeadStatus rhsStatus = rhs.getStatus(context);

            // The reversed subtraction puts the status with the higher ordinal first; equal
            // statuses fall back to property-number order.
            int difference = rhsStatus.ordinal() - lhsStatus.ordinal();
            if(difference == 0) {
                difference = FarmReport.this.compare(lhs, rhs, "A000_PropertyNumber", "PropertyNumber");
            }

            return difference;
        }
    }

    /**
     * Compares the value of one JSON key as a BigDecimal, in either direction. Empty strings sort
     * last whatever the direction, and when only rhs has the key, lhs comes first.
     */
    private class PropertyComparator implements Comparator<FarmReportProperty> {
        private String key;
        private boolean ascending;

        PropertyComparator(String key, boolean ascending) {
            this.key = key;
            this.ascending = ascending;
        }

        public int compare(FarmReportProperty lhs, FarmReportProperty rhs) {
            JsonObject lhsJson = lhs.getData();
            JsonObject rhsJson = rhs.getData();
            if(lhsJson.has(key)) {
                String lhsStr = lhsJson.get(key).getAsString();
                String rhsStr = rhsJson.get(key).getAsString();

                if(lhsStr.length() == 0 && rhsStr.length() == 0) {
                    return 0;
                } else if(lhsStr.length() == 0) {
                    return 1;
                } else if(rhsStr.length() == 0) {
                    return -1;
                }

                // Non-numeric text would throw NumberFormatException here; getQuantity removes
                // such entries before sorting, so every value in its lists parses.
                BigDecimal lhsDec = new BigDecimal(lhsStr);
                BigDecimal rhsDec = new BigDecimal(rhsStr);

                if(this.ascending) {
                    return lhsDec.compareTo(rhsDec);
                } else {
                    return rhsDec.compareTo(lhsDec);
                }
            } else if(rhsJson.has(key)) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Counts and percentages are kept as display strings, filled in once by getOwnerOccupiedStats.
     */
    public class OwnerOccupiedStats {
        String ownerOccupiedCount;
        String absenteeOwnerCount;
        String ownerOccupiedPercent;
        String absenteeOwnerPercenet;
    }

    /**
     * Cache filled on first use; nothing in this class resets it, so later changes to the
     * properties don't change it.
     */
    @Transient
    private OwnerOccupiedStats ownerOccupiedStats;

    /**
     * Null until it is loaded or built; getProperties loads it from the database on first access.
     */
    private List<FarmReportProperty> propertyList;

    /**
     * Takes its logger from the application instance, because no Context is passed.
     */
    @SuppressWarnings("unused")
    @Deprecated
    public FarmReport() { setLogger(RemoteLogger.Instance.getLogger(CustomApplication.getInstance())); }

    public FarmReport(Context context) {
        super(context);
    }

    /**
     * Loads the row by id and reads its properties at once, so the returned report already has
     * propertyList filled.
     */
    public static FarmReport get(long id) {
        FarmReport report = Companion.getById(FarmReport.class, id);
        report.fetchProperties();
        return report;
    }

    /**
     * Both deletes run in one transaction, properties first, and clear every report and property
     * row.
     */
    public static void deleteAll() {
        Delete delProp = Delete.from(FarmReportProperty.class);
        Delete delReport = Delete.from(FarmReport.class);
        Companion.runTransaction(delProp, delReport);
    }

    /**
     * A "shape" entry yields polygon JSON from its parcelled points. Otherwise the bundle must
     * hold a "center" LatLng and a "radius" float, which become a circle object.
     */
    public static JsonObject getShapeJson(Bundle data) {
        JsonObject shape;
        if(data.containsKey("shape")) {
            ArrayList<LatLong> points = Parcels.unwrap(data.getParcelable("shape"));
            shape = getShapeJson(points);
        } else {
            LatLng center = data.getParcelable("center");
            float radius = data.getFloat("radius");
            shape = new JsonObject();
            shape.addProperty("latitude", center.latitude);
            shape.addProperty("longitude", center.longitude);
            shape.addProperty("radius", radius);
        }
        return shape;
    }

    private static JsonObject getShapeJson(ArrayList<LatLong> points) {
        JsonObject shape = new JsonObject();
        JsonArray array = new JsonArray();

        for(LatLong point : points) {
            array.add(getPointJson(point));
        }

        shape.add("points", array);
        return shape;
    }

    /**
     * Latitude is written as x and longitude as y.
     */
    private static JsonObject getPointJson(LatLong point) {
        JsonObject pointJson = new JsonObject();
        pointJson.addProperty("x", point.lat);
        pointJson.addProperty("y", point.lng);
        return pointJson;
    }

    /**
     * Builds the report from the cloud data, then fills its properties on a background thread; the
     * callback receives the report once that is done, on that same background thread.
     */
    public static void getFarmReport(final CloudFarmReport cloudFarmReport, final Context context,
                                     final GenericCallback<FarmReport> callback) {
        final FarmReport report = new FarmReport(cloudFarmReport, context);
        report.setPropertyList(cloudFarmReport.getProperties(), context, new SimpleCallback() {
            public void done() {
                callback.done(report);
            }
        });
    }

    /**
     * Copies the scalar fields and parses the shape string into a JSON object when one is present;
     * data stays unset.
     */
    private FarmReport(CloudFarmReport cloudFarmReport, Context context) {
        this(context);
        name = cloudFarmReport.getName();
        reportId = cloudFarmReport.getWSId();
        turnover = cloudFarmReport.getTurnover();
        createDate = cloudFarmReport.getReportDate();
        String shapeJson = cloudFarmReport.getShapeCoordinates();
        if(null != shapeJson) {
            shape = new JsonParser().parse(shapeJson).getAsJsonObject();
        }
        cloudId = cloudFarmReport.getObjectId();
    }

    /**
     * Installs the filter used by the price statistics. It keeps properties whose A030_SaleDate is
     * strictly later than the given date minus 365 days. A sale exactly 365 days earlier, a blank
     * date or a missing field is excluded.
     */
    public void setUpdatedDate(Date date) {
        LocalDate minLocalDate = new LocalDate(date).plusDays(-365);
        this.saleDatePredicate = (obj) -> {
            JsonObject data = obj.getData();
            JsonElement updatedJson = data.get("A030_SaleDate");
            if(updatedJson == null) return false;
            String sold = updatedJson.getAsString();
            boolean matches = false;

            if(!StringUtilities.isBlank(sold)) {
                LocalDate ld = formatter.parseLocalDate(sold);
                if (ld.compareTo(minLocalDate) > 0) {
                    matches = true;
                }
            }
            return matches;
        };
    }


    public long getId() {
        return id;
    }

    /**
     * Writes the report row first so its id exists, then stamps each property with that id and
     * saves it. propertyList must already be loaded or built.
     */
    @Override
    public Long save() {
        Long reportId = super.save();
        for(FarmReportProperty property : propertyList) {
            property.setReportId(reportId);
            property.save();
        }
        return reportId;
    }

    /**
     * Runs save on an AsyncTask; success or error is called back on the main thread from
     * onPostExecute.
     */
    public void save(SimpleCallback success, GenericCallback<Throwable> error) {
        new SaveTask(success, error).execute(this);
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    /**
     * Collects each property's data object in list order, loading the list first if needed.
     */
    public JsonArray getPropertyArray() {
        JsonArray array = new JsonArray();
        List<FarmReportProperty> list = getProperties();
        list.forEach((frp) -> array.add(frp.getData()));
        return array;
    }

    /**
     * Same content as getPropertyArray, returned as a Java list instead of a JsonArray.
     */
    public List<JsonObject> getPropertyListJson() {
        List<JsonObject> result = new ArrayList<>();

        List<FarmReportProperty> list = getProperties();
        list.forEach((property) -> result.add(property.getData()));

        return result;
    }

    public int size() {
        return getProperties().size();
    }

    /**
     * Removes the property at index from the list, deletes its row, and re-saves the report with
     * the remaining properties on a Bolts background thread. A fault in any step reaches error;
     * otherwise callback runs.
     */
    public void deleteProperty(final int index, final SimpleCallback callback,
                               final GenericCallback<Throwable> error) {
        // this work must be executed on background thread, not UI thread.
        Task.callInBackground(() -> {
            // An out-of-range index throws here, and that exception is delivered through error.
            FarmReportProperty property = propertyList.remove(index);
            property.delete();
            save();  // update indexes
            return null;
        }).continueWith(task -> {
            if(task.isFaulted()) {
                error.done(task.getError());
            } else {
                callback.done();
            }
            return null;
        });
    }

    public List<FarmReportProperty> getProperties() {
        if(null == propertyList) {
            fetchProperties();
        }
        return propertyList;
    }

    /**
     * Replaces propertyList with the rows whose report_id matches this report, ordered by
     * report_order.
     */
    private void fetchProperties() {
        propertyList = getMany(FarmReportProperty.class, "report_id", "report_order", true);
    }

    /**
     * Any Properties array becomes propertyList first. Only after that background step finishes is
     * the array removed from the JSON and the rest stored as data, and then callback runs.
     */
    private void setData(JsonObject newData, Context context, SimpleCallback callback) {
        if(newData.has("Properties")) {
            setPropertyList(newData.getAsJsonArray("Properties"), context, new SimpleCallback() {
                public void done() {
                    newData.remove("Properties");
                    data = newData;
                    callback.done();
                }
            });
        } else {
            data = newData;
            callback.done();
        }
    }

    public void setData(WebServiceFarmReport report, Context context, SimpleCallback callback) {
        // Gson turns the web-service object into a JSON tree, so it follows the same path as other
        // report JSON.
        JsonObject newData = new Gson().toJsonTree(report).getAsJsonObject();
        setData(newData, context, callback);
    }

    /**
     * For each property without A016_OwnerName, builds one from owner 1's first, middle and last
     * names, or from owner 2's when those are all blank, and writes it back through setData. Edits
     * go to a deep copy, so the stored JSON changes only through setData.
     */
    public void fillInOwnerName() {
        JSONUtils jsonUtils = new JSONUtils();
        for(FarmReportProperty property : getProperties()) {
            JsonObject propJson = jsonUtils.deepCopy(property.getData()).getAsJsonObject();
            if(!propJson.has("A016_OwnerName")) {
                String ownerName =  namePart(propJson, "A010_Owner1FirstName") + " " +
                        namePart(propJson, "A011_Owner1MiddleName") + " " + namePart(propJson, "A012_Owner1LastName");
                if(ownerName.trim().length() == 0) {
                    ownerName = namePart(propJson, "A013_Owner2FirstName") + " " +
                            namePart(propJson, "A014_Owner2MiddleName") + " " + namePart(propJson, "A015_Owner2LastName");
                }
                if(ownerName.trim().length() > 0) {
                    // A missing part leaves a double space: first "X", no middle and last "Y" give
                    // "X  Y", which becomes "X Y".
                    ownerName = ownerName.replace("  ", " ").trim();
                    propJson.addProperty("A016_OwnerName", ownerName);
                    property.setData(propJson);
                }
            }
        }
    }
    
    // The text of one name part, or "" when it is missing or null.
    private static String namePart(JsonObject json, String key) {
        JsonElement part = json.get(key);
        return part == null || part.isJsonNull() ? "" : part.getAsString();
    }

    /**
     * Fills the farm_report_created string with createDate in the fixed MM/dd/yyyy pattern.
     */
    public String getCreateDate(Context context) {
        return context.getString(R.string.farm_report_created, dateFormat.format(createDate));
    }

    public String getPropertyCount(Context context) {
        return context.getString(R.string.farm_report_count, size());
    }

    /**
     * Fills area_sales_count with the number of sales within a year of the report's creation date.
     */
    public String getAreaSalesCount(Context context) {
        return context.getString(R.string.area_sales_count, String.valueOf(getAreaSalesCount()));
    }

    public String getTurnover(Context context) {
        return context.getString(R.string.turnover_compact, turnover);
    }

    /**
     * Computes the cached stats first if needed, so later calls reuse the same counts.
     */
    public String getOwnerOccupiedCount(Context context) {
        getOwnerOccupiedStats();
        return context.getString(R.string.owner_occupied_stats, ownerOccupiedStats.ownerOccupiedCount);
    }

    public String getAbsenteeOwnerCount(Context context) {
        getOwnerOccupiedStats();
        return context.getString(R.string.absentee_owner_stats, ownerOccupiedStats.absenteeOwnerCount);
    }

    /**
     * Moves the listed indexes to the front in the collection's iteration order and keeps the rest
     * in their old order. It then renumbers order from 0 and saves asynchronously. For example,
     * [a,b,c,d] with indexes [2,0] becomes [c,a,b,d]. A null or empty collection returns without
     * calling either callback.
     */
    public void sortPropertyList(Collection<Integer> indexes, final SimpleCallback callback,
                                 final GenericCallback<Throwable> error) {
        if(null == indexes || indexes.size() == 0)
            return;

        List<FarmReportProperty> newlist = new ArrayList<>();
        for(Integer index : indexes) {
            newlist.add(propertyList.get(index));
        }
        for(int pos = 0; pos < propertyList.size(); ++pos) {
            if(!indexes.contains(pos)) {
                newlist.add(propertyList.get(pos));
            }
        }

        for(int pos = 0; pos < newlist.size(); ++pos) {
            FarmReportProperty frp = newlist.get(pos);
            frp.order = pos;
        }

        propertyList = newlist;
        save(callback, error);
    }

    /**
     * Sorts in place with the chosen comparator, renumbers order from 0 to match, and saves
     * synchronously on the calling thread.
     */
    public void sortPropertyList(SORT_ORDER sortOrder, Context context) {
        Comparator<FarmReportProperty> comparator;
        switch(sortOrder) {
            case LEAD_STATUS:
                comparator = new LeadStatusComparator(context);
                break;
            case APN:
                comparator = new APNComparator();
                break;
            case STREET:
                comparator = new StreetComparator();
                break;
            default:
                throw new IllegalArgumentException("Unrecognized sort order " + sortOrder);

        }
        Collections.sort(propertyList, comparator);
        for(int pos = 0; pos < propertyList.size(); ++ pos) {
            FarmReportProperty frp = propertyList.get(pos);
            frp.order = pos;
        }
        save();
    }

    /**
     * An existing non-empty list may only be replaced by one of the same size. The size check runs
     * on the caller's thread; the rebuild runs on a Bolts background thread, which also runs
     * callback, and each JSON entry becomes a new FarmReportProperty.
     */
    private void setPropertyList(final JsonArray propertiesJson, final Context context, final SimpleCallback callback) {
        if (null != propertyList && propertyList.size() > 0 && propertiesJson.size() != propertyList.size()) {
            getLogger().severe("Attempting to change farm report property list from " +
                    propertyList.size() + " entries to " + propertiesJson.size() + " entries");
            throw new IllegalArgumentException("Cannot add to or remove from property list");
        }

        Task.callInBackground(() -> {
            if (null == propertyList) {
                propertyList = new ArrayList<>();
            } else {
                // Clearing keeps the same list object, so code holding the old reference sees the
                // new entries.
                propertyList.clear();
            }

            for (int i = 0; i < propertiesJson.size(); i++) {
                JsonObject property = propertiesJson.get(i).getAsJsonObject();
                FarmReportProperty frp = new FarmReportProperty(context, property);
                propertyList.add(frp);
            }
            callback.done();
            return null;
        });
    }

    /**
     * The index must already exist in the list; this method never adds properties. A property
     * without A000_PropertyNumber gets index + 1, as numbers count from 1. The property is saved
     * only if it already has a database id.
     */
    public void updateProperty(int index, JsonObject property, Context context) {
        if(null == propertyList)
            propertyList = new ArrayList<>();
        if(propertyList.size() <= index) {
            throw new IllegalStateException("Attempt to add property to list");
        }
        FarmReportProperty frp = propertyList.get(index);
        JsonObject existingProp = frp.getData();
        // The status change is tracked only to decide what gets logged.
        boolean statusChange = !existingProp.get("Status").equals(property.get("Status"));
        // Identical JSON leads to no write.
        if(!existingProp.equals(property)) {
            if(!property.has("A000_PropertyNumber")) {
                property.addProperty("A000_PropertyNumber", index + 1);
            }
            if(statusChange)
                LeadStatusLog.log("Updating status on property " + index, context);
            frp.setData(property);
            if(frp.getId() > 0) {
                frp.save();
            }
        } else {
            if(statusChange)
                LeadStatusLog.log("No change detected.  Existing status = " + existingProp.get("Status") +
                                ", new value = " + property.get("Status"), context);
        }
    }

    /**
     * Set the specified FarmReportProperty's status to the specified status.
     * @param index The position within the FarmReport's property list
     * @param status The new status to set
     * @param context The current activity
     */
    public void setStatus(int index, LeadStatus status, FragmentActivity context) {
        // Reloads the properties from the database every time, so index refers to the stored
        // report_order and any unsaved in-memory list is discarded.
        fetchProperties();
        if(index < 0 || index >= propertyList.size()) {
            String message = "Attempt to get property number " + index + " of " + propertyList.size();
            getLogger().severe(message);
            LeadStatusLog.log(message, context);
            DialogUtils.Companion.getInstance(context)
                    .showDialog("An error has occurred.  Please reload this report from the list of farm reports and try again.", context);
            return;
        }

        FarmReportProperty frp = propertyList.get(index);
        LeadStatusLog.log("Got property from list, address: " + frp, context);
        // Builds the updated JSON for the new status and passes it to updateProperty; the last log
        // line reads the status back from the property to show what was applied.
        JsonObject updatedStatus = frp.getStatusUpdate(status, context);
        String message = "Setting lead status to " + updatedStatus.get("Status");
        getLogger().debug(message);
        LeadStatusLog.log(message, context);
        updateProperty(index, updatedStatus, context);
        message = "Lead status has been set to " + frp.getData().get("Status");
        getLogger().debug(message);
        LeadStatusLog.log(message, context);
    }

    /**
     * Get the lead status of the specified property
     * @param index Position in the report property list
     * @param context The current activity context
     * @return The LeadStatus object indicating the property's lead status
     */
    public LeadStatus getStatusId(int index, Context context) {
        // Loads from the database when the list is missing or empty; an out-of-range index logs a
        // warning and returns null.
        if(null == propertyList || propertyList.size() == 0)
            fetchProperties();
        if(index < 0 || index >= propertyList.size()) {
            getLogger().warning("Attempt to retrieve property at index " + index + " from list of size " + propertyList.size());
            return null;
        }
        FarmReportProperty frp = propertyList.get(index);
        return frp.getStatus(context);
    }

    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public void setName(String name) {
        this.name = name;
        // Notifies bound views through the generated BR.name id.
        registry.notifyChange(this, BR.name);
    }

    public String toString() {
        return name;
    }

    public JsonObject getShape() {
        return shape;
    }

    public void setShape(ArrayList<LatLong> points) {
        this.shape = getShapeJson(points);
    }

    public String getCsvFilename() {
        return getFilename(".csv");
    }

    public String getPdfFilename() {
        return getFilename(".pdf");
    }

    /**
     * Puts the FileHelper-cleaned name between the prefix and the extension, so a report named R
     * gives FARM_EXPORT_ followed by the cleaned R and ".csv".
     */
    private String getFilename(String ext) {
        return FILE_PREFIX + new FileHelper().cleanFileName(name) + ext;
    }

    /**
     * Compares values as strings, so "10" sorts before "9". If lhs has no value, the result is -1,
     * or 0 when rhs has no value either.
     */
    private int compare(FarmReportProperty lhs, FarmReportProperty rhs, String... jsonKey) {
        if(null == lhs || null == rhs)
            throw new IllegalArgumentException();

        JSONUtils utils = new JSONUtils();

        JsonObject lhsJson = lhs.getData();
        JsonObject rhsJson = rhs.getData();
        // Both key names are handed to JSONUtils.tryGet; a null result takes the null-ordering
        // branch below.
        String lhsValue = utils.tryGet(lhsJson, jsonKey);
        String rhsValue = utils.tryGet(rhsJson, jsonKey);
        int difference;
        if(lhsValue == null)
            difference = rhsValue == null ? 0 : -1;
        else if(rhsValue == null)
            difference = 1;
        else
            difference = lhsValue.compareTo(rhsValue);
        return difference;
    }

    /**
     * Counts properties whose A030_SaleDate, read as MM/dd/yyyy, is at most 365 days before
     * createDate. Missing or blank dates are skipped, and a sale after createDate gives negative
     * days and also counts.
     */
    private int getAreaSalesCount() {
        LocalDate now = new LocalDate(createDate);
        int count = 0;
        for (FarmReportProperty property : getProperties()) {
            JsonObject json = property.getData();
            if(!json.has("A030_SaleDate")) continue;

            String lastSale = json.get("A030_SaleDate").getAsString();
            if (StringUtilities.isBlank(lastSale)) {
                continue;
            }

            // Text not in MM/dd/yyyy form makes the parse throw, and the exception propagates to
            // the caller.
            LocalDate propDate = LocalDate.parse(lastSale.trim(), DateTimeFormat.forPattern("MM/dd/yyyy"));
            int days = Days.daysBetween(propDate, now).getDays();

            if(days <= 365) {
                count++;
            }
        }
        return count;
    }

    /**
     * Price statistics use the sale-date filter, so setUpdatedDate must run first; max and min
     * pass the filter even when it is null, which means no filtering.
     */
    public String getMedianPrice() {
        if(saleDatePredicate == null) throw new IllegalStateException("Must set up predicate before getting median price");
        return formatPrice(getMedian("A029_SalesPrice", saleDatePredicate));
    }

    public String getMaxPrice() {
        return formatPrice(getMax("A029_SalesPrice", saleDatePredicate));
    }

    public String getMinPrice() {
        return formatPrice(getMin("A029_SalesPrice", saleDatePredicate));
    }

    /**
     * N/A passes through unchanged; any other value is formatted as short currency.
     */
    private String formatPrice(String price) {
        String result;
        if(NOT_AVAILABLE.equals(price)) {
            result = price;
        } else {
            result = StringUtilities.formatCurrencyShort(price);
        }
        return result;
    }

    /**
     * Bedroom, bath and area statistics use no filter, so every property with a positive numeric
     * value counts.
     */
    public String getMedianBeds() {
        return getMedian("A024_Bedrooms", null);
    }

    public String getMedianBaths() {
        return getMedian("A025_Bathrooms", null);
    }

    public String getMedianArea() {
        return getMedian("A022_BuildingArea", null);
    }

    public String getMaxArea() {
        return getMax("A022_BuildingArea", null);
    }

    public String getMinArea() {
        return getMin("A022_BuildingArea", null);
    }

    /**
     * Adds circle fields to the shape, creating it if absent; existing keys such as points stay in
     * place.
     */
    public void setCenter(LatLong center) {
        if(shape == null) {
            shape = new JsonObject();
        }
        shape.addProperty("latitude", center.lat);
        shape.addProperty("longitude", center.lng);
    }

    public void setRadius(float radius) {
        if(shape == null) {
            shape = new JsonObject();
        }
        shape.addProperty("radius", radius);
    }

    /**
     * A40 values starting with y or Y count as owner-occupied; every other property, including one
     * without the field, counts as absentee, so the two counts add up to the list size. With 3 of
     * 4 marked yes, the counts are 3 and 1 and the ratios 0.75 and 0.25 before formatting.
     */
    private void getOwnerOccupiedStats() {
        if(null == ownerOccupiedStats) {
            ownerOccupiedStats = new OwnerOccupiedStats();
            int ownerOccupied = 0;
            int absenteeOwner;
            float ownerOccupiedPercent;
            float absenteeOwnerPercent;
            List<FarmReportProperty> list = getProperties();

            for (FarmReportProperty property : list) {
                JsonObject json = property.getData();
                if (!json.has("A040_OwnerOccupied")) {
                    continue;
                }
                String occupied = json.get("A040_OwnerOccupied").getAsString();
                if (occupied.toLowerCase().startsWith("y")) {
                    ownerOccupied++;
                }
            }
            absenteeOwner = list.size() - ownerOccupied;

            ownerOccupiedPercent = (float) ownerOccupied / (float) list.size();
            absenteeOwnerPercent = (float) absenteeOwner / (float) list.size();

            ownerOccupiedStats.ownerOccupiedCount = String.valueOf(ownerOccupied);
            ownerOccupiedStats.absenteeOwnerCount = String.valueOf(absenteeOwner);
            ownerOccupiedStats.ownerOccupiedPercent = StringUtilities.formatPercentShort(ownerOccupiedPercent);
            ownerOccupiedStats.absenteeOwnerPercenet = StringUtilities.formatPercentShort(absenteeOwnerPercent);
        }
    }

    /**
     * Index ceil(n/2)-1 of the ascending list picks the middle value for odd n and the lower
     * middle for even n: n=5 gives 2, n=4 gives 1.
     */
    private String getMedian(String key, Predicate<FarmReportProperty> filter) {
        return getQuantity(key, filter, true, (list) -> (int)Math.ceil(list.size()/2d) - 1);
    }

    /**
     * Sorted descending, so index 0 holds the largest value.
     */
    private String getMax(String key, Predicate<FarmReportProperty> filter) {
        return getQuantity(key, filter, false, (list) -> 0);
    }

    /**
     * Sorted ascending, so index 0 holds the smallest value.
     */
    private String getMin(String key, Predicate<FarmReportProperty> filter) {
        return getQuantity(key, filter, true, (list) -> 0);
    }

    /**
     * Works on a copy of the list and drops properties the filter rejects or whose value is
     * missing, null, empty, non-numeric, zero or negative. The rest are sorted by that value as
     * BigDecimal, and it returns the raw string at the index valueFn gives, or N/A when nothing
     * remains.
     */
    private String getQuantity(String key, Predicate<FarmReportProperty> filter, boolean ascending,
                               Function<List<FarmReportProperty>,Integer> valueFn) {
        List<FarmReportProperty> list = new ArrayList<>(getProperties());

        Iterator<FarmReportProperty> iter = list.iterator();
        while (iter.hasNext()) {
            FarmReportProperty property = iter.next();
            if(filter != null && !filter.test(property)) {
                iter.remove();
                continue;
            }

            JsonObject json = property.getData();
            if(!json.has(key)) {
                iter.remove();
                continue;
            }

            JsonElement element = json.get(key);
            if(element.isJsonNull() || element.getAsString().length() == 0) {
                iter.remove();
            } else {
                try {
                    String price = element.getAsString();
                    BigDecimal dec = new BigDecimal(price);
                    if (dec.compareTo(new BigDecimal("0")) <= 0) {
                        iter.remove();
                    }
                } catch (NumberFormatException nfe) {
                    iter.remove();
                }
            }
        }

        if(list.size() == 0) {
            return NOT_AVAILABLE;
        }

        PropertyComparator comparator = new PropertyComparator(key, ascending);
        Collections.sort(list, comparator);

        // take the value at the position chosen by valueFn
        int valueForKey = valueFn.apply(list);
        FarmReportProperty property = list.get(valueForKey);
        JsonObject json = property.getData();
        if (json.has(key)) {
            return json.get(key).getAsString();
        } else {
            return NOT_AVAILABLE;
        }
    }

    /**
     * Equality and hashCode both use only name and the deprecated address, so reports with equal
     * names and addresses are equal whatever their ids or properties.
     */
    public boolean equals(Object object) {
        if(!(object instanceof FarmReport)) {
            return false;
        }
        FarmReport otherReport = (FarmReport) object;
        boolean result = equal(name, otherReport.name);
        if(result) {
            result = equal(address, otherReport.address);
        }
        return result;
    }

    private boolean equal(String s1, String s2) {
        if(s1 == null) {
            return s2 == null;
        } else {
            return s1.equals(s2);
        }
    }

    public int hashCode() {
        return 31 * Objects.hashCode(name) + Objects.hashCode(address);
    }

    /**
     * Static, so it holds no implicit reference to a report; the report is passed in as the task
     * argument.
     */
    private static class SaveTask extends AsyncTask<FarmReport, Void, Throwable> {

        private SimpleCallback success;
        private GenericCallback<Throwable> error;

        private SaveTask(SimpleCallback success, GenericCallback<Throwable> error) {
            this.success = success;
            this.error = error;
        }

        /**
         * Exceptions are returned as the result instead of thrown, so onPostExecute can route them
         * to error on the main thread.
         */
        @Override
        protected Throwable doInBackground(FarmReport... params) {
            try {
                params[0].save();
            } catch (Exception e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Throwable th) {
            if(th == null) {
                success.done();
            } else {
                error.done(th);
            }
        }
    }

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback onPropertyChangedCallback) {
        registry.add(onPropertyChangedCallback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback onPropertyChangedCallback) {
        registry.remove(onPropertyChangedCallback);
    }


}
