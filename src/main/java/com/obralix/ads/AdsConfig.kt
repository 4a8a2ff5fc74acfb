/*
 * Holds the process-wide ads switches and timers that AdsModule and the wrappers read before
 * requesting or showing ads. Whether ads show combines the enabled flag, the disabled and
 * purchased flags, and a per-placement map parsed from JSON; requests also need the UMP consent
 * answer from AdResult. Full-screen ads stamp lastAdShownTime through setFullScreenAdShowing, and
 * the OPA and open-app checks measure their caps from that stamp on SystemClock.elapsedRealtime.
 * Ad ids that failed to load are timed in failedAdIds, so callers can wait adsFailWaitMs before
 * asking again.
 */
package com.obralix.ads

import android.app.Application
import android.os.SystemClock
import com.obralix.ads.models.AdsType
import com.utility.DebugLog
import com.utility.SharedPreference
import org.json.JSONObject

/**
 * Run-time settings of the ads module: whether ads may be shown at all (premium, consent, the
 * per-placement switches), frequency caps, recently failed ad ids and the colours native ads use.
 * The set* methods return this so BaseApplication can chain them.
 */
class AdsConfig private constructor() {
    /**
     * Null until setApplication; while it is unset, isAdsAllowed returns false.
     */
    private var application: Application? = null
    private var adsDisabled = false
    private var purchased = false
    private var enabled = true
    private var showAdLoading = false
    private var logEnabled = false
    private var debugMode = false
    private var cacheAdEnabled = true
    private var testCacheAdEnabled = false
    /**
     * With the default 0 the open-app cap never blocks, because the time since the last ad is
     * never below zero.
     */
    private var appOpenFreqCapMs = 0L
    private var adsFailWaitMs = 5000L
    private var interFreqCapMs = 120000L
    private var interOpaFreqCapMs = 0L
    private var splashDelayMs = 3000L
    private var interOpaProgressDelayMs = 0L
    private var adsEnableState: Map<String, Boolean> = emptyMap()
    /**
     * elapsedRealtime of the last full-screen ad shown; 0 means none yet, which both cap checks
     * treat as free to show.
     */
    private var lastAdShownTime = 0L
    private var timeRequestAudioFocus = 0L
    private var fullScreenAdShowing = false
    /**
     * Maps an ad unit id to the elapsedRealtime of its last failed load; a successful load removes
     * the entry.
     */
    private val failedAdIds = HashMap<String, Long>()

    var textMainColor = 0
        private set
    var textSecondColor = 0
        private set
    var backgroundColor = 0
        private set

    fun setApplication(application: Application) = apply { this.application = application }

    fun setAdsDisabled(disabled: Boolean) = apply { adsDisabled = disabled }

    fun setShowAdLoading(show: Boolean) = apply { showAdLoading = show }

    fun setLogEnabled(enabled: Boolean) = apply { logEnabled = enabled }

    fun setDebugMode(debug: Boolean) = apply { debugMode = debug }

    fun setCacheAdEnabled(enabled: Boolean) = apply { cacheAdEnabled = enabled }

    fun setTestCacheAdEnabled(enabled: Boolean) = apply { testCacheAdEnabled = enabled }

    fun setAppOpenFreqCapMs(ms: Long) = apply { appOpenFreqCapMs = ms }

    fun setAppOpenFreqCap(ms: Long) = setAppOpenFreqCapMs(ms)

    fun setAdsFailWaitMs(ms: Long) = apply { adsFailWaitMs = ms }

    fun setAdsEnableState(json: String?) = apply { adsEnableState = parseAdsMap(json) }

    fun setInterFreqCapMs(ms: Long) = apply { interFreqCapMs = ms }

    fun setInterOpaFreqCapMs(ms: Long) = apply { interOpaFreqCapMs = ms }

    fun setInterOpaFreqCap(ms: Long) = setInterOpaFreqCapMs(ms)

    fun setSplashDelayMs(ms: Long) = apply { splashDelayMs = ms }

    fun setInterOpaProgressDelayMs(ms: Long) = apply { interOpaProgressDelayMs = ms }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Premium users see no ads.
     */
    fun setPurchased(purchased: Boolean) {
        this.purchased = purchased
    }

    fun setTextMainColor(color: Int) {
        textMainColor = color
    }

    fun setTextSecondColor(color: Int) {
        textSecondColor = color
    }

    fun setBackgroundColor(color: Int) {
        backgroundColor = color
    }

    fun setLastAdShownTime(time: Long) {
        lastAdShownTime = time
    }

    fun setTimeRequestAudioFocus(time: Long) {
        timeRequestAudioFocus = time
    }

    /**
     * A full-screen ad took the audio focus since the player last asked for it.
     */
    fun hasBeenRequestedAudioFocus() = timeRequestAudioFocus > 0L

