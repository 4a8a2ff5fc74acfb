/*
 * Stores ad, player and debug settings in SharedPreference under fixed string keys, with one
 * getter that reads a key with a default and one setter that writes it. Enum-like modes are stored
 * as Int and turned back into their type through each type's get method, and some keys and
 * defaults come from AdsRemoteConfig. The cache-ad setters also push the new value to the
 * AdsConfig singleton, and the theme setter calls ThemeControl, so in-memory state stays in step
 * only when these setters are used rather than writing the key directly.
 */
package analytics

import android.content.Context
import android.os.Build
import com.google.android.ump.ConsentDebugSettings
import com.google.gson.Gson
import com.obralix.ads.AdsConfig
import com.obralix.music.data.models.AdsSongPlayingMode
import com.obralix.music.data.models.MusicPlayerOpenMode
import com.obralix.music.data.models.VideoControlMode
import com.obralix.music.data.models.VideoSubTitleMode
import com.obralix.music.ui.theme.ThemeControl
import com.utility.DebugLog
import com.utility.SharedPreference
import com.utility.UtilsLib
import app.config.DebugFlags

object AdsSettings {
    fun getAdsEnableState(context: Context?): String {
        // The default is a JSON object with every ad placement set to true, returned as raw text
        // for callers to parse. setAdsEnableState overwrites this key with a whole new object, so
        // a placement missing from that map is then absent rather than true.
        return SharedPreference.getString(
            context, "ads_enable_state_v18",
            "{\n            \"banner_all\" : true,\n            \"native_tab_home\" : true,\n            \"native_exit_dialog\" : true,\n            \"native_empty_screen\" : true,\n            \"native_lyrics_empty\" : true,\n            \"native_lyrics_dialog\" : true,\n            \"native_list\" : true,\n            \"app_open_ads\" : true\n            }"
        )
    }

    /**
     * Reads the Int under the AdsRemoteConfig key, falling back to
     * AdsRemoteConfig.adsPlayingMode.value, and maps it through AdsSongPlayingMode.get;
     * setAdsSongPlayingMode writes the same key with mode.value.
     */
    fun getAdsSongPlayingMode(context: Context?): AdsSongPlayingMode {
        return AdsSongPlayingMode.get(
            SharedPreference.getInt(
                context, AdsRemoteConfig.adsPlayingModeKey,
                AdsRemoteConfig.adsPlayingMode.value
            )!!
        )
    }

    /**
     * Shares its key with getCacheAdTimeInHours and converts hours to milliseconds, so the default
     * of 1 hour gives 1 * 60 * 60 * 1000 = 3,600,000.
     */
    fun getCacheAdTimeInMillis(context: Context?): Long {
        return SharedPreference.getLong(
            context,
            "cache_ad_time_in_hours", 1
        ) * 60 * 60 * 1000
    }

    fun getCacheAdTimeInHours(context: Context?): Long {
        return SharedPreference.getLong(
            context,
            "cache_ad_time_in_hours", 1
        )
    }

    @JvmStatic
    fun getConsentDebugGeography(context: Context?): Int {
        // Only 1 is passed through and any other stored value becomes 2, so a stored 0 or 3
        // returns 2, as does an unset key; createDebugSettings feeds this result to
        // setDebugGeography.
        val value = SharedPreference.getInt(context, "ConsentDebugGeography", 2)
        return when (value) {
            1 -> 1
            else -> 2
        }
    }

    /**
     * Consent debug settings for debug builds: the stored geography, with this device as a test
     * device.
     */
    @JvmStatic
    fun createDebugSettings(context: Context): ConsentDebugSettings {
        // The id from UtilsLib.getDeviceId is registered as the hashed test device id as it is,
        // with no hashing done here.
        return ConsentDebugSettings.Builder(context)
            .setDebugGeography(getConsentDebugGeography(context))
            .addTestDeviceHashedId(UtilsLib.getDeviceId(context))
            .build()
    }

    /**
     * Emulators count as test devices for ad requests.
     */
    @JvmStatic
    fun isTestDevice(context: Context?): Boolean {
        // The result depends only on Build properties and never on the context, so, for example, a
        // fingerprint starting with "generic" alone makes this true.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
    }

    fun getDefaultTheme(context: Context?): String {
        return SharedPreference.getString(context, "default_theme", "theme_1")
    }

