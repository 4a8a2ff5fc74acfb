/*
 * Coordinates the app's ads from one shared instance. The banner and the medium rectangle are
 * single AdViewWrapper objects built on the application context and moved into whichever container
 * asks. Native containers get one NativeAdWrapper per NativeAdType, lists draw from NativeAdPool
 * objects, and cached NativeAd objects are kept per type for preloading. Full-screen ads are the
 * in-app interstitial and the open-app AdWrapper kept in currentAd. An activity lifecycle tracker
 * remembers the resumed activity, register and destroy give teardown to one owning session, and
 * after release the lazy getters rebuild each ad on next use.
 */
package com.obralix.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.MobileAds
import com.obralix.ads.models.AdsId
import com.obralix.ads.models.NativeAdType
import com.obralix.ads.wrapper.AdEventListener
import com.obralix.ads.wrapper.AdListenerAdapter
import com.obralix.ads.wrapper.AdViewWrapper
import com.obralix.ads.wrapper.AdWrapper
import com.obralix.ads.wrapper.NativeAd
import com.obralix.ads.wrapper.NativeAdPool
import com.obralix.ads.wrapper.NativeAdWrapper

/**
 * Entry point of the ads module: one banner and one medium rectangle moved between the screens'
 * containers, native slots per placement, pools for list items, the interstitial and the
 * open-app ad (OPA). Every request goes through the wrappers, which check AdsConfig first.
 */