    /**
     * Only the true case stamps the time, so caps count from when an ad appeared, not from when it
     * closed. It also sets timeRequestAudioFocus, which keeps hasBeenRequestedAudioFocus true
     * until setTimeRequestAudioFocus(0).
     */
    fun setFullScreenAdShowing(showing: Boolean) {
        fullScreenAdShowing = showing
        if (showing) {
            lastAdShownTime = SystemClock.elapsedRealtime()
            timeRequestAudioFocus = lastAdShownTime
        }
    }

    fun isFullScreenAdShowing() = fullScreenAdShowing

    fun isEnabled() = enabled

    /**
     * Either flag alone removes ads, whatever the enabled flag says.
     */
    fun isAdsRemoved() = adsDisabled || purchased

    fun isAdsEnabled() = enabled && !isAdsRemoved()

    /**
     * A placement missing from the enable-state JSON counts as on.
     */
    fun isAdsEnabled(type: AdsType) = isAdsEnabled() && adsEnableState[type.key] != false

    /**
     * Gives the same answer as isAdsEnabled(); unlike isAdsAvailable it does not look at consent.
     */
    fun canShowAds() = isAdsEnabled()

    /**
     * Ads may be requested: not removed, and the user's consent allows it.
     */
    fun isAdsAllowed(): Boolean {
        // Without an application no consent can be read, so ads are not allowed.
        val app = application ?: return false
        return AdResult.getInstance(app).canRequestAds()
    }

    /**
     * The check that AdWrapper.load and AdsModule.getAd make: enabled, not removed, and consent
     * lets ads be requested.
     */
    fun isAdsAvailable() = isAdsEnabled() && isAdsAllowed()

    fun isShowNotification() = logEnabled && debugMode

    fun isDebugMode() = debugMode

    fun isTestMode() = debugMode

    /**
     * Either flag turns caching on, so the test flag enables it even while cacheAdEnabled is
     * false.
     */
    fun isCacheAdEnabled() = cacheAdEnabled || testCacheAdEnabled

    fun getInterFreqCapMs() = interFreqCapMs

    fun getInterOpaFreqCapMs() = interOpaFreqCapMs

    fun getSplashDelayMs() = splashDelayMs

    fun getInterOpaProgressDelayMs() = interOpaProgressDelayMs

    private fun sinceLastAd() = SystemClock.elapsedRealtime() - lastAdShownTime

    /**
     * Example: interOpaFreqCapMs 60000, last ad at 100000 and now 130000 gives 30000, below the
     * cap, so this is false until 160000. With the default cap 0, only the placement switch
     * decides.
     */
    fun isOpaEnabled() = isAdsEnabled(AdsType.INTERSTITIAL_OPA) && (lastAdShownTime == 0L || sinceLastAd() >= interOpaFreqCapMs)

    /**
     * Also false while any full-screen ad is marked showing, so an open-app ad does not go over an
     * interstitial that called setFullScreenAdShowing(true).
     */
    fun canShowOpenAds() = isAdsEnabled(AdsType.APP_OPEN_ADS) && !fullScreenAdShowing &&
            (lastAdShownTime == 0L || sinceLastAd() >= appOpenFreqCapMs)

    fun markAdIdLoaded(adId: String) {
        failedAdIds.remove(adId)
    }

    fun markAdIdFailed(adId: String) {
        failedAdIds[adId] = SystemClock.elapsedRealtime()
    }

    /**
     * An id that failed less than adsFailWaitMs ago is not requested again.
     */
    fun isAdIdRecentlyFailed(adId: String): Boolean {
        val failedAt = failedAdIds[adId] ?: return false
        // Example: failed at 50000 with adsFailWaitMs 5000. At 53000 the gap of 3000 is below the
        // wait, so this is true; from 55000 on it is false.
        return SystemClock.elapsedRealtime() - failedAt < adsFailWaitMs
    }

    /**
     * Reads {"banner_all": true, ...} keeping the key order; a broken JSON gives an empty map.
     */
    fun parseAdsMap(json: String?): LinkedHashMap<String, Boolean> {
        val map = LinkedHashMap<String, Boolean>()
        // Null or empty text gives an empty map, which leaves every placement on.
        if (json.isNullOrEmpty()) return map
        try {
            val obj = JSONObject(json)
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // A value that is neither a boolean nor the text true or false falls back to true,
                // so only an explicit false switches a placement off.
                map[key] = obj.optBoolean(key, true)
            }
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
        return map
    }

    /**
     * Stores a new enable state and applies it at once.
     */
    fun saveAdsJson(json: String) {
        // Stores the raw text before parsing it into adsEnableState, so a broken JSON is still
        // saved while the in-memory map becomes empty.
        SharedPreference.setString(application, "ads_enable_state_v18", json)
        setAdsEnableState(json)
    }

    companion object {
        /**
         * Created eagerly with the class, so every caller shares one config from the first access.
         */
        private val instance = AdsConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
