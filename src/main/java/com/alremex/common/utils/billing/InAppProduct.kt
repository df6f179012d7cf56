/*
 * Wraps purchasable in-app products around MainActivity's billing calls. The abstract base turns a
 * product's SKU, entitlement and offering ids into a displayable price or an ownership check. Each
 * subclass supplies those three ids and its own purchase prompt. FarmSubscription shows a
 * confirmation dialog, and on OK it starts a "subs" purchase whose Purchases listener reports back
 * through PurchaseResult. The shared logger field is set in FarmSubscription.promptForPurchase,
 * and until then the null-safe calls skip logging.
 */
package com.alremex.common.utils.billing

import android.content.DialogInterface
import com.android.billingclient.api.SkuDetails
import com.alremex.common.GenericCallback
import com.alremex.common.R
import com.alremex.common.activities.MainActivity
import com.alremex.common.utils.AppUtils
import com.alremex.common.utils.DialogUtils
import com.alremex.common.utils.KUtils
import com.alremex.common.utils.logging.RemoteLogger
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases

abstract class InAppProduct {

    abstract fun promptForPurchase(activity: MainActivity, callback: PurchaseResult)

    @Retention(AnnotationRetention.SOURCE)
    annotation class Sku {
        companion object {
            const val SUBSCRIPTION_VIP_MONTHLY = "com.alremex.vip.monthly"
            const val FARM_REPORT = "report.farm"
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class Entitlement {
        companion object {
            const val VIP = "vip"
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class Offering {
        companion object {
            const val MONTHLY = "monthly"
        }
    }

    /**
     * Asks the activity to look up the product by entitlement, offering and SKU. A null product, a
     * null price or a failure inside queryProduct all end at failure; only a found price reaches
     * callback.
     */
    fun getPrice(activity: MainActivity, callback: GenericCallback<String>, failure: GenericCallback<String>) {
        val sku = getSku()
        activity.queryProduct(
            getEntitlement(), getOffering(), sku, KUtils.callback { product: SkuDetails? ->
                if (product == null) {
                    failure.done("Product $sku not found")
                } else {
                    var price: String? = product.price
                    // Only subscription products get a period suffix: a price of "$0.99" becomes
                    // "$0.99 per " followed by whatever AppUtils.translatePeriod returns for the
                    // subscription period.
                    if (product.type == "subs") {
                        price += " per " + AppUtils.getInstance(activity)
                            .translatePeriod(product.subscriptionPeriod)
                    }
                    // A missing price goes to failure instead of callback.
                    if (price == null) {
                        failure.done("Cannot find price for SKU $sku")
                    } else {
                        callback.done(price)
                    }
                }
            }, failure
        )
    }

    /**
     * Ownership is decided by the activity from the entitlement id alone, so any SKU that grants
     * the same entitlement counts.
     */
    fun userHasEntitlement(activity: MainActivity): Boolean {
        return activity.isEntitlementOwned(getEntitlement())
    }

    /**
     * getPrice and userHasEntitlement read these ids, so each subclass must return them.
     */
    protected abstract fun getSku(): String
    protected abstract fun getEntitlement(): String
    protected abstract fun getOffering(): String

    /**
     * Receives the outcome of promptForPurchase: purchased after a matching SKU completes,
     * canceled from the dialog's cancel button, or error with the billing reason and code.
     */
    interface PurchaseResult {
        fun purchased()
        fun canceled()
        fun error(message: String?)
    }

    /**
     * Stays null until promptForPurchase assigns it.
     */
    internal var logger: RemoteLogger? = null

    class FarmSubscription : InAppProduct {

        /**
         * Used as the dialog message with !!, so promptForPurchase needs an instance built with
         * the text constructor.
         */
        private var prompt: String? = null

        constructor()

        constructor(text: String) {
            this.prompt = text
        }

        public override fun getEntitlement(): String {
            return Entitlement.VIP
        }

        public override fun getOffering(): String {
            return Offering.MONTHLY
        }

        public override fun getSku(): String {
            return Sku.SUBSCRIPTION_VIP_MONTHLY
        }

        override fun promptForPurchase(activity: MainActivity, callback: PurchaseResult) {
            logger = RemoteLogger.getLogger(activity)
            DialogUtils.getInstance(activity).showDialog(
                prompt!!,
                activity.getString(R.string.subscription_required),
                KUtils.getDialogClickListener { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    // Kept so onCompletedPurchase can check that the completed purchase is this
                    // subscription.
                    val sku = getSku()
                    activity.purchase(
                        sku,
                        "subs",
                        object : Purchases.PurchasesListener {
                            override fun onFailedPurchase(domain: Int, code: Int, reason: String) {
                                // An IllegalStateException from hideProgress is swallowed so the
                                // error is still logged and passed to the callback.
                                try {
                                    activity.hideProgress()
                                } catch (e: IllegalStateException) {
                                    // ignore
                                }
                                logger?.severe("Billing error")
                                callback.error("Billing error: $reason ($code)")
                            }

                            override fun onCompletedPurchase(purchasedSku: String, purchaserInfo: PurchaserInfo) {
                                logger?.info("Got list of purchases")
                                // A completion for any other SKU is logged but never reaches the
                                // callback, and the progress indicator stays up.
                                if (purchasedSku == sku) {
                                    logger?.info("Subscription purchase successful")
                                    try {
                                        activity.hideProgress()
                                    } catch (e: IllegalStateException) {
                                        // ignore
                                    }
                                    callback.purchased()
                                }
                            }

                            // Restore and purchaser-info updates are deliberately ignored and do
                            // not reach PurchaseResult.
                            override fun onRestoreTransactions(purchaserInfo: PurchaserInfo) {
                                // ignore
                            }

                            override fun onRestoreTransactionsFailed(domain: Int, code: Int, reason: String) {
                                // ignore
                            }

                            override fun onReceiveUpdatedPurchaserInfo(purchaserInfo: PurchaserInfo) {
                                // ignore
                            }

                        })
                },
                KUtils.getDialogClickListener { dialog: DialogInterface, _: Int ->
                    logger?.info("User clicked cancel button")
                    // Only the cancel button reports canceled. The OK path has no cancel outcome.
                    callback.canceled()
                },
                android.R.string.ok,
                android.R.string.cancel,
                false,
                activity
            )
        }

        companion object {
            /**
             * A fixed display string, independent of the price that getPrice queries.
             */
            val FARM_SUB_PRICE = "\$0.99 per month"
            val FARM_REPORT_FREE_LIMIT = 2
        }

    }

}
