package com.alremex.common.models;

import android.content.Context;

import com.google.gson.JsonObject;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.alremex.common.utils.FarmReportHelper;
import com.alremex.common.utils.JSONUtils;
import com.alremex.common.utils.db.AbstractModel;
import com.alremex.common.utils.db.AppDatabase;

/**
 * An individual row in a Farm Report.
 * Stores the property's JSON data, including its status.
 */
@Table(database = AppDatabase.class, name = FarmReportProperty.TABLE_NAME)
public class FarmReportProperty extends AbstractModel {

    static final String TABLE_NAME = "farm_report_property";

    @PrimaryKey
    private long id;

    @Column(name = "report_id")
    private long reportId;

    @Column(name = "report_order")
    int order = Integer.MAX_VALUE;

    @Column(name = "property_data")
    private JsonObject data;

    public FarmReportProperty() {
    }

    FarmReportProperty(Context context, JsonObject json) {
        super(context);
        setData(json);
    }

    @Override
    protected long getId() {
        return id;
    }

    void setReportId(long id) {
        reportId = id;
    }

    public JsonObject getData() {
        return data;
    }

    /**
     * Strips "__type" from the given object itself and keeps that same object, so the caller's
     * JsonObject is changed and shared.
     */
    void setData(JsonObject json) {
        if (json.has("__type"))
            json.remove("__type");
        data = json;
    }

    /**
     * An updated status must appear after this method is invoked.
     */
    private void setStatus(LeadStatus status, Context context) {
        // Replaces data with a fresh copy. Any reference held to the previous object keeps the old
        // status.
        data = getStatusUpdate(status, context);
    }

    /**
     * Returns a copy of the data with the given status.
     */
    JsonObject getStatusUpdate(LeadStatus status, Context context) {
        JsonObject json = new JSONUtils().deepCopy(data).getAsJsonObject();
        json.addProperty("Status", status.getDescription(context));
        return json;
    }

    /**
     * Sets the default status when the data has none.
     */
    private boolean setStatusIfEmpty(Context context) {
        // A key present with a non-null value counts as set; JSON null counts as empty.
        if (!data.has("Status") || data.get("Status").isJsonNull()) {
            setStatus(LeadStatus.defaultStatus, context);
            return true;
        }
        return false;
    }

    /**
     * Reading the status writes the default into data when none is present. This change is made in
     * memory only.
     */
    public LeadStatus getStatus(Context context) {
        setStatusIfEmpty(context);
        return LeadStatus.getFromDescription(data.get("Status").getAsString(), context);
    }

    @Override
    public String toString() {
        return FarmReportHelper.Companion.getAddressString(data);
    }
}
