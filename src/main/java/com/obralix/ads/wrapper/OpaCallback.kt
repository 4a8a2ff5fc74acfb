package com.obralix.ads.wrapper

/**
 * Host of the open-app ad (OPA): told when the ad shows and when it is gone, then completes its
 * launch step and shows its banner.
 */
interface OpaCallback {
    fun onOpaStarted()

    fun onOpaFinished()

    fun onAdOPACompleted()

    fun showBannerAds()
}
