/*
 * Holds one Google Mobile Ads native ad for one ad id and puts it into a container view. load
 * stores the container, asks the base class whether a request may start, then builds an AdLoader.
 * On success the previous ad is destroyed, the new one is kept and shown at once; on failure the
 * container is emptied. showLoadedAd wraps the kept ad in a new NativeAdView and shows or hides
 * the container according to AdsConfig. destroyAdView releases the ad, and pause drops pending
 * handler work.
 */
package com.obralix.ads.wrapper

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdView
import com.obralix.ads.AdsConfig
import com.obralix.ads.models.NativeAdType
import com.utility.DebugLog

/**
 * One native ad slot: loads a native ad for its id and shows it in the current container.
 */
class NativeAdWrapper(context: Context, adId: String) : BaseAdWrapper(context, adId) {
    private var nativeAd: com.google.android.gms.ads.nativead.NativeAd? = null
    private var adsListType: NativeAdType? = null
    private var adType: NativeAdType = NativeAdType.MEDIUM

    fun setAdsListType(type: NativeAdType) {
        adsListType = type
    }

    fun setAdType(type: NativeAdType) {
        adType = type
    }

    /**
     * Same as load with a container that is never null, so the ad is shown as soon as it arrives.
     */
    fun showInContainer(context: Context, container: ViewGroup) {
        load(context, container)
    }

    /**
     * A null container keeps the previous one; without any, the ad is only loaded.
     */
    fun load(context: Context, container: ViewGroup?) {
        // The container is stored before the canLoadAd check, so a later showLoadedAd uses it even
        // when this request is skipped.
        setContainer(container)
        if (!canLoadAd()) return
        // The slot stays marked loading and not loaded, with load time zero, until one of the
        // callbacks below reports.
        setLoading(true)
        setLoaded(false)
        setLoadTime(0L)
        // In test mode a fixed ad unit id replaces getAdId() for the request only.
        val adUnitId = if (AdsConfig.getInstance().isTestMode()) "ca-app-pub-3940256099942544/2247696110" else getAdId()
        AdLoader.Builder(context, adUnitId)
            .forNativeAd { ad ->
                nativeAd?.destroy()
                nativeAd = ad
                // The configured id from getAdId() is recorded, not the request id, so test mode
                // still marks the real slot.
                AdsConfig.getInstance().markAdIdLoaded(getAdId())
                handleAdLoaded()
                // Shown right away; if no container was ever given, showLoadedAd returns early and
                // the ad just stays cached.
                showLoadedAd()
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    DebugLog.loge(getTag() + " native " + error)
                    AdsConfig.getInstance().markAdIdFailed(getAdId())
                    handleLoadFailure(error.code)
                    // The container's old ad view is removed on failure; its visibility is left as
                    // it was.
                    clearAdViews()
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    override fun showLoadedAd() {
        // Each call builds a new NativeAdView and replaces every child of the container with it.
        val container = getContainer() ?: return
        val ad = nativeAd ?: return
        val adView = NativeAdView(container.context)
        adView.setNativeAd(ad)
        container.removeAllViews()
        container.addView(adView)
        // Visibility follows AdsConfig.canShowAds at the moment of showing, not at the moment of
        // loading.
        if (AdsConfig.getInstance().canShowAds()) showAd() else hideAd()
    }

    override fun showAd() {
        getContainer()?.visibility = View.VISIBLE
    }

    override fun hideAd() {
        getContainer()?.visibility = View.GONE
    }

    override fun clearAdViews() {
        getContainer()?.removeAllViews()
    }

    override fun destroyAdView() {
        nativeAd?.destroy()
        nativeAd = null
    }

    fun pause() {
        // A null token makes removeCallbacksAndMessages drop every pending callback and message on
        // this handler.
        getHandler().removeCallbacksAndMessages(null)
    }

    /**
     * 3,600,000 ms is one hour.
     */
    override fun getRefreshInterval() = 3600000L
}