    fun getFreqAdsInListV24(context: Context?): Int {
        // Falls back to 20 when no frequency has been stored through setFreqAdsInListV24.
        return SharedPreference.getInt(context, "freq_ads_in_list_v24", 20)
    }


    /**
     * The frequency-cap getters and setters all build their keys through this prefix, so reads and
     * writes meet on the same "test_" keys; an unset cap reads as 0.
     */
    private fun prefixTestKey(key: String): String {
        return "test_" + key
    }

    fun getFreqCapAppOpenAdInMinute(context: Context?): Long {
        return SharedPreference.getLong(context, prefixTestKey("freq_cap_app_open_ad_in_minute"), 0)
    }

    fun getFreqCapInterOpaInMinute(context: Context?): Long {
        return SharedPreference.getLong(context, prefixTestKey("freq_cap_inter_opa_in_minute"), 0)
    }

    /**
     * Unlike the other modes, this one is stored and read as eValue, which matches
     * setFocusPlayerLyrics, and its default comes from AdsRemoteConfig.openMode.
     */
    fun getFocusPlayerLyrics(context: Context?): MusicPlayerOpenMode {
        return MusicPlayerOpenMode.get(
            SharedPreference.getInt(
                context, "focus_player_lyrics",
                AdsRemoteConfig.openMode.eValue
            )!!
        )
    }

    /**
     * Shares AdsRemoteConfig.controlModeKey with setVideoControlMode, and the fallback is
     * AdsRemoteConfig.controlMode.value.
     */
    fun getVideoControlMode(context: Context?): VideoControlMode {
        return VideoControlMode.get(
            SharedPreference.getInt(
                context, AdsRemoteConfig.controlModeKey,
                AdsRemoteConfig.controlMode.value
            )!!
        )
    }

    /**
     * Shares AdsRemoteConfig.subTitleModeKey with setVideoSubTitleMode, and the fallback is
     * AdsRemoteConfig.subTitleMode.value.
     */
    fun getVideoSubTitleMode(context: Context?): VideoSubTitleMode {
        return VideoSubTitleMode.get(
            SharedPreference.getInt(
                context, AdsRemoteConfig.subTitleModeKey,
                AdsRemoteConfig.subTitleMode.value
            )!!
        )
    }

    fun getWebhookUrl(context: Context?): String? {
        return SharedPreference.getString(context, "webhook_url", null)
    }

    fun getWebhookToken(context: Context?): String? {
        // Returns null when no URL is stored. Otherwise it removes a fixed URL prefix and keeps
        // the rest, and a URL without that prefix comes back unchanged.
        return getWebhookUrl(context)?.replace("https://webhook.site/", "")
    }

    /**
     * Caching is on by default; setCacheAdEnable is the only writer here.
     */
    fun isCacheAdEnabled(context: Context?): Boolean {
        return SharedPreference.getBoolean(context, "cache_ad_enable", true)
    }

    fun isFirebaseEventRecommendMusicEnabled(context: Context?): Boolean {
        return SharedPreference.getBoolean(
            context,
            "firebase_event_recommend_music_enable", false
        )
    }

    fun isShowButtonSearchOnline(context: Context?): Boolean {
        return SharedPreference.getBoolean(
            context,
            "show_button_search_online", true
        )
    }

    fun isShowGuideSearchOnline(context: Context?): Boolean {
        return SharedPreference.getBoolean(
            context,
            "show_guide_search_online", true
        )
    }

    fun isRandomMinutesEnabled(context: Context?): Boolean {
        return SharedPreference.getBoolean(context, "random_minutes_enable", false)
    }

    fun isShowAdsInList(context: Context?): Boolean {
        return SharedPreference.getBoolean(context, "show_ads_in_list", false)
    }

    fun isShowDialogSearchLyrics(context: Context?): Boolean {
        return SharedPreference.getBoolean(
            context,
            "show_dialog_search_lyrics", false
        )
    }

    fun isShowNotifyWhenHeadsetConnected(context: Context?): Boolean {
        return SharedPreference.getBoolean(
            context,
            "show_notify_when_headset_connected", true
        )
    }

    @JvmStatic
    fun isTestCacheAdEnabled(context: Context?): Boolean {
        // True only when the stored flag is set and DebugFlags.DEBUG_ENABLED is true, so the stored flag
        // alone has no effect.
        return SharedPreference.getBoolean(context, "test_cache_ad_time", false) &&
                DebugFlags.DEBUG_ENABLED
    }

