package com.alremex.common.utils.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every web service reply. ASP.NET JSON services wrap the result as {"d": ...}.
 */
public class WebServiceResponse<T extends AbstractWebServiceBody> {

    @Expose
    @SerializedName("d")
    private T body;

    public T getBody() {
        return body;
    }
}
