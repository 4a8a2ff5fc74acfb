/*
 * Loads a banner or medium-rectangle ad and keeps the host container in step with the load result.
 * showNormalAd and showMediumAd record the container, pass the canLoadAd gate and a connectivity
 * check, then build a new AdView through AdViewFactory with a listener bound to this wrapper. On
 * success the listener updates the shared loading, loaded and loadTime state in BaseAdWrapper and
 * calls showLoadedAd, which places the AdView in the container. On failure it records the id and
 * clears views instead. isMediumAd holds the size last requested and is read by load and
 * attachToContainer.
 */
package com.obralix.ads.wrapper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.obralix.ads.AdsConfig
import com.obralix.ads.LayoutIds
import com.obralix.ads.ViewIds
import ads2.AdViewFactory
import com.utility.DebugLog
import app.view.ViewUtils

class AdViewWrapper(context: Context, adId: String) : BaseAdWrapper(context, adId) {

    /**
     * Set by loadNormalAd and loadMediumAd before the AdView is created. While it is true,
     * attachToContainer returns at once, so the medium size never uses the inflated layout.
     */
    private var isMediumAd = false
    private var adView: AdView? = null
    /**
     * Inflated once from LayoutIds.adLayout and then reused on every attach. Only the banner path
     * inserts it.
     */
    private var adLayout: View? = null

    init {
        setTag("[" + AdViewWrapper::class.java.simpleName + "] ${hashCode()} -- ")
    }


    private fun getAdUnitId(): String {
        // In test mode every request uses this fixed unit id instead of the constructor's id,
        // while failure and success bookkeeping still keys on getAdId().
        return if (AdsConfig.getInstance().isTestMode()) "ca-app-pub-3940256099942544/6300978111" else getAdId()
    }

    /**
     * Takes adLayout out of whatever parent holds it. With includeContainer it always removes.
     * Otherwise it removes only when that parent is not the current container (compared by
     * hashCode), so a layout already in place stays, and nothing happens while getContainer() is
     * null.
     */
    private fun removeAdView(includeContainer: Boolean) {
        // Try remove adView with all Ad stuffs
        if (adLayout == null) {
            return
        }
        val adLayoutParent = adLayout?.parent
        val adContainer = if(adLayoutParent is ViewGroup) adLayoutParent else null
        if (adContainer == null) {
            return
        }
        try {
            if (includeContainer) {
                adContainer.removeView(adLayout)
                return
            }
            val container = getContainer()
            if (container != null) {
                if (adContainer.hashCode() == container.hashCode()) {
                    return
                }
                adContainer.removeView(adLayout)
            }
        } catch (e: Exception) {
            // The error is logged and not rethrown, so the listener callbacks that call this carry
            // on.
            DebugLog.loge(e)
        }
    }

    /**
     * Destroying first sets loading and loaded to false. That way canLoadAd neither takes the
     * in-flight branch nor reshows the old ad as fresh, and a new request of the chosen size
     * starts in the retained container.
     */
    private fun reload(reloadNormal: Boolean) {
        clearAdViews()
        destroyAdView()
        if (reloadNormal) {
            showNormalAd()
        } else {
            showMediumAd()
        }
    }

    override fun hideAd() {
        // INVISIBLE rather than GONE, so the ad keeps its space in the layout.
        adView?.visibility = View.INVISIBLE
    }

    override fun clearAdViews() {
        val adViewParent = adView?.parent
        if(adViewParent is ViewGroup) {
            // Removes every child of the AdView's parent, not only the AdView, so any sibling
            // views in that parent go as well.
            adViewParent.removeAllViews()
        }
    }

    override fun attachToContainer(adsContainer: ViewGroup?) {
        // Medium ads skip the inflated layout; showLoadedAd adds their AdView directly.
        if (isMediumAd) return

        if (adLayout == null) {
            adLayout =
                LayoutInflater.from(getContext()).inflate(LayoutIds.adLayout, null)
        }
        val adLayoutParent = adLayout?.parent
        // Already inside this container, so it returns early rather than removing and re-adding
        // the layout.
        if (adLayoutParent != null && getAdContainer() != null && adLayoutParent == getAdContainer()) {
            return
        }
        // The layout must leave any other parent first, because ViewGroup.addView throws for a
        // child that still has a parent.
        removeAdView(false)
        val adContainerView = getAdContainer() ?: return
        adContainerView.removeAllViews()
        val containerParams = adContainerView.layoutParams
        // The container is forced to full width so the banner frame can span the screen.
        containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        adContainerView.layoutParams = containerParams
        adContainerView.addView(adLayout)
        // Update adViewLayout width as ScreenWidth
        adLayout?.findViewById<ViewGroup>(ViewIds.adViewLayout)?.run {
            try {
                val layoutParams = this.layoutParams
                // Sets the inner layout's width to the screen width in pixels.
                layoutParams.width = ScreenUtils.getScreenWidth()
                this.layoutParams = layoutParams
            } catch (e: Exception) {
                DebugLog.loge(e)
            }
        }
    }

    override fun showAd() {
        adView?.visibility = View.VISIBLE
    }

    /**
     * Detaches the views and forgets the container, but leaves the AdView and the loaded state
     * alone. A later show call with a new container can therefore reshow a still-fresh ad through
     * canLoadAd.
     */
    fun releaseAd() {
        clearAdViews()
        removeAdView(false)
        clearContainer()
    }

