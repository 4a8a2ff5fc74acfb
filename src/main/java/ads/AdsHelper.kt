/*
 * Loads, shows and resumes the open-app ad and preloads the interstitial, gating each step on ad
 * eligibility, remote flags and network state. Every method works through the AdsModule singleton
 * and its currentAd. The state checks call refresh() before reading isReady or isShowing, so they
 * read the module's latest state. preloadAds prepares the ads in advance, and showOpaAds and
 * showOpenAdOnResume later attach or resume the open-app ad on an activity. When no ad exists, the
 * listener passed to showOpaAds gets onAdDismissed at once, so a caller waiting on it is not left
 * hanging.
 */
package ads

import android.content.Context
import android.view.View
import analytics.AdsRemoteConfig
import androidx.appcompat.app.AppCompatActivity
import com.toh.mp3.music.player.R
import com.obralix.ads.AdsConfig
import com.obralix.ads.AdsModule
import com.obralix.ads.wrapper.AdEventListener
import com.obralix.ads.wrapper.AdWrapper
import com.obralix.ads.wrapper.OpaCallback
import com.obralix.ads.wrapper.OpaCallbackHelper
import com.obralix.music.BaseApplication
import com.obralix.music.services.music.MusicPlayer
import com.obralix.music.ui.base.AbsBaseActivity
import com.obralix.music.utils.AdsUtils
import com.utility.UtilsLib
import com.utility.DebugLog

object AdsHelper {

    /**
     * Returns -1 when ads are not to be shown or the inter/open-app flag is off; otherwise a delay
     * in milliseconds. For example, a loadDelay of 300_000 is returned as is, while 0 or 1_200_000
     * becomes 900_000.
     */
    @JvmStatic
    fun getAdsLoadDelay(context: Context): Long {
        return if (AdsUtils.shouldShowAds(context) && AdsRemoteConfig.getInstance().isInterOpaEnabled) {
            DebugLog.logd("checkAvailableAndPreInitAds")
            // Falls back to 15 minutes when offline, unknown, zero or above that limit
            if (!UtilsLib.isNetworkConnect(context)) 900_000L else AdsModule.getInstance()
                .getAd(context)
                ?.loadDelay
                ?.takeIf {
                    it != 0L && it <= 900_000L
                }
                ?: 900_000L
        } else -1
    }

    /**
     * Returns false only when getAd yields null, and only after calling onAdDismissed. Otherwise
     * returns true, including when the skip check passes. showSplashAd works on currentAd, not on
     * the wrapper that getAd returned.
     */
    @JvmStatic
    fun showOpaAds(activity: AppCompatActivity, opaListener: AdEventListener): Boolean {
        val skipOpa: Boolean = shouldSkipOpa(activity, opaListener)
        if (skipOpa) {
            return true
        }
        val ad: AdWrapper? = AdsModule.getInstance().getAd(activity, opaListener)
        if (ad != null) {
            showSplashAd(activity, opaListener)
        }
        if (ad == null) {
            opaListener.onAdDismissed()
            return false
        }
        return true
    }

    /**
     * Requests the open-app ad for a host that hears its start and end through OpaCallback.
     */
    @JvmStatic
    fun requestOpaAd(activity: AppCompatActivity, callback: OpaCallback): Boolean {
        return showOpaAds(activity, OpaCallbackHelper.createListener(callback))
    }

    @JvmStatic
    fun isOpaFinished(): Boolean = OpaCallbackHelper.isOpaFinished()

    /**
     * A loaded open-app ad waits for its host to attach it.
     */
    @JvmStatic
    fun isCounting(): Boolean = !OpaCallbackHelper.isOpaFinished() && isOpaReady()

    /**
     * Attaches the current ad, if any, to the given activity; pairs with isCounting, which reports
     * a ready ad not yet finished.
     */
    @JvmStatic
    fun handleCounting(activity: AppCompatActivity) {
        AdsModule.getInstance().currentAd?.attach(activity)
    }

    /**
     * The open-app ad or the interstitial is on screen.
     */
    @JvmStatic
    fun isShowingAd(): Boolean = isOpaShowing() || AdsModule.getInstance().getInterstitial()?.isShowing == true

    /**
     * Refreshes before reading so the answer matches the module's current ad; a null ad counts as
     * not ready.
     */
    @JvmStatic
    fun isOpaReady(): Boolean {
        AdsModule.getInstance().refresh()
        val currentAd = AdsModule.getInstance().currentAd
        return currentAd?.isReady ?: false
    }

