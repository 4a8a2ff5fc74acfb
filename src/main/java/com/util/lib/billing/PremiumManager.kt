/*
 * Keeps one process-wide premium flag, loaded from preferences when the singleton is created and
 * written back on every change. setPremium also passes the flag to the ads configuration, removes
 * all ads when premium turns on, and notifies registered observers.
 */
package com.util.lib.billing

import android.content.Context
import com.obralix.ads.AdsConfig
import com.obralix.ads.AdsModule

class PremiumManager {

    /**
     * Set by init, which getInstance always calls; setPremium on an instance that skipped init
     * throws because this property is unset.
     */
    private lateinit var applicationContext: Context
    private var premium = false
    private val observers = mutableListOf<BillingListener2>()

    fun addObserver(premiumStateObserver: BillingListener2) {
        // Duplicates are ignored, so each observer is called once per change.
        if (!observers.contains(premiumStateObserver)) {
            observers.add(premiumStateObserver)
        }
    }

    /**
     * Init PremiumManager
     */
    fun init(context: Context): PremiumManager {
        applicationContext = context.applicationContext
        premium = PrefsStore.getBoolean(applicationContext, "PREMIUM_USER", false)
        return this
    }

    fun isPremium() = premium

    fun removeObserver(premiumStateObserver: BillingListener2) {
        observers.remove(premiumStateObserver)
    }

    /**
     * Set premium status
     */
    fun setPremium(premium: Boolean) {
        this.premium = premium
        PrefsStore.putBoolean(applicationContext, "PREMIUM_USER", this.premium)

        //Update ads config
        AdsConfig.getInstance().setPurchased(this.premium)
        // Ads are only destroyed when premium turns on; setting false does not bring them back
        // here.
        if (this.premium) {
            AdsModule.getInstance().destroyAllAds()
        }

        //Notify observers
        observers.forEach { it.onPurchaseStateChanged(this.premium) }
    }

    companion object {
        /**
         * Volatile - make sure every read/write from this variable will be the latest instance
         */
        @Volatile
        private var instance: PremiumManager? = null

        /**
         * Create or get an instance of this class (threads safe)
         */
        @JvmStatic
        fun getInstance(context: Context): PremiumManager {
            return instance ?: synchronized(this) {
                // init runs inside the lock before the instance is published, so other callers
                // never see it without a context and the stored flag.
                instance ?: PremiumManager().init(context).also { instance = it }
            }
        }
    }
}
