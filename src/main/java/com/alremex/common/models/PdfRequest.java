/*
 * Gson request body whose "data" object carries the report under ReportData and email settings
 * under EmailConfiguration; toString gives a readable dump of both.
 */
package com.alremex.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PdfRequest {

    @Expose
    @SerializedName("data")
    public final Data data = new Data();

    public static class Data {
        @Expose
        @SerializedName("ReportData")
        public NetSheetResponse data;

        @Expose
        @SerializedName("EmailConfiguration")
        public final EmailConfiguration emailConfiguration = new EmailConfiguration();

        @Override
        public String toString() {
            return "Data{" +
                    "data=" + data +
                    ", emailConfiguration=" + emailConfiguration +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "PdfRequest{" +
                "data=" + data +
                '}';
    }
}
