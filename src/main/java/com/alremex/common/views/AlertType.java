/*
 * Maps alert type strings to the drawable resource ID of each type's icon, falling back to a
 * generic icon for any type that is not in the map.
 */
package com.alremex.common.views;

import com.alremex.common.R;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Holds the alert type values and the icon shown for each type
 */
class AlertType {

    static final String ARM_RESET = "arm_reset";
    static final String BANKRUPTCY = "bankruptcy";
    static final String FORECLOSURE = "foreclosure";
    static final String MLS = "mls_listings";
    static final String OWNERSHIP = "ownership_change";
    static final String VALUE = "value_change";
    static final String LIEN_JUDGMENT = "lien_judgment";
    static final String LIEN_RESET = "lien_reset";
    static final String NEW_LOAN = "new_loan";
    static final String TAX_DELINQUENT = "tax_delinquent";
    static final String MORTGAGE_CHANGE = "mortgage_change";

    /**
     * Filled once by the static block below and only read afterwards. Keys are the type constants
     * above.
     */
    private static Map<String, Integer> icons = new HashMap<>();
    static {
        icons.put(ARM_RESET, R.drawable.alerts_armreset);
        icons.put(BANKRUPTCY, R.drawable.alerts_bankrupt);
        icons.put(FORECLOSURE, R.drawable.foreclosure_flag);
        icons.put(MLS, R.drawable.alerts_mls);
        icons.put(OWNERSHIP, R.drawable.alerts_ownership);
        icons.put(VALUE, R.drawable.alerts_value);
        icons.put(LIEN_JUDGMENT, R.drawable.alerts_lienjudgment);
        icons.put(LIEN_RESET, R.drawable.alerts_lienreset);
        icons.put(NEW_LOAN, R.drawable.alerts_newloan);
        icons.put(TAX_DELINQUENT, R.drawable.alerts_taxdelinquent);
        // Mortgage change has no icon of its own and reuses the new loan drawable.
        icons.put(MORTGAGE_CHANGE, R.drawable.alerts_newloan);
    }

    static int getIcon(String type) {
        Integer resource = icons.get(type);

        // A null or unrecognised type is not a key in the map, so the lookup yields null and the
        // generic icon is used.
        if (resource == null) {
            return R.drawable.alerts_generic;
        }
        return resource;
    }
}
