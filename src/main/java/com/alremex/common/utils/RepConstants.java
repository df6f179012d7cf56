/*
 * Holds constants shared across the app: intent extra keys, preference flag names, data provider
 * labels, rounding modes, number and date formats, and a price limit. PRICE_LIMIT is chosen once,
 * when the class loads, from string resources. Loading the class therefore needs
 * CustomApplication.getInstance() to return a usable Context.
 */
package com.alremex.common.utils;

import android.content.Context;

import com.alremex.common.R;
import com.alremex.common.Resource;
import com.alremex.parallel.CustomApplication;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class RepConstants {
    /**
     * Assigned once in the static block: 5000000 when the lowercased parse_app_name string equals
     * landmark_app_key exactly, otherwise 10000000. Only the left side is lowercased, so the
     * comparison can match only if the resource value is itself lowercase.
     */
    public static BigDecimal PRICE_LIMIT;

    static {
        Context context = CustomApplication.getInstance();
        if(Resource.getString(context, R.string.parse_app_name).toLowerCase().equals(context.getString(R.string.landmark_app_key))) {
            PRICE_LIMIT = new BigDecimal("5000000");
        } else {
            PRICE_LIMIT = new BigDecimal("10000000");
        }
    }

    public static final String SUPPRESS_FARM_HELP = "suppress_farm_help";
    public static final String DONT_SHOW_FARM_FILTERS = "dont_show_farm_filters";

    public static final Locale LOCALE = Locale.US;
    public static final BigDecimal ONE_HUNDRED = new BigDecimal("100");
    public static final BigDecimal TWELVE = new BigDecimal("12");
    /**
     * UP rounds away from zero, so 1.231 at two places becomes 1.24; HALF_EVEN rounds ties to the
     * even digit, so 2.345 becomes 2.34.
     */
    public static final RoundingMode ROUNDING_MODE_FINAL = RoundingMode.UP;
    public static final RoundingMode ROUNDING_MODE_INTERNAL = RoundingMode.HALF_EVEN;
    /**
     * SimpleDateFormat keeps mutable state, so callers on several threads must synchronize around
     * this shared instance.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yy", LOCALE);
    /**
     * Uses the device's default locale, not LOCALE.
     */
    public static final NumberFormat PERCENT_FORMAT = NumberFormat.getPercentInstance();

    public static final String TERMS_COMPLETE = "com.alremex.bkfs-terms-complete";

    public static final String REP_TYPE_AUTOFILL = "AUTOFILL";

    public static final String EXTRAS_ADDRESS_FIELDNAME = "com.alremex.common.propertyAddress";
    public static final String EXTRAS_ADDRESS_TYPE_FIELDNAME = "com.alremex.common.addressType";
    public static final String EXTRAS_QUERY_WEBSERVICE = "com.alremex.common.queryWebservice";
    public static final String EXTRAS_PROPERTY_DATA_FIELDNAME = "com.alremex.common.propertyData";
    public static final String EXTRAS_PREQUERY = "com.alremex.common.preQuery";

    public static final String WEB_SERVICE_KEY = "YOUR_WEB_SERVICE_KEY";

    public static final String DATA_PROVIDER_CORELOGIC = "CoreLogic";
    public static final String DATA_PROVIDER_DT = "DataTrace";
    public static final String DATA_PROVIDER_BKFS = "LPS";
    public static final String DATA_PROVIDER_GPS = "GPS";
}
