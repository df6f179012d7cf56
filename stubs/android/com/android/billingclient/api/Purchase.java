// Stand-in for Google Play Billing's Purchase (billing 1.x API); see BillingClient. The stand-in
// store makes no purchases, so none is ever created.
package com.android.billingclient.api;

public class Purchase {
}
