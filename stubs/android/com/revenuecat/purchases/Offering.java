// Stand-in for RevenueCat's Offering (1.x-era API): the store product offered. Purchases offers
// none, so none is made.
package com.revenuecat.purchases;

import com.android.billingclient.api.SkuDetails;

public abstract class Offering {
    public abstract SkuDetails getSkuDetails();
}