    /**
     * Passing null keeps the earlier container, since setContainer ignores null.
     */
    fun showNormalAd(container: ViewGroup? = null) {
        setContainer(container)
        if (!canLoadAd()) return
        // When offline it returns silently, and no listener is notified.
        if (!NetworkUtils.isConnected()) return
        loadNormalAd()
    }

    fun showMediumAd(container: ViewGroup? = null) {
        setContainer(container)
        if (!canLoadAd()) return
        if (!NetworkUtils.isConnected()) return
        loadMediumAd()
    }

    /**
     * Loads again in the size last asked for, into the current container if there is one.
     */
    fun load() = if (isMediumAd) showMediumAd() else showNormalAd()

    /**
     * Resets the state before the request, so isFresh is false and a repeat canLoadAd sees a load
     * in flight. The inflated layout fills the container while the request runs; showLoadedAd
     * later removes it and hands the AdView to ViewUtils.addAdView.
     */
    private fun loadNormalAd() {
        isMediumAd = false
        setLoading(true)
        setLoaded(false)
        setLoadTime(0L)
        val adUnitId = getAdUnitId()
        val listener: AdListener = NormalAdListener(adUnitId, this)
        getContext()?.let {
            adView = AdViewFactory.createBannerAdView(it.applicationContext, adUnitId, listener)
        }
        attachToContainer(getContainer())
    }

    /**
     * Unlike the banner path, nothing is attached to the container until the load succeeds.
     */
    private fun loadMediumAd() {
        isMediumAd = true
        setLoading(true)
        setLoaded(false)
        setLoadTime(0)
        val adUnitId = getAdUnitId()
        val listener: AdListener = MediumAdListener(adUnitId, this)
        getContext()?.let {
            adView =
                AdViewFactory.createMediumRectangleAdView(it.applicationContext, adUnitId, listener)
        }
    }

    /**
     * Reached from the listeners after a load, and from canLoadAd when the loaded ad is still
     * fresh. Visibility follows AdsConfig.canShowAds, so a loaded ad can sit in the container
     * hidden.
     */
    override fun showLoadedAd() {
        removeAdView(true)
        if (AdsConfig.getInstance().canShowAds()) {
            showAd()
        } else {
            hideAd()
        }
        ViewUtils.addAdView(getContainer(), adView)
    }

    /**
     * Clearing the flags makes isFresh false, so the next show call issues a new request.
     */
    override fun destroyAdView() {
        setLoading(false)
        setLoaded(false)
        adView?.destroy()
        adView = null
    }

    // 2 minutes in debug mode, otherwise 1 hour
    override fun getRefreshInterval() =
        if (AdsConfig.getInstance().isDebugMode()) 120000L else 3600000L

    // Listeners
    private class NormalAdListener(
        private val adUnitId: String,
        private val wrapper: AdViewWrapper
    ) :
        AdListener() {
        /**
         * Each click throws away this banner and requests a new one into the same container, after
         * calling pauseListeners.
         */
        override fun onAdClicked() {
            super.onAdClicked()
            wrapper.pauseListeners()
            wrapper.reload(true)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            // Handle the failure by logging, altering the UI, and so on.
            val errorMsg = if(error.message.orEmpty().isNotEmpty()) "\nErrorMsg: ${error.message}" else ""
            val msg = "\nErrorCode: ${error.code}$errorMsg\nid: ${adUnitId}"
            DebugLog.loge(wrapper.getTag() + " NormalAdView " + msg)
            // Failure is recorded under getAdId() even in test mode. canLoadAd's
            // isAdIdRecentlyFailed check reads it before the next attempt with this id.
            AdsConfig.getInstance().markAdIdFailed(wrapper.getAdId())
            // Resets loadTime, then notifies through notifyAdLoadFailed, which clears the loading
            // and loaded flags.
            wrapper.handleLoadFailure(error.code)
            wrapper.clearAdViews()
            // A banner failure also drops the inflated layout from the container. The medium
            // listener has no such step because it never attaches one.
            wrapper.removeAdView(true)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            // Code to be executed when an ad finishes loading.
            AdsConfig.getInstance().markAdIdLoaded(wrapper.getAdId())
            // Stamps loadTime and, through notifyAdClosed, sets loaded to true and loading to
            // false, so isFresh holds for getRefreshInterval.
            wrapper.handleAdLoaded()
            wrapper.showLoadedAd()
        }
    }

    /**
     * Same flow as NormalAdListener, except that a click reloads the medium size and a failure has
     * no layout to remove.
     */
    private class MediumAdListener(
        private val adUnitId: String,
        private val wrapper: AdViewWrapper
    ) :
        AdListener() {
        override fun onAdClicked() {
            super.onAdClicked()
            wrapper.pauseListeners()
            wrapper.reload(false)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            // Handle the failure by logging, altering the UI, and so on.
            val errorMsg = if(error.message.orEmpty().isNotEmpty()) "\nErrorMsg: ${error.message}" else ""
            val msg = "\nErrorCode: ${error.code}$errorMsg\nid: ${adUnitId}"
            DebugLog.loge(wrapper.getTag() + " MediumAdView " + msg)
            AdsConfig.getInstance().markAdIdFailed(wrapper.getAdId())
            wrapper.handleLoadFailure(error.code)
            wrapper.clearAdViews()
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            // Code to be executed when an ad finishes loading.
            AdsConfig.getInstance().markAdIdLoaded(wrapper.getAdId())
            wrapper.handleAdLoaded()
            wrapper.showLoadedAd()
        }
    }
}
