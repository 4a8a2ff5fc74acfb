/*
 * Holds the load state shared by ad wrappers: loading and loaded flags, the load timestamp, the
 * host container and a main-thread Handler. Subclasses implement showLoadedAd and destroyAdView,
 * and call handleAdLoaded or handleLoadFailure from their SDK callbacks. Those update the flags
 * through notifyAdClosed or notifyAdLoadFailed before forwarding to AdListenerRegistry. canLoadAd
 * is the gate checked before every request, and isFresh decides whether a loaded ad can be shown
 * again without reloading.
 */
package com.obralix.ads.wrapper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import com.obralix.ads.AdsConfig
import com.utility.DebugLog

abstract class BaseAdWrapper(context: Context, mAdId: String) : AdListenerRegistry() {
    private val adId = mAdId
    private var loading = false
    private var loaded = false
    private var tag = "[" + javaClass.simpleName + "] -- "
    private var container: ViewGroup? = null
    private var loadTime = 0L
    private var context: Context? = context
    private val handler: Handler = Handler(Looper.getMainLooper())


    /**
     * With the default interval of 0, a loaded ad never goes stale. Example: with an interval of
     * 3600000 and loadTime 1000000, at elapsedRealtime 2000000 the duration is 1000000, so the ad
     * is fresh; at 5000000 the duration is 4000000, so it is stale.
     */
    open fun isFresh(): Boolean {
        return if (getRefreshInterval() > 0) {
            val duration: Long = SystemClock.elapsedRealtime() - getLoadTime()
            isLoaded() && duration < getRefreshInterval()
        } else isLoaded()
    }

    open fun attachToContainer(adsContainer: ViewGroup?) {
    }

    /**
     * Checks run in order. A request already in flight is only re-attached to the current
     * container. A recently failed id reports failure at once. A fresh ad is shown again and
     * reported through notifyAdClosed. Only when every check passes does it return true and let
     * the caller start a new request.
     */
    fun canLoadAd(): Boolean {
        if (!AdsConfig.getInstance().isAdsAvailable()) {
            return false
        }
        if (getContext() == null) {
            return false
        }
        if (isLoading()) {
            attachToContainer(getContainer())
            return false
        }
        if (AdsConfig.getInstance().isAdIdRecentlyFailed(adId)) {
            DebugLog.loge(getTag() + " RETURN because this id just failed to load\nid: " + adId)
            notifyAdLoadFailed()
            return false
        }
        if (isFresh()) {
            showLoadedAd()
            notifyAdClosed()
            return false
        }
        return true
    }

    /**
     * Removes the container's children as well as dropping the reference.
     */
    fun clearContainer() {
        getContainer()?.removeAllViews()
        container = null
    }

    /**
     * Cancels pending handler work before tearing down the views. It then clears the registered
     * listeners, so none is notified afterwards unless new ones are added.
     */
    open fun destroy() {
        DebugLog.logd(getTag() + " Destroy Ad")
        setLoading(false)
        setLoaded(false)
        setLoadTime(0L)
        getHandler().removeCallbacksAndMessages(null)
        clearAdViews()
        destroyAdView()
        clearContainer()
        getListeners().clear()
    }

    /**
     * Show the loaded ad view.
     */
    abstract fun showLoadedAd()

    /**
     * Hide ad view.
     */
    open fun hideAd() {
    }

    /**
     * Make ad view visible.
     */
    open fun showAd() {
    }

    /**
     * Return refresh interval of ad view.
     */
    open fun getRefreshInterval(): Long = 0L

    /**
     * Destroy the loaded ad.
     */
    abstract fun destroyAdView()

    /**
     * remove ad views from container. Not destroy.
     */
    open fun clearAdViews() {
    }

    fun getContainer(): ViewGroup? {
        return container
    }

    open fun getLoadTime(): Long {
        return loadTime
    }

    open fun handleLoadFailure(errorCode: Int) {
        // A zero loadTime keeps isFresh false even if loaded were set again.
        this.setLoadTime(0L)
        this.notifyAdLoadFailed(errorCode)
    }

    open fun handleAdLoaded() {
        // Uses elapsedRealtime, the same clock isFresh measures against.
        this.setLoadTime(SystemClock.elapsedRealtime())
        this.notifyAdClosed()
    }

    fun getAdId(): String = adId

    /**
     * Returns the same field as getContainer, for subclasses.
     */
    protected fun getAdContainer(): ViewGroup? {
        return container
    }

    open fun getContext(): Context? {
        return context
    }

    open fun isLoaded(): Boolean {
        return loaded
    }

    open fun isLoading(): Boolean {
        return loading
    }

    open fun getHandler(): Handler {
        return handler
    }

    open fun getTag(): String {
        return tag
    }

    open fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    open fun setLoadTime(loadTime: Long) {
        this.loadTime = loadTime
    }

    open fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    open fun setTag(tag: String) {
        this.tag = tag
    }

    /**
     * A null argument is ignored, so callers pass null to keep the current container; only
     * clearContainer resets it.
     */
    fun setContainer(newContainer: ViewGroup?) {
        if (newContainer != null) {
            container = newContainer
        }
    }

    override fun notifyAdLoadFailed(errorCode: Int) {
        setLoaded(false)
        setLoading(false)
        super.notifyAdLoadFailed(errorCode)
    }

    /**
     * Serves as the success signal: handleAdLoaded and the fresh path in canLoadAd both go through
     * here, which sets loaded before the listeners run.
     */
    override fun notifyAdClosed() {
        setLoaded(true)
        setLoading(false)
        super.notifyAdClosed()
    }
}
