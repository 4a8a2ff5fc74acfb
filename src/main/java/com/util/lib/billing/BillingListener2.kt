package com.util.lib.billing

/**
 * Observer of PremiumManager: told when the premium state is set.
 */
interface BillingListener2 {
    fun onPurchaseStateChanged(isPremium: Boolean)
}
