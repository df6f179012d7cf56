// Stand-in for RevenueCat's Entitlement (1.x-era API): its offerings by identifier. Purchases
// offers none, so none is made.
package com.revenuecat.purchases;

import java.util.Map;

public abstract class Entitlement {
    public abstract Map<String, Offering> getOfferings();
}
