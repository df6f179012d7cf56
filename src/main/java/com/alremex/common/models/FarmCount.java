/*
 * Gson body for a farm count reply: a count, a turnover percentage kept as text, and a message
 * array; the constructor gives the base body the name FarmCount.
 */
package com.alremex.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alremex.common.utils.services.AbstractWebServiceBody;

public class FarmCount extends AbstractWebServiceBody {

    @Expose
    @SerializedName("Count")
    public Integer count;
    @Expose
    @SerializedName("TurnoverPercent")
    public String turnover;
    @Expose
    @SerializedName("Message")
    public String[] message;

    public FarmCount() {
        super("FarmCount");
    }
}
