// Stand-in for RevenueCat's Purchases (com.revenuecat.purchases, the 1.x-era API with
// PurchasesListener), which is not served by the registries. It answers as an unpaid user on a
// device with no store: no entitlement is active, the product catalogue cannot be fetched and
// every purchase attempt fails through the listener. Nothing here sets an entitlement: only a test
// can make the user paid, by filling activeEntitlements through reflection (FarmSubscriberTest);
// then purchases complete and report those entitlements.
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Purchases {

    /** Error domain reported with store errors. */
    private static final int STORE_ERROR_DOMAIN = 1;

    private static final Set<String> activeEntitlements = new LinkedHashSet<>();
    private static final Set<String> activeSubscriptions = new LinkedHashSet<>();

    private static synchronized PurchaserInfo currentPurchaserInfo() {
        return new PurchaserInfo(activeEntitlements, activeSubscriptions);
    }

    private final PurchasesListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Purchases(PurchasesListener listener) {
        this.listener = listener;
        // As on start-up, the purchaser's current information is delivered once.
        mainHandler.post(() -> listener.onReceiveUpdatedPurchaserInfo(currentPurchaserInfo()));
    }

    public void makePurchase(Activity activity, String sku, String skuType) {
        mainHandler.post(() -> {
            boolean paid;
            synchronized (Purchases.class) {
                paid = !activeEntitlements.isEmpty();
                if (paid && "subs".equals(skuType)) {
                    activeSubscriptions.add(sku);
                }
            }
            if (paid) {
                listener.onCompletedPurchase(sku, currentPurchaserInfo());
            } else {
                listener.onFailedPurchase(STORE_ERROR_DOMAIN, BillingClient.BillingResponse.BILLING_UNAVAILABLE,
                        "Billing is not available on this device");
            }
        });
    }

    public void getEntitlements(GetEntitlementsHandler handler) {
        mainHandler.post(() -> handler.onReceiveEntitlementsError(STORE_ERROR_DOMAIN,
                BillingClient.BillingResponse.BILLING_UNAVAILABLE, "The store's products are not available"));
    }

    public interface PurchasesListener {
        void onCompletedPurchase(String sku, PurchaserInfo purchaserInfo);

        void onFailedPurchase(int domain, int code, String reason);

        void onReceiveUpdatedPurchaserInfo(PurchaserInfo purchaserInfo);

        void onRestoreTransactions(PurchaserInfo purchaserInfo);

        void onRestoreTransactionsFailed(int domain, int code, String reason);
    }

    public interface GetEntitlementsHandler {
        void onReceiveEntitlements(Map<String, Entitlement> entitlementMap);

        void onReceiveEntitlementsError(int domain, int code, String message);
    }

    public static class Builder {
        private final PurchasesListener listener;

        public Builder(Context context, String apiKey, PurchasesListener listener) {
            this.listener = listener;
        }

        /** The stand-in keeps one purchaser, whatever the id. */
        public Builder appUserID(String appUserID) {
            return this;
        }

        public Purchases build() {
            return new Purchases(listener);
        }
    }
}