class AdsModule private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var application: Application? = null
    /**
     * Captured by each NativeAdPool when it is created, so changing it later affects only pools
     * made afterwards.
     */
    private var loadPriority = 1
    private var adsConfigValue: String? = null
    /**
     * 0 means no owner, in which case any destroy call goes through.
     */
    private var session = 0

    private var bannerAd: AdViewWrapper? = null
    private var mediumBannerAd: AdViewWrapper? = null
    private var interstitial: AdWrapper? = null
    private val nativeSlots = HashMap<NativeAdType, NativeAdWrapper>()
    private val nativePools = HashMap<NativeAdType, NativeAdPool>()
    private val cachedNativeAds = HashMap<NativeAdType, NativeAd>()

    /**
     * The resumed activity, where queued native ads are shown.
     */
    var mCurrentActivity: Activity? = null
        private set

    /**
     * The open-app ad of this launch, once requested.
     */
    var currentAd: AdWrapper? = null
        private set

    /**
     * Registered on the application by setApplication; only resume and destroy events change state
     * here.
     */
    private val activityTracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            mCurrentActivity = activity
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Cleared only when the destroyed activity is the one stored, so an old screen
            // finishing after a new one resumed keeps the new one.
            if (mCurrentActivity === activity) mCurrentActivity = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    fun setApplication(application: Application): AdsModule {
        // The reference check keeps the tracker registered once: a repeat call with the same
        // application does nothing, and a different one moves the tracker over.
        if (this.application !== application) {
            this.application?.unregisterActivityLifecycleCallbacks(activityTracker)
            application.registerActivityLifecycleCallbacks(activityTracker)
            this.application = application
        }
        return this
    }

    /**
     * How many list items apart native ads go in lists (higher = more).
     */
    fun setLoadPriority(priority: Int): AdsModule {
        loadPriority = priority
        return this
    }

    fun setAdsConfig(value: String?): AdsModule {
        adsConfigValue = value
        return this
    }

    /**
     * Starts the SDK; onInitialized runs on the main thread afterwards.
     */
    fun initialize(application: Application, onInitialized: Runnable?): AdsModule {
        setApplication(application)
        MobileAds.initialize(application)
        // Posted to the main queue right after MobileAds.initialize is called; no completion
        // listener is passed to the SDK.
        if (onInitialized != null) handler.post(onInitialized)
        return this
    }

    fun setEnabled(enabled: Boolean) {
        AdsConfig.getInstance().setEnabled(enabled)
    }

    /**
     * The activity whose hash code is given owns the ads until it calls destroy with it.
     */
    fun register(session: Int) {
        this.session = session
    }

    /**
     * Only the registered owner releases the ads; releaseAll also drops the preloaded full-screen
     * and native ads.
     */
    fun destroy(session: Int, releaseAll: Boolean) {
        // Example: after register(123), destroy(456, true) returns with nothing freed, while
        // destroy(123, true) clears the owner and calls release. Once the owner is 0, any caller
        // passes.
        if (this.session != 0 && session != this.session) return
        this.session = 0
        // With releaseAll false, the interstitial, the open-app ad and the cached native ads
        // survive for the next screen.
        if (releaseAll) release() else destroyAllAds()
    }

    /**
     * Destroys the shown banners and native slots (premium bought, owner gone).
     */
    fun destroyAllAds() {
        bannerAd?.destroy()
        mediumBannerAd?.destroy()
        bannerAd = null
        mediumBannerAd = null
        // Each slot and pool is destroyed before its map is cleared, so the next show call builds
        // fresh ones through getOrPut.
        nativeSlots.values.forEach { it.destroy() }
        nativeSlots.clear()
        nativePools.values.forEach { it.destroy() }
        nativePools.clear()
    }

    fun release() {
        destroyAllAds()
        interstitial?.destroy()
        interstitial = null
        currentAd?.destroy()
        currentAd = null
        // Cached native ads go only here, not in destroyAllAds, so premium or a new owner alone
        // keeps them.
        cachedNativeAds.values.forEach { it.destroy() }
        cachedNativeAds.clear()
    }

    fun reset() = release()

    /**
     * Drops ads requested under an earlier consent state.
     */
    fun resetAdsState() = release()

    /**
     * Forgets an open-app ad that is neither loading, loaded nor showing, so the next one is new.
     */
    fun refresh() {
        val ad = currentAd ?: return
        // Example: an ad whose load failed, or one that has closed, is neither loading, loaded nor
        // showing, so it is dropped and the next getAd builds a new AdWrapper. A loaded ad waiting
        // to show is kept.
        if (!ad.isLoading && !ad.isLoaded && !ad.isShowing) currentAd = null
    }

    // ---------------------------------------------------------------- full-screen ads

    @JvmOverloads
    fun getAd(context: Context, listener: AdEventListener? = null): AdWrapper? {
        // Returns null and creates nothing when ads are off or consent does not allow requests.
        if (!AdsConfig.getInstance().isAdsAvailable()) return null
        // Reuses the open-app ad of this launch; a new one is built only after refresh or release,
        // including release through reset, resetAdsState or destroy, has cleared currentAd.
        val ad = currentAd ?: AdWrapper(context, AdsId.interstitial_opa).also { currentAd = it }
        // The wrapper has a single listener slot: a new listener replaces the previous one, and a
        // null argument leaves it in place.
        if (listener != null) ad.setAdListener(listener)
        return ad
    }

    fun getInterstitial(): AdWrapper? = interstitial

    private fun interstitial(context: Context) =
        interstitial ?: AdWrapper(context, AdsId.interstitial).also { interstitial = it }

    fun preloadInterstitial(listener: AdListenerAdapter?) {
        val app = application ?: return
        // Built on the application context; load returns without a request while this interstitial
        // is already loading or loaded.
        interstitial(app).apply { addListener(listener) }.load()
    }

    /**
     * No rewarded placement exists in this app (AdsId has none): nothing to preload.
     */
    fun preloadRewarded(listener: AdListenerAdapter?) {
    }

    fun preloadOpenAd(context: Context, listener: AdEventListener?, splashView: View?) {
        // The splash view is set before loading so attach can cover an activity with it while the
        // request runs; display only loads, and showing waits for attach or show.
        getAd(context, listener)?.apply { if (splashView != null) setSplashView(splashView) }?.display()
    }

    /**
     * In a container: a banner there. Without: the interstitial, shown on an activity once loaded.
     */
    @JvmOverloads
    fun showAd(context: Context, container: ViewGroup? = null) {
        if (container != null) {
            showBanner(container)
            return
        }
        if (!AdsConfig.getInstance().canShowAds()) return
        val ad = interstitial(context)
        // A first call only loads, and a later call with an activity shows the loaded ad. A
        // context that is not an Activity can only trigger loads.
        if (ad.isLoaded && context is Activity) ad.show(context) else ad.load()
    }

    // ---------------------------------------------------------------- banners

    private fun bannerAd(context: Context) =
        bannerAd ?: AdViewWrapper(context.applicationContext, AdsId.banner_bottom).also { bannerAd = it }

    /**
     * Like the banner, built on the application context so the same ad view can move from one
     * screen's container to another's.
     */
    private fun mediumBannerAd(context: Context) =
        mediumBannerAd ?: AdViewWrapper(context.applicationContext, AdsId.banner_bottom_1).also { mediumBannerAd = it }

    fun getBannerAd(context: Context): AdViewWrapper = bannerAd(context)

    fun getMediumBannerAd(context: Context): AdViewWrapper = mediumBannerAd(context)

    fun preloadBanner(listener: AdListenerAdapter?) {
        val app = application ?: return
        bannerAd(app).apply { addListener(listener) }.showNormalAd()
    }

    fun preloadMediumBanner(listener: AdListenerAdapter?) {
        val app = application ?: return
        mediumBannerAd(app).apply { addListener(listener) }.showMediumAd()
    }

    fun showBanner(container: ViewGroup?) {
        container ?: return
        // Creates the single banner lazily from the container's context; only its application
        // context is kept.
        bannerAd(container.context).showNormalAd(container)
    }

    fun showBanner(context: Context, container: ViewGroup?) = showBanner(container)

    /**
     * Shown while the screen is the current one; otherwise only loaded for later.
     */
    fun showBanner(container: ViewGroup?, isCurrentScreen: Boolean) {
        // A screen that is not current does not take the banner from the one showing it. The call
        // goes to showNormalAd without a container, and it does nothing if setApplication has not
        // run.
        if (isCurrentScreen) showBanner(container) else application?.let { bannerAd(it).showNormalAd() }
    }

    /**
     * This and the other banner aliases below all place the one banner_bottom ad view in the given
     * container.
     */
    fun showBannerAds(container: ViewGroup?) = showBanner(container)

    fun showBannerAd(container: ViewGroup?) = showBanner(container)

    fun showBannerTop(container: ViewGroup?) = showBanner(container)

    fun showTopBanner(container: ViewGroup?) = showBanner(container)

    fun showBannerBottom(container: ViewGroup?) = showBanner(container)

    fun showBottomBanner(container: ViewGroup?) = showBanner(container)

    fun showAdaptiveBanner(container: ViewGroup?) = showBanner(container)

    fun showBannerAlternative(container: ViewGroup?) = showBanner(container)

    fun showAdTopContainer(container: ViewGroup?) = showBanner(container)

    fun removeBanner(container: ViewGroup?) {
        val ad = bannerAd ?: return
        // The banner is released only when it sits in this container, so a screen going away
        // cannot pull it out of a screen that has since taken it.
        if (container != null && ad.getContainer() === container) ad.releaseAd()
    }

    fun hideBannerBottom(container: ViewGroup?) {
        removeBanner(container)
        // The container is hidden even when the banner was elsewhere and stayed in place.
        container?.visibility = View.GONE
    }

    /**
     * The medium rectangle in a dialog or screen body.
     */
    fun showAdInContainer(container: ViewGroup?, listener: AdListenerAdapter?) {
        container ?: return
        // Shares the one medium rectangle between dialogs and screens; the listener is added to it
        // on every call.
        mediumBannerAd(container.context).apply { addListener(listener) }.showMediumAd(container)
    }

    // ---------------------------------------------------------------- native ads in containers

    private fun nativeId(type: NativeAdType) = when (type) {
        // Maps each slot type to its ad unit; several types share a unit, for example LIST_AUDIO
        // and LIST_VIDEO both use native_in_list.
        NativeAdType.TAB_HOME -> AdsId.native_tab_home
        NativeAdType.EMPTY_SCREEN -> AdsId.native_empty_screen
        NativeAdType.EXIT_DIALOG -> AdsId.native_exit_dialog
        NativeAdType.LIST_AUDIO, NativeAdType.LIST_VIDEO -> AdsId.native_in_list
        NativeAdType.LYRICS_EMPTY, NativeAdType.LYRICS_CONTENT, NativeAdType.LYRICS_DIALOG -> AdsId.native_lyrics
        NativeAdType.PLAYER_BIG, NativeAdType.PLAYER_MEDIUM -> AdsId.native_player
        NativeAdType.SETTINGS -> AdsId.native_bottom_main1
        NativeAdType.SMALL -> AdsId.native_bottom_main2
        NativeAdType.MEDIUM -> AdsId.native_bottom_main
    }

    private fun showNativeIn(container: ViewGroup?, type: NativeAdType) {
        container ?: return
        // One slot per type, created on first use with the application context. Every container of
        // that type reuses it, so two screens showing MEDIUM share one wrapper.
        val slot = nativeSlots.getOrPut(type) {
            NativeAdWrapper(container.context.applicationContext, nativeId(type)).apply { setAdType(type) }
        }
        slot.showInContainer(container.context, container)
    }

    fun showNativeAd(container: ViewGroup?) = showNativeIn(container, NativeAdType.MEDIUM)

    fun showNativeAds(container: ViewGroup?) = showNativeIn(container, NativeAdType.PLAYER_MEDIUM)

    fun showAds(container: ViewGroup?) = showNativeIn(container, NativeAdType.MEDIUM)

    fun loadNativeAd(container: ViewGroup?) = showNativeIn(container, NativeAdType.MEDIUM)

    fun showBottomNativeAd(container: ViewGroup?) = showNativeIn(container, NativeAdType.SETTINGS)

    fun showBottomNativeAds(container: ViewGroup?) = showNativeIn(container, NativeAdType.SETTINGS)

    fun showAlternativeBottomNativeAds(container: ViewGroup?) = showNativeIn(container, NativeAdType.SMALL)

    fun showSecondaryNativeAd(container: ViewGroup?) = showNativeIn(container, NativeAdType.SMALL)

    fun showCustomNativeAds(container: ViewGroup?) = showNativeIn(container, NativeAdType.PLAYER_BIG)

    fun showEmptyAds(container: ViewGroup?) = showNativeIn(container, NativeAdType.EMPTY_SCREEN)

    fun hideNativeAd(container: ViewGroup?) {
        // Only the views go; the slot stays in nativeSlots and the next show call for its type
        // reuses it.
        container?.removeAllViews()
        container?.visibility = View.GONE
    }

    fun removeEmptyAds(container: ViewGroup?) {
        // Unlike hideNativeAd, this destroys the empty-screen slot and removes it from the map, so
        // the next showEmptyAds builds a new wrapper.
        nativeSlots.remove(NativeAdType.EMPTY_SCREEN)?.destroy()
        container?.removeAllViews()
    }

    // ---------------------------------------------------------------- native ads in lists

    private fun pool(context: Context, type: NativeAdType) = nativePools.getOrPut(type) {
        // Filled once at creation; later calls for the same type reuse the pool with the
        // loadPriority it was built with.
        NativeAdPool(context.applicationContext, type, loadPriority).apply { fill() }
    }

    fun showNativeAd(context: Context, container: ViewGroup?, type: NativeAdType) {
        container ?: return
        // Checked before the pool is looked up, so with ads off no pool is created and none is
        // filled.
        if (!AdsConfig.getInstance().canShowAds()) return
        pool(context, type).showAd(container, type)
    }

    fun showNativeAd(container: ViewGroup?, type: NativeAdType) {
        container ?: return
        showNativeAd(container.context, container, type)
    }

    fun loadAdNative(container: ViewGroup?, type: NativeAdType) = showNativeAd(container, type)

    /**
     * The first ad of a list starts the pool again from its first slot.
     */
    fun showFirstNativeAd(context: Context, container: ViewGroup?, type: NativeAdType) {
        // Pauses an existing pool first; for a type seen for the first time there is none, and
        // showNativeAd creates the pool.
        nativePools[type]?.pause()
        showNativeAd(context, container, type)
    }

    // ---------------------------------------------------------------- cached native ads

    private fun cachedNativeAd(context: Context, type: NativeAdType) = cachedNativeAds.getOrPut(type) {
        // One cached ad per type, using the same unit as the matching container slot through
        // nativeId. The getters below build or return it but call no load method; preloadNative
        // and showExitAd do.
        NativeAd(context.applicationContext, nativeId(type))
    }

    fun getNativeAd(context: Context) = cachedNativeAd(context, NativeAdType.MEDIUM)

    fun getNativeAdSmall(context: Context) = cachedNativeAd(context, NativeAdType.SMALL)

    /**
     * The same object that preloadNative loads when no type is given.
     */
    fun loadNativeAd(context: Context) = cachedNativeAd(context, NativeAdType.TAB_HOME)

    fun getNativeAdNewsfeed(context: Context) = cachedNativeAd(context, NativeAdType.LIST_AUDIO)

    fun getNativeAdExit(context: Context) = cachedNativeAd(context, NativeAdType.EXIT_DIALOG)

    fun preloadNative(context: Context?, type: NativeAdType?) {
        // Falls back to the application when no context is given, and does nothing before
        // setApplication; a null type means TAB_HOME.
        val ctx = context ?: application ?: return
        cachedNativeAd(ctx, type ?: NativeAdType.TAB_HOME).load()
    }

    fun showExitAd(container: ViewGroup?, listener: AdListenerAdapter?) {
        container ?: return
        // The listener is added to the shared exit ad and stays on it until removeExitAdListener.
        getNativeAdExit(container.context).apply { addListener(listener) }.loadAd(container.context, container)
    }

    /**
     * False before the exit ad was ever requested, since no cached entry exists then.
     */
    fun isExitAdLoaded() = cachedNativeAds[NativeAdType.EXIT_DIALOG]?.isAdAvailable ?: false

    fun isExitAdLoading() = cachedNativeAds[NativeAdType.EXIT_DIALOG]?.isLoading ?: false

    fun removeExitAdListener(listener: AdListenerAdapter?) {
        cachedNativeAds[NativeAdType.EXIT_DIALOG]?.removeListener(listener)
    }

    companion object {
        private val instance = AdsModule()

        @JvmStatic
        fun getInstance() = instance
    }
}