    fun setAdsEnableState(context: Context, states: Map<String, Boolean>) {
        // Gson writes the map as a JSON object of name to boolean, the same shape as the default
        // in getAdsEnableState, and it is logged before it is stored.
        val json = Gson().toJson(states)
        DebugLog.loge("setAdsEnableState:\n$json")
        SharedPreference.setString(context, "ads_enable_state_v18", json)
    }

    fun setAdsSongPlayingMode(context: Context, mode: AdsSongPlayingMode) {
        SharedPreference.setInt(context, AdsRemoteConfig.adsPlayingModeKey, mode.value)
    }

    fun setCacheAdEnable(context: Context, enable: Boolean) {
        SharedPreference.setBoolean(context, "cache_ad_enable", enable)
        // Also updates the AdsConfig singleton, so ad code that reads AdsConfig sees the change
        // without rereading preferences.
        AdsConfig.getInstance().setCacheAdEnabled(enable)
    }

    fun setCacheAdTimeInHours(context: Context, hours: Long) {
        // The value is stored in hours, and getCacheAdTimeInMillis converts it to milliseconds on
        // each read.
        SharedPreference.setLong(context, "cache_ad_time_in_hours", hours)
    }

    fun setConsentDebugGeography(context: Context, geography: Int) {
        SharedPreference.setInt(context, "ConsentDebugGeography", geography)
    }

    fun setDefaultTheme(context: Context, themeId: String) {
        SharedPreference.setString(context, "default_theme", themeId)
        // Called after the write, so any read it makes of the stored theme id sees the new value.
        ThemeControl.saveDefaultTheme()
    }

    fun setFirebaseEventRecommendMusicEnable(context: Context, enable: Boolean) {
        SharedPreference.setBoolean(
            context,
            "firebase_event_recommend_music_enable", enable
        )
    }

    fun setFreqAdsInListV24(context: Context, freq: Int) {
        SharedPreference.setInt(context, "freq_ads_in_list_v24", freq)
    }

    /**
     * Minutes are stored as given, with no range check or conversion, under the prefixed key read
     * by getFreqCapAppOpenAdInMinute.
     */
    fun setFreqCapAppOpenAdInMinute(context: Context, minutes: Long) {
        SharedPreference.setLong(
            context,
            prefixTestKey("freq_cap_app_open_ad_in_minute"), minutes
        )
    }

    fun setFreqCapInterOpaInMinute(context: Context, minutes: Long) {
        // Stored under the prefixed key read by getFreqCapInterOpaInMinute.
        SharedPreference.setLong(context, prefixTestKey("freq_cap_inter_opa_in_minute"), minutes)
    }

    fun setFocusPlayerLyrics(context: Context, mode: MusicPlayerOpenMode) {
        // Writes eValue, which getFocusPlayerLyrics reads back.
        SharedPreference.setInt(context, "focus_player_lyrics", mode.eValue)
    }

    fun setRandomMinutesEnable(context: Context, enable: Boolean) {
        SharedPreference.setBoolean(context, "random_minutes_enable", enable)
    }

    fun setShowAdsInList(context: Context, enable: Boolean) {
        SharedPreference.setBoolean(context, "show_ads_in_list", enable)
    }

    fun setShowDialogSearchLyrics(context: Context, enable: Boolean) {
        SharedPreference.setBoolean(context, "show_dialog_search_lyrics", enable)
    }

    fun setTestCacheAdTime(context: Context, enable: Boolean) {
        SharedPreference.setBoolean(context, "test_cache_ad_time", enable)
        // Pushes the raw flag to AdsConfig, while isTestCacheAdEnabled also requires
        // DebugFlags.DEBUG_ENABLED, so the two can disagree in non-debug builds.
        AdsConfig.getInstance().setTestCacheAdEnabled(enable)
    }

    fun setVideoControlMode(context: Context, mode: VideoControlMode) {
        SharedPreference.setInt(context, AdsRemoteConfig.controlModeKey, mode.value)
    }

    fun setVideoSubTitleMode(context: Context, mode: VideoSubTitleMode) {
        SharedPreference.setInt(context, AdsRemoteConfig.subTitleModeKey, mode.value)
    }

    fun setWebhookUrl(
        context: Context,
        url: String
    ) {
        // The stored URL is the source that getWebhookToken later trims.
        SharedPreference.setString(context, "webhook_url", url)
    }
}
