/*
 * Wraps one FirebaseRemoteConfig client and turns its values into typed settings for ads,
 * notifications, video playback and event logging. fetch initializes the client on first use and
 * runs at most one fetchAndActivate at a time. On success it stores the ad id lists,
 * re-initializes the ads module, applies a remember-last-tab default and posts
 * FIREBASE_CONFIG_FETCH_SUCCESS. Most getters follow one order: a debug build reads its
 * AdsSettings override, otherwise the config value is read, and the hard-coded fallback after it
 * is used only while remoteConfig is still null. Every caller of getInstance shares the same
 * context, client and fetchState.
 */
package analytics

import android.annotation.SuppressLint
import android.content.Context
import app.config.DebugFlags
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.toh.mp3.music.player.R
import com.obralix.ads.AdsConfig
import com.obralix.ads.AdsModule
import com.obralix.ads.models.AdsType
import com.obralix.inapp.update.InAppUpdateUtils
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.AdsSongPlayingMode
import com.obralix.music.data.models.MusicPlayerOpenMode
import com.obralix.music.data.models.VideoControlMode
import com.obralix.music.data.models.VideoSubTitleMode
import com.obralix.music.evenbus.Event
import com.utility.DebugLog
import com.utility.SharedPreference
import org.greenrobot.eventbus.EventBus

/**
 * The instance lives in the companion singleton and keeps a Context, which is why this lint check
 * is suppressed; initRemoteConfig stores only the application context.
 */
@SuppressLint("StaticFieldLeak")
class AdsRemoteConfig {
    /**
     * Null until initRemoteConfig runs, so debug overrides and SharedPreference reads made before
     * the first fetch receive a null context.
     */
    private var context: Context? = null
    private var remoteConfig: FirebaseRemoteConfig? = null
    /**
     * 0 means never fetched, 1 means a fetch is in flight, 2 means it succeeded and -1 means it
     * failed; only 0 and -1 let fetch start a new request.
     */
    private var fetchState = 0

    /**
     * Initialize remote config
     * @param context: application context
     * @return: initialization config into firebase is success?
     */
    private fun initRemoteConfig(context: Context): Boolean {
        try {
            this.context = context.applicationContext

            // The default FirebaseApp must exist before FirebaseRemoteConfig.getInstance can
            // return the default client on the next steps.
            FirebaseApp.initializeApp(context)

            // Set Remote Config Settings
            val confSettings: Long = if (DebugFlags.DEBUG_ENABLED) 0 else 3600
            remoteConfig = FirebaseRemoteConfig.getInstance()
            // With an interval of 0 s in debug, every fetch goes to the server; with 3600 s, a
            // fetchAndActivate within an hour of the last fetch is served from the cached values.
            val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(confSettings)
                    .build()
            remoteConfig?.run {
                // Both calls return Tasks that are not awaited, so true below only means the calls
                // were issued; any exception makes the method log it and return false.
                setConfigSettingsAsync(configSettings)
                setDefaultsAsync(R.xml.remote_config_defaults)
            }
            return true
        } catch (e: Exception) {
            DebugLog.loge(e)
        }
        return false
    }

    private fun applyAdsConfigs() {
        // Stored so that adsIdList and customAdsIdList can fall back to the last fetched lists
        // when a later process reads them before remoteConfig exists.
        SharedPreference.setString(context, "ads_id_list", adsIdList)
        SharedPreference.setString(context, "custom_ads_id_list", customAdsIdList)

        // Reinit ads
        val application = BaseApplication.getInstance()
        application?.run {
            // Ads are re-initialized after the new id lists are saved, and the load priority is
            // taken from adsLoadPriority on the same pass.
            BaseApplication.initAds(this)
            AdsModule.getInstance()
                    .setApplication(this)
                    .setLoadPriority(adsLoadPriority)
        }

        DebugLog.logd("""
                setAdsConfigs:
                AdsIdList: $adsIdList
                CustomAdsIdList: $customAdsIdList
                FreqInterOPAInMs: $interOpaFreqCapMs
                SplashDelayInMs: $splashDelayMs
                InterOPAProgressDelayInMs: $interOpaProgressDelayMs
                ADsEnableState: $adsEnableState
                """.trimIndent()
        )
    }

    private fun setDefaultRememberLastTab() {
        // The remote value is written only when both preference checks pass, so the config value
        // cannot replace a value that is already set.
        if (PreferenceHelper.shouldSetDefaultRememberLastTab(context) && PreferenceHelper.isRememberLastTabUnset(context)) {
            // The false fallback only applies when the client is null; otherwise the value comes
            // from the fetched config or the defaults resource.
            val rememberLastTab = remoteConfig?.getBoolean("remember_last_tab") ?: false
            DebugLog.loge("setDefaultRememberLastTab: $rememberLastTab")
            PreferenceHelper.setRememberLastTab(context, rememberLastTab)
        }
    }

