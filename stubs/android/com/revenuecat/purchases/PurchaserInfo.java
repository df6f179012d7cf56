// Stand-in for RevenueCat's PurchaserInfo (1.x-era API); see Purchases.
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class PurchaserInfo {
    private final Set<String> activeEntitlements;
    private final Set<String> activeSubscriptions;

    PurchaserInfo(Set<String> activeEntitlements, Set<String> activeSubscriptions) {
        this.activeEntitlements = Collections.unmodifiableSet(new LinkedHashSet<>(activeEntitlements));
        this.activeSubscriptions = Collections.unmodifiableSet(new LinkedHashSet<>(activeSubscriptions));
    }

    /** Identifiers of the entitlements the purchaser currently has. */
    public Set<String> getActiveEntitlements() {
        return activeEntitlements;
    }

    /** SKUs of the purchaser's active subscriptions. */
    public Set<String> getActiveSubscriptions() {
        return activeSubscriptions;
    }
}
