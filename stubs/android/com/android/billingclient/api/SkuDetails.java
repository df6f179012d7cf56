// Stand-in for Google Play Billing's SkuDetails (billing 1.x API): a store product's details. The
// store stand-in (see com.revenuecat.purchases.Purchases) offers no products, so none is made.
package com.android.billingclient.api;

public abstract class SkuDetails {
    public abstract String getSku();

    public abstract String getType();

    public abstract String getPrice();

    public abstract String getSubscriptionPeriod();
}
