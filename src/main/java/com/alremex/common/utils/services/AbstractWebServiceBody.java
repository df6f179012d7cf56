package com.alremex.common.utils.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The common part of every web service reply body: which body type it is and the service's
 * status. The field names are read by the Parceler wrappers (Property$$Parcelable) by reflection,
 * in this order: responseType, type, status, statusCode.
 */
public abstract class AbstractWebServiceBody {

    /**
     * The label Gson's RuntimeTypeAdapterFactory uses to pick the subtype.
     */
    @Expose
    @SerializedName("responseType")
    private String responseType;

    /**
     * The ASP.NET type hint the service adds to each object.
     */
    @Expose
    @SerializedName("__type")
    private String type;

    @Expose
    @SerializedName("Status")
    private String status;

    /**
     * "OK", "MM" or "NM" on success, otherwise an error code.
     */
    @Expose
    @SerializedName("StatusCode")
    private String statusCode;

    protected AbstractWebServiceBody(String responseType) {
        this.responseType = responseType;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * True only for "OK" or no status code (such as a body the app builds from a cached key); a
     * multiple match ("MM", "NM") is not, so PropertyQueryManager offers the matches instead.
     */
    public boolean isSuccessful() {
        return statusCode == null || "OK".equals(statusCode);
    }
}
