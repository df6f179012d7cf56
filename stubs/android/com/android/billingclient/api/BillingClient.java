// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 1.x API),
// which is not served by the registries. This device has no Play store: a connection always
// finishes with BILLING_UNAVAILABLE and no feature is supported, so nothing can be bought here.
package com.android.billingclient.api;

import android.content.Context;

public class BillingClient {

    /** Response codes of the billing service. */
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    /** Features that can be asked for with isFeatureSupported. */
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE);
    }

    public int isFeatureSupported(String feature) {
        // The connection never succeeds, so the client is always disconnected.
        return BillingResponse.SERVICE_DISCONNECTED;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient();
        }
    }
}
