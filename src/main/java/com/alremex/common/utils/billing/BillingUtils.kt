package com.alremex.common.utils.billing

import android.content.Context

import com.alremex.common.models.User
import com.revenuecat.purchases.Purchases

/**
 * The default implementation of the Google Play Billing system in front of the Revenucat API
 */
class BillingUtils(
    context: Context,
    user: User,
    updatesListener: Purchases.PurchasesListener
) : BaseBillingUtils(context, user, updatesListener)
