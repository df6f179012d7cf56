/*
 * Holds the from and to addresses, which Gson maps from JSON keys "from" and "to"; both fields are
 * marked @Expose.
 */
package com.alremex.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailConfiguration {

    @SerializedName("from")
    @Expose
    public String from;
    @SerializedName("to")
    @Expose
    public String to;

    @Override
    public String toString() {
        return "EmailConfiguration{from='" + from + '\'' + ", to='" + to + '\'' + '}';
    }
}
