package com.util.lib.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * Billing events of BillingManager, delivered on the main thread.
 */
interface BillingListener {
    fun onBillingReady()

    fun onProductDetailsLoaded(list: List<ProductDetails>)

    fun onPurchasesUpdated(purchases: List<Purchase>)

    /**
     * Result of a launched purchase flow, whatever its response code.
     */
    fun onBillingError(billingResult: BillingResult)
}
