package com.alremex.common.utils.billing

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.models.User
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.logging.RemoteLogger
import com.revenuecat.purchases.Entitlement
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.Purchases.Builder
import com.revenuecat.purchases.Purchases.GetEntitlementsHandler
import com.revenuecat.purchases.Purchases.PurchasesListener

/**
 * Connects to Google Play Billing and RevenueCat for one user, forwarding RevenueCat purchase
 * events to an optional listener.
 */
abstract class BaseBillingUtils(
        context: Context, 
        user: User,
        billingListener: PurchasesListener?) : PurchasesListener, PurchasesUpdatedListener {
    
        protected var logger: RemoteLogger
        private val mBillingClient: BillingClient
        private val purchases: Purchases
        protected var billingListener: PurchasesListener? = null

    /**
     * Standard constructor
     * @param context
     * @param user Current [User]
     * @param billingListener Optional [PurchasesListener] that receives the Revenucat purchase events
     */
    init {
        logger = RemoteLogger.Instance.getLogger(context)

        // Set up the client for immediate Google billing operations
        mBillingClient = BillingClient.newBuilder(context).setListener(this).build()

        logger.info("Starting service connection from constructor");
        startServiceConnection(KUtils.run { logger.info("Billing client setup complete") })

        // Now bring Revenucat into it
        this.billingListener = billingListener

        // The listener is assigned before the builder receives this, so any callback that arrives
        // during or after the build reaches it rather than a null field.
        purchases = Builder(context, context.getString(R.string.revenuecat_key), this)
            .appUserID(user.getTrackingId(context))
            .build()
    }

    /**
     * Check whether subscriptions are supported on the current device
     */
    open fun areSubscriptionsSupported(): Boolean {
        val responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (responseCode != 0) {
            logger.warning("areSubscriptionsSupported() got an error response: $responseCode");
        }
        // Only OK means supported; every other code, including errors, returns false.
        return responseCode == BillingClient.BillingResponse.OK
    }

    /**
     * Purchase a product of either type [BillingClient.SkuType.INAPP] or [BillingClient.SkuType.SUBS]
     * @param sku The SKU to purchase, type must match
     * @param type The SKU type to purchase, type must match
     * @param activity The current UI context
     */
    open fun purchase(sku: String, type: String, activity: FragmentActivity) {
        purchases.makePurchase(activity, sku, type)
    }

    /**
     * Query all products by Revenucat entitlement identifier
     *
     * @param success The callback function to run if all products could be queried successfully
     * @param failure The callback function to run if an error occurred while attempting to
     * retrieve the products
     */
    open fun queryProducts(success: GenericCallback<Map<String, Entitlement?>>, failure: GenericCallback<String>) {
        // success receives the whole map keyed by entitlement identifier; lookups by name are left
        // to the caller.
        purchases.getEntitlements(object : GetEntitlementsHandler {
            override fun onReceiveEntitlements(entitlementMap: Map<String, Entitlement>) {
                success.done(entitlementMap)
            }
        
            override fun onReceiveEntitlementsError(domain: Int, code: Int, message: String) {
                // The domain is dropped, so a message "x" with code 7 arrives as "x (7)".
                failure.done("$message ($code)")
            }
        })
    }

    /**
     * Query a product by Revenucat entitlement identifier and offering identifier
     *
     * @param entitlementName The Revenucat entitlement identifier for the query
     * @param offeringName The Revenucat offering identifier underneath the entitlement
     * @param sku The SKU that is used inside of the entitlement and offering
     * @param callback The callback function to run if all products could be queried successfully
     * @param error The callback function to run if an error occurred while attempting to
     * retrieve the products
     */
    open fun queryProduct(
        entitlementName: String,
        offeringName: String,
        sku: String,
        callback: GenericCallback<SkuDetails?>,
        error: GenericCallback<String>) {
        queryProducts(KUtils.callback { entitlements ->
            val entitlement = entitlements[entitlementName]
            val offering = entitlement?.offerings?.get(offeringName)
            val skuDetails = offering?.skuDetails
            // A missing entitlement, offering or SkuDetails all report null through callback, not
            // through error; only a mismatched SKU counts as an error.
            if (skuDetails == null) {
                callback.done(null)
                return@callback
            } else if (skuDetails.sku != sku) {
                error.done("Expected SKU $sku does not match actual value ${skuDetails.sku}")
                return@callback  // exit lambda
            }
            callback.done(skuDetails)
        }, error)
    }

    /**
     * Query via [PurchaserInfo] whether the user currently owns a particular entitlement.
     * @param entitlement The Revenucat identifier for the entitlement in question
     * @param purchaserInfo The user's current Revenucat purchaser information
     */
    open fun isEntitlementOwned(entitlement: String, purchaserInfo: PurchaserInfo?): Boolean {
        // Without purchaser info, the entitlement is treated as not owned.
        if (purchaserInfo == null) {
            logger.warning("No purchaser information available to determine whether product $entitlement is owned");
            return false
        }
        // Ownership is only membership of the entitlement identifier in activeEntitlements.
        val isOwned = purchaserInfo.activeEntitlements.contains(entitlement)
        logger.info("Product $entitlement is currently owned: $isOwned");
        return isOwned
    }

    /**
     * Start a connection to Google Billing
     * @param executeOnSuccess The callback function to execute if the connection succeeds
     */
    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(@BillingClient.BillingResponse billingResponseCode: Int) {
                // On any code other than OK, executeOnSuccess never runs and no retry is made
                // here.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    logger.info("Billing setup successful");
                    executeOnSuccess?.run()
                } else {
                    logger.warning("Billing setup reported code " + getResponseCodeName(billingResponseCode));
                }
            }

            // A disconnect is ignored, so the client stays disconnected until something else
            // reconnects it.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    // Simple utility function for reflection
    private fun getResponseCodeName(value: Int): String {
        // Maps a numeric response code to its constant name for readable log lines.
        val fields = BillingResponse::class.java.declaredFields
        try {
            for (field in fields) {
                // The fields are read with a null receiver, so only static constants are read; the
                // first field whose value equals the code supplies the name, and no match gives
                // "Unknown".
                if (value == (field[null] as Int)) return field.name
            }
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        return "Unknown"
    }

    // Pass through to billing listener
    override fun onCompletedPurchase(sku: String, purchaserInfo: PurchaserInfo) { billingListener?.onCompletedPurchase(sku, purchaserInfo) }
    override fun onFailedPurchase(domain: Int, code: Int, reason: String) { billingListener?.onFailedPurchase(domain, code, reason) }
    override fun onReceiveUpdatedPurchaserInfo(purchaserInfo: PurchaserInfo) { billingListener?.onReceiveUpdatedPurchaserInfo(purchaserInfo) }
    override fun onRestoreTransactions(purchaserInfo: PurchaserInfo) { billingListener?.onRestoreTransactions(purchaserInfo) }
    override fun onRestoreTransactionsFailed(domain: Int, code: Int, reason: String) { billingListener?.onRestoreTransactionsFailed(domain, code, reason) }
    override fun onPurchasesUpdated(resultCode: Int, purchases: List<Purchase>?) {
        // For now, Google is handled automatically by Revenucat so this method is intentionally
        // empty
    }
}
