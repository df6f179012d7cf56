package com.alremex.common.utils.services;

import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A farm report from GetFarmReportv2: its property rows as JSON and the server's report id.
 * FarmReport.setData reads the rows back under the key "Properties".
 */
public class WebServiceFarmReport extends AbstractWebServiceBody {

    @Expose
    @SerializedName("Properties")
    private JsonArray properties;

    @Expose
    @SerializedName("reportId")
    private String reportId;

    public WebServiceFarmReport() {
        super("WebServiceFarmReport");
    }

    public JsonArray getProperties() {
        return properties;
    }

    public String getReportId() {
        return reportId;
    }
}
