// Stand-in for RevenueCat's Entitlement (1.x-era API): its offerings by identifier; see Purchases.
package com.revenuecat.purchases;

import java.util.Map;

public class Entitlement {
    private final Map<String, Offering> offerings;

    public Entitlement(Map<String, Offering> offerings) {
        this.offerings = offerings;
    }

    public Map<String, Offering> getOfferings() {
        return offerings;
    }
}
