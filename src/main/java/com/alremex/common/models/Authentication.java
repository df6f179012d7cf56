/*
 * Builds the authentication web service body: it passes "Authentication" to the base body, and
 * Gson maps the exposed fields to Key, AgreementVersion and AgreementHtml. The vendor-key
 * constructor sets only the key and leaves both agreement fields null.
 */
package com.alremex.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alremex.common.utils.services.AbstractWebServiceBody;

public class Authentication extends AbstractWebServiceBody {

    @SerializedName("Key")
    @Expose
    public String key;

    @SerializedName("AgreementVersion")
    @Expose
    public String agreementVersion;

    @SerializedName("AgreementHtml")
    @Expose
    public String agreementHtml;

    public Authentication() {
        super("Authentication");
    }

    public Authentication(String vendorKey) {
        this();
        this.key = vendorKey;
    }
}