    fun fetch(context: Context) {
        // The client is created lazily on the first fetch; if that creation fails, the method
        // returns without fetching.
        if (remoteConfig == null && !initRemoteConfig(context)) return
        // Skip while a fetch is running or after it succeeded
        if (fetchState == 1 || fetchState == 2) return
        // Set before the async call so that a second fetch issued while this one is pending
        // returns at the guard above.
        fetchState = 1
        remoteConfig!!.fetchAndActivate()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        fetchState = 2
                        DebugLog.loge("Fetch Successful")
                        // Settings are applied before the success event is posted, so subscribers
                        // of FIREBASE_CONFIG_FETCH_SUCCESS see the saved ids and the
                        // re-initialized ads.
                        applyAdsConfigs()
                        setDefaultRememberLastTab()
                        BaseApplication.showRecommendNotification(this@AdsRemoteConfig.context)
                        InAppUpdateUtils.setUpdateConfig(inAppUpdateConfig)
                        EventBus.getDefault().post(Event.FIREBASE_CONFIG_FETCH_SUCCESS)
                    } else {
                        // A failure resets the state so the next fetch call sends a new request.
                        fetchState = -1
                        DebugLog.loge("Fetch Failed")
                    }
                }
    }

    /**
     * JSON text of per-placement on/off flags; the inline text is used only without a client, and
     * all its flags are true.
     */
    val adsEnableState: String
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.getAdsEnableState(context)
            }
            return remoteConfig?.getString("ads_enable_state_v18") ?: """{
            "banner_all" : true,
            "native_tab_home" : true,
            "native_exit_dialog" : true,
            "native_empty_screen" : true,
            "native_lyrics_empty" : true,
            "native_lyrics_dialog" : true,
            "native_list" : true,
            "app_open_ads" : true
            }"""
        }

    /**
     * Without a client, this returns the list saved by applyAdsConfigs on an earlier success, or a
     * fixed default string if none was saved.
     */
    val adsIdList: String
        get() = if (remoteConfig != null) {
            remoteConfig!!.getString("ads_id_list")
        } else SharedPreference.getString(context, "ads_id_list", "ADMOB-2")

    /**
     * Lower limits give higher numbers: a limit of 8 gives 3, 15 gives 2 and 30 gives 1; the
     * non-debug limit of 20 always gives 2.
     */
    val adsLoadPriority: Int
        get() {
            val countLimit = remoteCountLimit
            return when {
                countLimit <= 10 -> {
                    3
                }
                countLimit <= 20 -> {
                    2
                }
                else -> {
                    1
                }
            }
        }

    /**
     * Null only before the client exists; the value is handed to InAppUpdateUtils after a
     * successful fetch.
     */
    val inAppUpdateConfig: String?
        get() = if (remoteConfig != null) {
            remoteConfig!!.getString("app_update_priority")
        } else null

    val cacheAdTimeMs: Long
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.getCacheAdTimeInMillis(context)
            }
            val hour = if (remoteConfig != null) remoteConfig!!.getLong("cache_ad_time_in_hours") else 1L
            // The config holds hours; 1 hour times 60 times 60000 gives 3,600,000 ms.
            return hour * 60 * 60000
        }

    val defaultTheme: String
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.getDefaultTheme(context)
            }
            return remoteConfig?.getString("default_theme") ?: "theme_1"
        }

    val defaultControlMode: String
        get() = remoteConfig?.getString("create_video_software_cpu_models")
                ?: "MT6833V/NZA"

    val customAdsIdList: String
        get() = if (remoteConfig != null) {
            remoteConfig!!.getString("custom_ads_id_list")
        } else SharedPreference.getString(context, "custom_ads_id_list", "")

    /**
     * Outside debug this is the constant 20, not a remote value; it only feeds adsLoadPriority.
     */
    val remoteCountLimit: Int
        get() = if (DebugFlags.DEBUG_ENABLED) {
            AdsSettings.getFreqAdsInListV24(context)
        } else 20

    val appOpenFreqCapMs: Long
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.getFreqCapAppOpenAdInMinute(context)
            }
            val minute = if (remoteConfig != null) remoteConfig!!.getLong("freq_cap_app_open_ad_in_minute") else 0L
            // Minutes are converted to ms, so 3 gives 180,000; with no client the cap is 0 ms.
            return minute * 60 * 1000
        }

    /**
     * This cap has no debug override; the 2-minute fallback becomes 120,000 ms.
     */
    val interFreqCapMs: Long
        get() {
            val minute = if (remoteConfig != null) remoteConfig!!.getLong("freq_cap_inter_in_minute") else 2L
            return minute * 60 * 1000
        }

    val interOpaFreqCapMs: Long
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.getFreqCapInterOpaInMinute(context)
            }
            val minute = if (remoteConfig != null) remoteConfig!!.getLong("freq_cap_inter_opa_in_minute") else 0L
            return minute * 60 * 1000
        }

    val interOpaProgressDelayMs: Long
        get() = if (remoteConfig != null) remoteConfig!!.getLong("inter_opa_progress_delay_in_ms") else 0

    /**
     * Answered by AdsConfig rather than this class's config values, as are isInterOpaEnabled and
     * isListVideoAdEnabled.
     */
    val isAppOpenAdsEnabled: Boolean
        get() = AdsConfig.getInstance().isAdsEnabled(AdsType.APP_OPEN_ADS)

    val focusLyricsMode: MusicPlayerOpenMode
        get() = MusicPlayerOpenMode.FOCUS_LYRICS_1

    val isCacheAdEnabled: Boolean
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.isCacheAdEnabled(context)
            }
            // Without a client, ad caching counts as enabled.
            return if (remoteConfig != null) remoteConfig!!.getBoolean("cache_ad_enable") else true
        }

    val isDisabledFeature: Boolean
        get() = false

    val isDisabledFeatureTwo: Boolean
        get() = false

    val isHomeWidgetEnabled: Boolean
        get() = remoteConfig?.getBoolean("home_widget_enable") ?: false

    val isInterOpaEnabled: Boolean
        get() = AdsConfig.getInstance().isAdsEnabled(AdsType.INTERSTITIAL_OPA)

    val isNotifyAlwaysEnabled: Boolean
        get() = true

    val isNotifyNewMediaEnabled: Boolean
        get() = remoteConfig?.getBoolean("notify_new_media_enable") ?: false

    val isNotifyRecommendMusicEnabled: Boolean
        get() = remoteConfig?.getBoolean("notify_recommend_music_enable") ?: false

    val isPopupShortcutEnabled: Boolean
        get() = remoteConfig?.getBoolean("popup_shortcut_enable") ?: false

    val isPopupWidgetEnabled: Boolean
        get() = remoteConfig?.getBoolean("popup_widget_enable") ?: false

    val isShowAdsInList: Boolean
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.isShowAdsInList(context)
            }
            return if (remoteConfig != null) remoteConfig!!.getBoolean("show_ads_in_list") else false
        }

    val isShowDialogSearchLyrics: Boolean
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.isShowDialogSearchLyrics(context)
            }
            return remoteConfig?.getBoolean("show_dialog_search_lyrics") ?: false
        }

    val isShowGuideSearchOnline: Boolean
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.isShowGuideSearchOnline(context)
            }
            return if (remoteConfig != null) remoteConfig!!.getBoolean("show_guide_search_online") else true
        }

    val isShowNotifyWhenHeadsetConnected: Boolean
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.isShowNotifyWhenHeadsetConnected(context)
            }
            return if (remoteConfig != null) remoteConfig!!.getBoolean("show_notify_when_headset_connected") else true
        }

    val isShowSearchOnlineButton: Boolean
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.isShowButtonSearchOnline(context)
            }
            return if (remoteConfig != null) remoteConfig!!.getBoolean("show_button_search_online") else true
        }

    /**
     * This gate is checked by FirebaseEvents.logEvent, while isFirebaseEventsV2Enabled gates
     * sendEvent and isRecommendMusicEventEnabled gates logNotificationClick.
     */
    val isFirebaseEventsEnabled: Boolean get() = remoteConfig?.getBoolean("firebase_events_enable") ?: false
    val isRecommendMusicEventEnabled: Boolean
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.isFirebaseEventRecommendMusicEnabled(context)
            }
            return remoteConfig?.getBoolean("firebase_event_recommend_music_enable") ?: false
        }

    val isFirebaseEventsV2Enabled: Boolean
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                // Debug builds always pass this gate, so FirebaseEvents.sendEvent never stops here
                // in debug.
                return true
            }
            return remoteConfig?.getBoolean("firebase_events_v2_enable") ?: false
        }

    val controlMode: VideoControlMode
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.getVideoControlMode(context)
            }
            // The config stores an integer code that VideoControlMode.get maps to a mode; the
            // Companion qualifier is needed because this property shadows the companion's
            // controlMode of the same name.
            return if (remoteConfig != null) VideoControlMode.get(remoteConfig!!.getLong("video_player_control_layout_mode").toInt()) else Companion.controlMode
        }

    val subtitleMode: VideoSubTitleMode
        get() {
            if (DebugFlags.DEBUG_ENABLED) {
                return AdsSettings.getVideoSubTitleMode(context)
            }
            // Same code-to-mode mapping for subtitles, falling back to the companion's
            // subTitleMode (FLEXIBLE).
            return if (remoteConfig != null) VideoSubTitleMode.get(remoteConfig!!.getLong("video_sub_title_mode").toInt()) else subTitleMode
        }

    /**
     * Without a client, the splash waits 3000 ms.
     */
    val splashDelayMs: Long get() = if (remoteConfig != null) remoteConfig!!.getLong("splash_delay_in_ms") else 3000L

    /**
     * Read as ms directly, with no unit conversion; 5000 ms without a client.
     */
    val adsFailWaitMs: Long
        get() = remoteConfig?.getLong("waiting_when_load_ads_failed_in_ms")
                ?: 5000L

    val isBannerHidden: Boolean get() = remoteConfig?.getBoolean("banner_hidden") ?: false

    /**
     * The main banner waits until the open-app ad is done with; the open ad is then preloaded.
     */
    val isBannerDeferred: Boolean get() = remoteConfig?.getBoolean("banner_deferred") ?: false

    /**
     * Defaults to true without a client, unlike the neighbouring flags, which default to false.
     */
    val isOpaOnLaunch: Boolean get() = remoteConfig?.getBoolean("opa_on_launch") ?: true

    val isTopAdEnabled: Boolean get() = remoteConfig?.getBoolean("top_ad_enable") ?: false

    val isNativeAdEnabled: Boolean get() = remoteConfig?.getBoolean("native_ad_enable") ?: false

    val isListVideoAdEnabled: Boolean get() = AdsConfig.getInstance().isAdsEnabled(AdsType.NATIVE_LIST)

    /**
     * Chip models (comma separated) that may transform videos on the device; none without a config.
     */
    fun getSupportedChipModels(): String = remoteConfig?.getString("supported_chip_models") ?: ""

    fun shouldUseSecondaryNativeAd(): Boolean = remoteConfig?.getBoolean("use_secondary_native_ad") ?: false

    val isShowNotificationOnConnect: Boolean get() = remoteConfig?.getBoolean("show_notification_on_connect") ?: false

    val isRestartServiceEnabled: Boolean get() = remoteConfig?.getBoolean("restart_service_enable") ?: false

    val isRefreshAdsEnabled: Boolean get() = remoteConfig?.getBoolean("refresh_ads_enable") ?: false

    /**
     * Minutes in the config, ms here; 5 minutes without a config.
     */
    val refreshMinTime: Long
        get() = (if (remoteConfig != null) remoteConfig!!.getLong("refresh_ads_min_time_in_minute") else 5L) * 60 * 1000

    /**
     * The ad networks' order and ids handed to AdsModule.
     */
    val adsConfigValue: String get() = adsIdList

    companion object {
        private var instance: AdsRemoteConfig? = null

        /**
         * Creates the shared instance on the first call; later calls return the same object, so
         * one fetchState guards all fetches.
         */
        @JvmStatic
        fun getInstance(): AdsRemoteConfig {
            if (instance == null) instance = AdsRemoteConfig()
            return instance!!
        }

        /**
         * Default Values
         * adsPlayingMode: ADS_BOTTOM
         * openMode: FOCUS_SONGS
         * controlMode: EDGE
         * subTitleMode: FLEXIBLE
         */
        val adsPlayingMode: AdsSongPlayingMode
            get() = AdsSongPlayingMode.ADS_BOTTOM
        val openMode: MusicPlayerOpenMode
            get() = MusicPlayerOpenMode.FOCUS_SONGS
        /**
         * Fallback for the instance's controlMode when no client exists.
         */
        val controlMode: VideoControlMode
            get() = VideoControlMode.EDGE
        val subTitleMode: VideoSubTitleMode
            get() = VideoSubTitleMode.FLEXIBLE

        /**
         * Preference keys of the debug overrides in AdsSettings.
         */
        const val adsPlayingModeKey = "ads_song_playing_mode"
        /**
         * These strings match the remote keys that controlMode and subtitleMode read, so the debug
         * override and the remote value use the same name.
         */
        const val controlModeKey = "video_player_control_layout_mode"
        const val subTitleModeKey = "video_sub_title_mode"
    }
}