    /**
     * True only when the refreshed ad is neither ready nor showing, or when there is no ad at all.
     */
    @JvmStatic
    fun isOpaUnavailable(): Boolean {
        return !isOpaReady() && !isOpaShowing()
    }

    @JvmStatic
    fun isOpaShowing(): Boolean {
        AdsModule.getInstance().refresh()
        val currentAd = AdsModule.getInstance().currentAd
        return currentAd?.isShowing ?: false
    }

    /**
     * Nothing is loaded without ad eligibility and a network connection. After that, the two
     * remote flags act independently, so either ad type can be preloaded alone.
     */
    @JvmStatic
    fun preloadAds(context: Context) {
        if (!AdsUtils.shouldShowAds(context) || !UtilsLib.isNetworkConnect(
                context
            ))
            return

        if (AdsRemoteConfig.getInstance().isInterOpaEnabled) {
            preloadInterstitial(context)
            MusicPlayer.scheduleCacheAds()
        }
        if (AdsRemoteConfig.getInstance().isAppOpenAdsEnabled) {
            loadSplashAd(context)
        }
    }

    /**
     * Asks for the ad with no listener. The splash view is inflated only when the wrapper has none
     * yet, so repeated calls reuse the first view.
     */
    private fun loadSplashAd(context: Context) {
        val ad: AdWrapper? = AdsModule.getInstance().getAd(context, null)
        if (ad != null) {
            if (ad.splashView == null) {
                val view: View? = View.inflate(context, R.layout.fragment_splash, null)
                ad.setSplashView(view)
            }
            ad.setSplashBackground(R.drawable.bg_splash)
            ad.display()
        }
    }

    private fun preloadInterstitial(context: Context) {
        AdsModule.getInstance().showAd(context, null)
    }

    /**
     * Sets up the splash view and background before load and attach. The app-wide bridge listener
     * is added alongside the caller's listener, which is set as the ad's own listener.
     */
    private fun showSplashAd(activity: AppCompatActivity, opaListener: AdEventListener): Boolean {
        val ad: AdWrapper? = AdsModule.getInstance().currentAd
        if (ad != null) {
            if (ad.splashView == null) {
                val view: View? = View.inflate(activity, R.layout.fragment_splash, null)
                ad.setSplashView(view)
            }
            ad.setSplashBackground(R.drawable.bg_splash)
            ad.addAdListener(BaseApplication.adListenerBridge)
            ad.setAdListener(opaListener)
            ad.load()
            ad.attach(activity)
            return true
        }
        return false;
    }

    /**
     * Calls show on the activity only when the refreshed ad already reports it is showing;
     * otherwise does nothing.
     */
    @JvmStatic
    fun resumeOpaAd(activity: AppCompatActivity) {
        AdsModule.getInstance().refresh()
        val currentAd = AdsModule.getInstance().currentAd
        if (currentAd?.isShowing ?: false) {
            AdsModule.getInstance().currentAd?.show(activity);
        }
    }

    /**
     * Show open ads when resume app from pause
     * @return true if show OPA
     */
    fun showOpenAdOnResume(activity: AppCompatActivity): Boolean {
        // All five checks must pass; the last one lets this continue only while the ad is neither
        // ready nor showing.
        if (!AdsUtils.shouldShowAds(activity) ||
            !AdsRemoteConfig.getInstance().isAppOpenAdsEnabled ||
            !AdsConfig.getInstance().isEnabled() ||
            !UtilsLib.isNetworkConnect(activity) ||
            !isOpaUnavailable()
        )  return false

        DebugLog.logi("showOpenAdsWhenResumeFromBackground")
        val ad = AdsModule.getInstance().currentAd
        // An AbsBaseActivity first gets an overlay, its own ad listener and an opened-check. The
        // resume is then posted to its UI handler, so it runs after the current message. Other
        // activities show and resume directly.
        if (ad != null && ad.isLoaded && !activity.isDestroyed) {
            if (activity is AbsBaseActivity) {
                activity.attachOverlayView()
                ad.addAdListener(activity.adListener)
                activity.scheduleCheckAdOpened()
                activity.uiHandler.post { showAdOnPost(ad, activity) }
            } else {
                ad.show(activity)
                ad.resumeAd(activity)
            }
            return true
        } else {
            // Starts a load for a later resume and reports that nothing was shown.
            loadSplashAd(activity)
            return false
        }
    }

    private fun showAdOnPost(
        currentAd: AdWrapper,
        activity: AppCompatActivity,
    ) {
        currentAd.resumeAd(activity)
    }

    private fun shouldSkipOpa(activity: AppCompatActivity, opaListener: AdEventListener): Boolean {
        return false
    }
}
