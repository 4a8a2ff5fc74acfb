package com.obralix.ads.wrapper

/**
 * Ties an OpaCallback host to the ad's events and keeps whether an OPA is still in progress.
 */
object OpaCallbackHelper {
    @Volatile
    private var opaFinished = true

    @JvmStatic
    fun isOpaFinished() = opaFinished

    /**
     * Listener for the OPA ad: shown -> onOpaStarted, dismissed or failed -> onOpaFinished.
     */
    @JvmStatic
    fun createListener(callback: OpaCallback): AdEventListener {
        opaFinished = false
        return object : AdEventListener {
            override fun onAdReady() {
            }

            override fun onAdShown() {
                callback.onOpaStarted()
            }

            override fun onAdDismissed() {
                callback.onOpaFinished()
            }
        }
    }

    @JvmStatic
    fun onOpaStarted(callback: OpaCallback) {
        opaFinished = false
    }

    /**
     * The ad is gone: the host completes its launch step and shows its banner.
     */
    @JvmStatic
    fun onOpaFinished(callback: OpaCallback) {
        opaFinished = true
        callback.onAdOPACompleted()
        callback.showBannerAds()
    }
}
