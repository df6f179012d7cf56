/*
 * Gson web-service response carrying the PDF content as a string under DocPdfData; the constructor
 * passes "PdfResponse" to the shared base.
 */
package com.alremex.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alremex.common.utils.services.AbstractWebServiceBody;

public class PdfResponse extends AbstractWebServiceBody {

    @Expose
    @SerializedName("DocPdfData")
    public String pdfData;

    protected PdfResponse() {
        super("PdfResponse");
    }

}
