/*
 * A debug settings screen that shows the ad, theme, video, notification and consent options kept
 * in AdsSettings, and lets the tester change them. onCreateView inflates the layout and bindViews
 * caches its widgets. onViewCreated then fills every widget from AdsSettings, and only after that
 * attaches the switch and row listeners. Each change is written back to AdsSettings, sometimes
 * also to AdsConfig or AdsModule. It then either refreshes one label, sends MusicService a refresh
 * broadcast, or calls restartAppDelayed, which relaunches MainActivity2 so the new config is read
 * from scratch; the webhook URL is saved only in onDestroyView.
 */
package tabs

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import app.dialog.DialogUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.gson.Gson
import com.toh.mp3.music.player.R
import com.obralix.ads.AdResult
import com.obralix.ads.AdsConfig
import com.obralix.ads.AdsModule
import com.obralix.ads.wrapper.NativeAd
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.AdsSongPlayingMode
import com.obralix.music.data.models.MusicPlayerOpenMode
import com.obralix.music.data.models.VideoControlMode
import com.obralix.music.data.models.VideoSubTitleMode
import com.obralix.music.data.notification.suggest.NotifyHelper
import com.obralix.music.data.notification.suggest.SuggestMusicNotifications
import com.obralix.music.notification.RecommendNotificationHelper
import com.obralix.music.services.music.MusicService
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.main.v2.MainActivity2
import com.obralix.music.ui.theme.ThemeControl
import com.obralix.music.ui.video.youtube.hide
import com.utility.SharedPreference
import com.utility.UtilsLib
import analytics.AdsRemoteConfig
import analytics.AdsSettings
import java.util.Locale

class TestConfigFragment : BaseFragment() {

    /**
     * View references filled once by bindViews and read by onViewCreated and the dialog callbacks;
     * they are nullable because findViewById may find nothing, so every use goes through a safe
     * call and a missing widget is simply skipped.
     */
    private var cacheAdsSwitch: SwitchCompat? = null
    private var defaultThemeText: TextView? = null
    private var freqAdsInListText: TextView? = null
    private var videoControlModeText: TextView? = null
    private var videoSubTitleModeText: TextView? = null
    private var musicPlayerOpenModeText: TextView? = null
    private var freqCapOpaText: TextView? = null
    private var freqCapAppOpenAdsText: TextView? = null
    private var consentDebugText: TextView? = null
    private var webhookUrlEdit: EditText? = null
    private var refreshNativeAdButton: Button? = null
    private var testAdContainer: ViewGroup? = null
    private var adsSongPlayingModeText: TextView? = null
    private var cacheAdTimeText: TextView? = null
    private var showSearchLyricsSwitch: SwitchCompat? = null
    private var showAdsInListSwitch: SwitchCompat? = null
    private var testCacheAdTimeSwitch: SwitchCompat? = null
    private var randomMinutesSwitch: SwitchCompat? = null
    private var firebaseEventsSwitch: SwitchCompat? = null
    /**
     * Main-looper handler used only by restartAppDelayed; both of its delayed steps are queued
     * here, so clearing it cancels any restart still pending.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Theme ids offered by the theme dialog, theme_0 through theme_12 (13 entries); a theme's
     * position in this list is the dialog row index that gets compared and stored.
     */
    private val themeIds = listOf(
        "theme_0",
        "theme_1",
        "theme_2",
        "theme_3",
        "theme_4",
        "theme_5",
        "theme_6",
        "theme_7",
        "theme_8",
        "theme_9",
        "theme_10",
        "theme_11",
        "theme_12"
    )

    /**
     * The row click handlers below ignore the clicked view and only open the matching dialog;
     * wiring happens in onViewCreated.
     */
    private fun onAdsEnableStateClick(view: View?) {
        showAdsTypeDialog()
    }

    private fun onFreqAdsInListClick(view: View?) {
        showAdsSpacingDialog()
    }

    private fun onDefaultThemeClick(view: View?) {
        showThemeDialog()
    }

    private fun onVideoControlModeClick(view: View?) {
        showControlModeDialog()
    }

    private fun onVideoSubTitleModeClick(view: View?) {
        showSubTitleModeDialog()
    }

    private fun onMusicPlayerOpenModeClick(view: View?) {
        showOpenModeDialog()
    }

    private fun onConsentFormClick(view: View?) {
        showGeoDialog()
    }

    /**
     * The same dialog serves two settings, told apart by the flag: true edits the OPA interval and
     * false edits the app-open interval.
     */
    private fun onFreqCapOpaClick(view: View?) {
        showFreqCapDialog(true)
    }

    private fun onFreqCapAppOpenAdsClick(view: View?) {
        showFreqCapDialog(false)
    }

    private fun onCacheAdTimeClick(view: View?) {
        showCacheTimeDialog()
    }

    private fun onAdsSongPlayingModeClick(view: View?) {
        showSongPlayingModeDialog()
    }

    /**
     * Posts three suggestion notifications, built with indexes 0, 1 and 2, one after another
     * through the same SuggestMusicNotifications instance; nothing is shown when recommend
     * notifications are turned off in PreferenceHelper.
     */
    private fun onPushRecommendNotificationClick(rootView: View, view: View?) {
        if (PreferenceHelper.isRecommendNotificationEnabled(context)) {
            SuggestMusicNotifications.obtain(rootView.context).show(
                NotifyHelper.buildSuggestion(
                    0,
                    rootView.context
                )
            )
            SuggestMusicNotifications.obtain(rootView.context).show(
                NotifyHelper.buildSuggestion(
                    1,
                    rootView.context
                )
            )
            SuggestMusicNotifications.obtain(rootView.context).show(
                NotifyHelper.buildSuggestion(
                    2,
                    rootView.context
                )
            )
        }
    }

    /**
     * Switch handlers compare the new state with the stored one and write only on a real change,
     * so a repeated or unchanged toggle neither rewrites the setting nor shows the toast.
     */
    private fun onCacheAdsChanged(isChecked: Boolean) {
        val context = context ?: return
        if (isChecked != AdsSettings.isCacheAdEnabled(context)) {
            AdsSettings.setCacheAdEnable(context, isChecked)
            ToastUtils.showLong("Thiết lập đã được áp dụng")
        }
    }

    private fun onFirebaseEventsChanged(isChecked: Boolean) {
        val context = context ?: return
        if (isChecked != AdsSettings.isFirebaseEventRecommendMusicEnabled(context)) {
            AdsSettings.setFirebaseEventRecommendMusicEnable(context, isChecked)
            ToastUtils.showLong("Thiết lập đã được áp dụng")
        }
    }

    /**
     * Besides saving, this refreshes the cache-time label, because the flag switches its unit
     * between minutes and hours. It also broadcasts to MusicService so ad loading picks up the new
     * timing without a restart.
     */
    private fun onTestCacheAdTimeChanged(isChecked: Boolean) {
        val context = context ?: return
        if (isChecked != AdsSettings.isTestCacheAdEnabled(context)) {
            AdsSettings.setTestCacheAdTime(context, isChecked)
            updateCacheAdTimeText()
            MusicService.sendRefreshAdsBroadcast(context)
            ToastUtils.showLong("Thiết lập đã được áp dụng")
        }
    }

    /**
     * Showing ads in lists needs a full relaunch, so a change triggers restartAppDelayed instead
     * of a toast.
     */
    private fun onShowAdsInListChanged(isChecked: Boolean) {
        val context = context ?: return
        if (isChecked != AdsSettings.isShowAdsInList(context)) {
            AdsSettings.setShowAdsInList(context, isChecked)
            restartAppDelayed()
        }
    }

    /**
     * Unlike the other switches, the reschedule and the toast below run even when the stored value
     * did not change, so toggling back and forth still rebuilds the schedule each time.
     */
    private fun onRandomMinutesChanged(isChecked: Boolean) {
        val context = context ?: return
        if (isChecked != AdsSettings.isRandomMinutesEnabled(context)) {
            AdsSettings.setRandomMinutesEnable(context, isChecked)
        }
        // Cancels all existing recommend-notification schedules before creating new ones, so the
        // random-minutes setting applies to every pending slot and old schedules are not left
        // running beside the new ones.
        if (PreferenceHelper.isRecommendNotificationEnabled(context)) {
            val helper = RecommendNotificationHelper(context)
            helper.cancelAllSchedules()
            helper.scheduleNotifications(true)
        }
        ToastUtils.showLong("Thiết lập đã được áp dụng")
    }

    private fun onShowSearchLyricsChanged(isChecked: Boolean) {
        val context = context ?: return
        if (isChecked != AdsSettings.isShowDialogSearchLyrics(context)) {
            AdsSettings.setShowDialogSearchLyrics(context, isChecked)
            ToastUtils.showLong("Thiết lập đã được áp dụng")
        }
    }

    /**
     * The stored number is shown with a unit that depends on test mode, not converted: a stored 12
     * reads "12 minutes" with test cache on and "12 hours" with it off.
     */
    private fun updateCacheAdTimeText() {
        val unit =
            if (AdsSettings.isTestCacheAdEnabled(context)) "minutes" else "hours"
        val value = AdsSettings.getCacheAdTimeInHours(context)
        // Values of 100 or more are shown as "forever"; the 1000000 choice in the cache-time
        // dialog is the one that lands here.
        cacheAdTimeText?.text =
            if (value < 100) "$value $unit" else "forever"
    }

    private fun onBackNavClick(view: View?) {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    /**
     * Relaunches the app in two steps: after 2000 ms the AdsModule singleton is released and
     * re-enabled, then 250 ms later all activities are finished and MainActivity2 starts as a
     * fresh task.
     */
    private fun restartAppDelayed() {
        ToastUtils.showLong("App sẽ khởi động lại sau 2s để apply config mới")
        // Drops any restart already queued, so several quick changes lead to one relaunch 2 s
        // after the last one instead of several.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed({
            AdsModule.getInstance().release()
            AdsModule.getInstance().setEnabled(true)

            // The activity is looked up when the first delay fires; if the fragment is no longer
            // attached by then, the ads module is still reset but no relaunch happens.
            activity?.let {
                mainHandler.postDelayed({
                    ActivityUtils.finishAllActivities()
                    val intent = Intent(it, MainActivity2::class.java)
                    // CLEAR_TASK with NEW_TASK makes MainActivity2 the only activity in a new
                    // task, so nothing built from the old config stays on the back stack.
                    intent.addFlags(
                        android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                                or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
                                or android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                    it.startActivity(intent)
                }, 250)
            }
        }, 2000)
    }

    /**
     * The frequency cap is stored in milliseconds, as the dialog saves minutes times 60000, so
     * integer division turns it back into whole minutes, e.g. 300000 becomes "5 minutes".
     */
    private fun updateOpaFreqText() {
        val minute =
            AdsSettings.getFreqCapInterOpaInMinute(context) / 60000
        freqCapOpaText?.text = "$minute minutes"
    }

    private fun updateAppOpenFreqText() {
        val minute =
            AdsSettings.getFreqCapAppOpenAdInMinute(context) / 60000
        freqCapAppOpenAdsText?.text = "$minute minutes"
    }

    /**
     * Edits the per-placement ad on/off map as a multi-choice list whose row order follows the
     * map's key order. Checked rows are preselected, and Apply stores the new map in both
     * AdsSettings and AdsConfig before restarting the app.
     */
    private fun showAdsTypeDialog() {
        val activity = activity ?: return
        var adsMap = AdsConfig.getInstance().parseAdsMap(
            AdsSettings.getAdsEnableState(activity)
        )
        // The built-in default map has eight placements, all enabled, and is used to spot a stored
        // map that predates newly added placement keys.
        val defaultAdsMap =
            AdsConfig.getInstance().parseAdsMap(ADS_DEFAULT_JSON)
        // New Ads Type added, update Local saved config
        if (defaultAdsMap.size > adsMap.size) {
            // When the defaults hold more keys than the stored map, the stored map is replaced by
            // the defaults and reread. Every earlier on/off choice is lost in that case and all
            // placements start enabled.
            AdsSettings.setAdsEnableState(
                activity,
                AdsConfig.getInstance().parseAdsMap(ADS_DEFAULT_JSON)
            )
            adsMap = AdsConfig.getInstance().parseAdsMap(
                AdsSettings.getAdsEnableState(activity)
            )
        }
        // Keys and values are taken from the same map in the same order, so index i in the dialog
        // refers to the same placement in both lists.
        val keys = adsMap.keys.toList()
        val values = adsMap.values.toList()
        val selectedIndexes = mutableListOf<Int>()
        for (index in values.indices) {
            if (values[index] == true) {
                selectedIndexes.add(index)
            }
        }
        DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .title("ON/OFF các loại ADs")
            .items(keys)
            .itemsCallbackMultiChoice(
                selectedIndexes.toTypedArray(),
                { _, _, _ -> true }
            )
            .negativeText("Cancel")
            .positiveText("Apply")
            .onPositive { dialog, _ ->
                val newAdsMap = mutableMapOf<String, Boolean>()
                // Rebuilds the map from the dialog's checked indexes: each key becomes true if its
                // row index is among them and false otherwise, e.g. checking rows 0 and 7 enables
                // only the first and last placements.
                val newIndex = dialog.selectedIndices
                // If the dialog reports no index set, newAdsMap stays empty and that empty map is
                // what gets saved.
                newIndex?.let {
                    for (index in keys.indices) {
                        newAdsMap[keys[index]] = it.contains(index)
                    }
                }
                // The same map is persisted in AdsSettings and pushed to AdsConfig as JSON, so
                // both sources agree after the relaunch that follows.
                AdsSettings.setAdsEnableState(activity, newAdsMap)
                // Update the ads config with the new selection
                AdsConfig.getInstance()
                    .saveAdsJson(Gson().toJson(newAdsMap))
                restartAppDelayed()
            }
            .show()
    }

    /**
     * Single-choice dialogs like this one list an enum's values in declaration order. Save applies
     * only when the chosen row differs from the row preselected from storage, and then updates the
     * label and the setting.
     */
    private fun showSongPlayingModeDialog() {
        val activity = activity ?: return
        val values = AdsSongPlayingMode.values().toList()
        val mode = AdsSettings.getAdsSongPlayingMode(context)
        // indexOf gives -1 when the stored mode is not among the values; then no row is
        // preselected and any pick counts as a change.
        val selectedIndex = values.indexOf(mode)
        DialogUtils.createDialogBuilder(activity)
            .title("Select ads song playing mode")
            .items(values)
            .itemsCallbackSingleChoice(
                selectedIndex,
                { _, _, _, _ -> true }
            )
            .alwaysCallSingleChoiceCallback()
            .negativeText(R.string.cancel)
            .positiveText(R.string.save)
            .onPositive { dialog, _ ->
                if (dialog.selectedIndex != selectedIndex) {
                    // The label shows the enum's name lowercased with Locale.ROOT, so the text
                    // does not vary with the device language, matching how onViewCreated first
                    // fills it.
                    val newValue = values[dialog.selectedIndex]
                    adsSongPlayingModeText?.text = "${newValue.getName().lowercase(Locale.ROOT)}"
                    AdsSettings.setAdsSongPlayingMode(activity, newValue)
                    ToastUtils.showLong("Thiết lập đã được áp dụng")
                }
            }
            .build()
            .show()
    }

    /**
     * Picking a different theme resets ThemeControl's selection, stores the new default in
     * AdsSettings and then calls saveDefaultTheme. It marks the two theme-setup preference keys
     * and restarts the app so the theme is applied at launch.
     */
    private fun showThemeDialog() {
        val activity = activity ?: return
        val theme = AdsSettings.getDefaultTheme(context)
        // A stored theme outside themeIds gives -1, leaving the dialog with no preselected row.
        val selectedIndex = themeIds.indexOf(theme)
        DialogUtils.createDialogBuilder(activity)
            .title("Select default Theme")
            .items(themeIds)
            .itemsCallbackSingleChoice(
                selectedIndex,
                { _, _, _, _ -> true }
            )
            .alwaysCallSingleChoiceCallback()
            .negativeText(R.string.cancel)
            .positiveText(R.string.save)
            .onPositive { dialog, _ ->
                if (dialog.selectedIndex != selectedIndex) {
                    val newTheme = themeIds[dialog.selectedIndex]
                    defaultThemeText?.text = newTheme
                    ThemeControl.resetSelection()
                    AdsSettings.setDefaultTheme(activity, newTheme)
                    ThemeControl.saveDefaultTheme()
                    // Writes two setup flags, a boolean true and the int 2, under fixed preference
                    // keys before the relaunch.
                    SharedPreference.setBoolean(
                        context,
                        ".SETUP_THEME_DIALOG",
                        true
                    )
                    SharedPreference.setInt(
                        context,
                        ".NEW_SETUP_THEME_DIALOG",
                        2
                    )
                    restartAppDelayed()
                }
            }
            .build()
            .show()
    }

    /**
     * The stored music-player open mode is read and written through the FocusPlayerLyrics
     * accessors; only the label and the setting change, with no restart.
     */
    private fun showOpenModeDialog() {
        val activity = activity ?: return
        val values = MusicPlayerOpenMode.values().toList()
        val openMode = AdsSettings.getFocusPlayerLyrics(context)
        val selectedIndex = values.indexOf(openMode)
        DialogUtils.createDialogBuilder(activity)
            .title("Select music player open mode")
            .items(values)
            .itemsCallbackSingleChoice(
                selectedIndex,
                { _, _, _, _ -> true }
            )
            .alwaysCallSingleChoiceCallback()
            .negativeText(R.string.cancel)
            .positiveText(R.string.save)
            .onPositive { dialog, _ ->
                if (dialog.selectedIndex != selectedIndex) {
                    val newOpenMode = values[dialog.selectedIndex]
                    musicPlayerOpenModeText?.text = "${newOpenMode.getName().lowercase(Locale.ROOT)}"
                    AdsSettings.setFocusPlayerLyrics(activity, newOpenMode)
                    ToastUtils.showLong("Thiết lập đã được áp dụng")
                }
            }
            .build()
            .show()
    }

    /**
     * Same single-choice pattern for the video control layout mode; the new value takes effect
     * without a restart.
     */
    private fun showControlModeDialog() {
        val activity = activity ?: return
        val values = VideoControlMode.values().toList()
        val controlMode = AdsSettings.getVideoControlMode(context)
        val selectedIndex = values.indexOf(controlMode)
        DialogUtils.createDialogBuilder(activity)
            .title("Select video control layout mode")
            .items(values)
            .itemsCallbackSingleChoice(
                selectedIndex,
                { _, _, _, _ -> true }
            )
            .alwaysCallSingleChoiceCallback()
            .negativeText(R.string.cancel)
            .positiveText(R.string.save)
            .onPositive { dialog, _ ->
                if (dialog.selectedIndex != selectedIndex) {
                    val newControlMode = values[dialog.selectedIndex]
                    videoControlModeText?.text = "${newControlMode.getName().lowercase(Locale.ROOT)}"
                    AdsSettings.setVideoControlMode(activity, newControlMode)
                    ToastUtils.showLong("Thiết lập đã được áp dụng")
                }
            }
            .build()
            .show()
    }

    /**
     * Same single-choice pattern for the video subtitle mode; only the label and stored setting
     * change.
     */
    private fun showSubTitleModeDialog() {
        val activity = activity ?: return
        val values = VideoSubTitleMode.values().toList()
        val subTitleMode = AdsSettings.getVideoSubTitleMode(context)
        val selectedIndex = values.indexOf(subTitleMode)
        DialogUtils.createDialogBuilder(activity)
            .title("Select video sub-title mode")
            .items(values)
            .itemsCallbackSingleChoice(
                selectedIndex,
                { _, _, _, _ -> true }
            )
            .alwaysCallSingleChoiceCallback()
            .negativeText(R.string.cancel)
            .positiveText(R.string.save)
            .onPositive { dialog, _ ->
                if (dialog.selectedIndex != selectedIndex) {
                    val newSubTitleMode = values[dialog.selectedIndex]
                    videoSubTitleModeText?.text = "${newSubTitleMode.getName().lowercase(Locale.ROOT)}"
                    AdsSettings.setVideoSubTitleMode(activity, newSubTitleMode)
                    ToastUtils.showLong("Thiết lập đã được áp dụng")
                }
            }
            .build()
            .show()
    }

    /**
     * Picks how long ads may be checked or loaded after the app is left. The listed numbers are
     * stored as they are, and the unit only changes how they are labelled; Apply saves, refreshes
     * the label and tells MusicService to refresh ads.
     */
    private fun showCacheTimeDialog() {
        val activity = activity ?: return
        // 1000000 is far above the 100 threshold in updateCacheAdTimeText, so choosing it shows
        // "forever".
        val values = listOf(1, 2, 3, 4, 5, 12, 24, 1000000)
        val cacheAdTimeInHours = AdsSettings.getCacheAdTimeInHours(activity).toInt()
        // Stored hours are compared as Int against the list; a value not in the list gives -1 and
        // no preselected row.
        val selectedIndex = values.indexOf(cacheAdTimeInHours)
        val cacheUnit =
            if (AdsSettings.isTestCacheAdEnabled(context)) "minutes" else "hours"
        val title =
            "Giới hạn thời gian check/load Ads kể từ khi thoát app ($cacheUnit)"
        DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .title(title)
            .items(values)
            .itemsCallbackSingleChoice(
                selectedIndex,
                { _, _, _, _ -> true }
            )
            .negativeText("Cancel")
            .positiveText("Apply")
            .onPositive { dialog, _ ->
                val hour = values.getOrNull(dialog.selectedIndex) ?: return@onPositive
                // getOrNull returns early when no row was chosen (index -1), so nothing is saved,
                // broadcast or toasted in that case.
                AdsSettings.setCacheAdTimeInHours(activity, hour.toLong())
                updateCacheAdTimeText()
                MusicService.sendRefreshAdsBroadcast(activity)
                UtilsLib.showToast(context, "Thiết lập đã được áp dụng!")
            }
            .show()
    }

    /**
     * Sets the debug geography used to test consent: index 0 is EEA and index 1 is not EEA. Apply
     * stores index + 1, so EEA becomes 1 and non-EEA becomes 2, and a stored value of 1 reads back
     * as EEA while anything else reads as not EEA.
     */
    private fun showGeoDialog() {
        val activity = activity ?: return
        val values = listOf("GEOGRAPHY_EEA", "GEOGRAPHY_NOT_EEA")
        val debugGeography = AdsSettings.getConsentDebugGeography(context)
        val selectedIndex = if (debugGeography == 1) 0 else 1
        DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .title("Thiết lập vị trí địa lý của user để test GDPR")
            .items(values)
            .itemsCallbackSingleChoice(
                selectedIndex,
                { _, _, _, _ -> true }
            )
            .negativeText("Cancel")
            .positiveText("Apply")
            .onPositive { dialog, _ ->
                AdsSettings.setConsentDebugGeography(activity, dialog.selectedIndex + 1)
                // Stored ad results are cleared and AdsModule is reset before the relaunch, so the
                // consent flow runs again under the new geography.
                AdResult.getInstance(activity).clear()
                AdsModule.getInstance().reset()
                consentDebugText?.text =
                    if (AdsSettings.getConsentDebugGeography(context) == 1) "GEOGRAPHY_EEA" else "GEOGRAPHY_NOT_EEA"
                restartAppDelayed()
            }
            .neutralText("Reset Consent status")
            .onNeutral { _, _ ->
                AdResult.getInstance(activity).clear()
                // The neutral button clears the stored results and resets the module the same way
                // but keeps the current geography.
                AdsModule.getInstance().reset()
                restartAppDelayed()
            }
            .show()
    }

    /**
     * Must run before onViewCreated, which reads these fields to show the stored settings; every
     * id is looked up in the inflated root.
     */
    private fun bindViews(view: View) {
        cacheAdsSwitch = view.findViewById(R.id.switch_cache_ads)
        defaultThemeText = view.findViewById(R.id.tv_default_theme)
        freqAdsInListText = view.findViewById(R.id.tv_freq_ads_in_list)
        videoControlModeText = view.findViewById(R.id.tv_video_control_layout_mode)
        videoSubTitleModeText = view.findViewById(R.id.tv_video_sub_title_mode)
        musicPlayerOpenModeText = view.findViewById(R.id.tv_music_player_open_mode)
        freqCapOpaText = view.findViewById(R.id.tv_freq_cap_opa)
        freqCapAppOpenAdsText = view.findViewById(R.id.tv_freq_cap_app_open_ads)
        consentDebugText = view.findViewById(R.id.tv_consent_debug_settings)
        webhookUrlEdit = view.findViewById(R.id.ed_webhook_url)
        refreshNativeAdButton = view.findViewById(R.id.btn_refresh_native_ad)
        testAdContainer = view.findViewById(R.id.fr_test_ad_container)
        adsSongPlayingModeText = view.findViewById(R.id.tv_ads_song_playing_mode)
        cacheAdTimeText = view.findViewById(R.id.tv_cache_ad_time)
        showSearchLyricsSwitch = view.findViewById(R.id.switch_show_dialog_search_lyrics)
        showAdsInListSwitch = view.findViewById(R.id.switch_show_ads_in_list)
        testCacheAdTimeSwitch = view.findViewById(R.id.switch_test_cache_ad_time)
        randomMinutesSwitch = view.findViewById(R.id.switch_random_minutes)
        firebaseEventsSwitch = view.findViewById(R.id.switch_firebase_events_recommend_music)
    }

    /**
     * Offers minute steps from 0 to 1000 and preselects the row matching the stored millisecond
     * value, e.g. 600000 ms gives 10 minutes, which is row 4. A value not in the list preselects
     * nothing.
     */
    private fun showFreqCapDialog(isOpa: Boolean) {
        val activity = activity ?: return
        val values = listOf(0, 1, 2, 5, 10, 15, 30, 1000)
        val freqCap: Int
        val freqCapTitle: String
        if (isOpa) {
            freqCap =
                (AdsSettings.getFreqCapInterOpaInMinute(context) / 60000).toInt()
            freqCapTitle =
                "Giới hạn thời gian giữa 2 lần hiển thị OPA (Minutes)"
        } else {
            freqCap =
                (AdsSettings.getFreqCapAppOpenAdInMinute(context) / 60000).toInt()
            freqCapTitle =
                "Giới hạn thời gian giữa 2 lần hiển thị AppOpenAds (Minutes)"
        }
        val selectedIndex = values.indexOf(freqCap)
        DialogUtils.createDialogBuilder(activity)
            .cancelable(false)
            .title(freqCapTitle)
            .items(values)
            .itemsCallbackSingleChoice(
                selectedIndex,
                { _, _, _, _ -> true }
            )
            .negativeText("Cancel")
            .positiveText("Apply")
            .onPositive { dialog, _ ->
                val minute = values.getOrNull(dialog.selectedIndex) ?: return@onPositive
                // Minutes are saved as milliseconds, e.g. choosing 15 stores 900000. The stored
                // value is then read back and passed to AdsConfig, so the new cap applies at once
                // without restarting.
                if (isOpa) {
                    AdsSettings.setFreqCapInterOpaInMinute(activity, minute * 60000L)
                    AdsConfig.getInstance()
                        .setInterOpaFreqCap(
                            AdsSettings.getFreqCapInterOpaInMinute(context)
                        )
                    updateOpaFreqText()
                } else {
                    AdsSettings.setFreqCapAppOpenAdInMinute(activity, minute * 60000L)
                    AdsConfig.getInstance().setAppOpenFreqCap(
                        AdsSettings.getFreqCapAppOpenAdInMinute(context)
                    )
                    updateAppOpenFreqText()
                }
                UtilsLib.showToast(context, "Thiết lập đã được áp dụng!")
            }
            .show()
    }

    /**
     * Sets how many list items separate two ads, using numeric text input prefilled with the
     * current spacing. Values that fail the checks below are rejected with a toast, and the dialog
     * is left without saving.
     */
    private fun showAdsSpacingDialog() {
        val activity = activity ?: return
        val spacing = AdsSettings.getFreqAdsInListV24(context)
        DialogUtils.createDialogBuilder(activity)
            .title("ADs xen kẽ")
            .input(
                "Nhập khoảng cách items sẽ hiển thị ADs",
                spacing.toString(),
                false,
                { _, _ -> }
            )
            .inputType(InputType.TYPE_CLASS_NUMBER)
            .alwaysCallInputCallback()
            .negativeText(R.string.cancel)
            .positiveText(R.string.save)
            .onPositive { dialog, _ ->
                val input = dialog.inputEditText
                // Falls back to the current spacing only when the input field is missing;
                // otherwise the typed text is parsed as an integer.
                val newSpacing = if ((input?.text ?: null) != null && input?.text.toString() != null) {
                    Integer.parseInt(input?.text.toString())
                } else {
                    spacing
                }
                // The spacing must be above 5: a value of 5 or less, e.g. 4, is rejected.
                if (newSpacing <= 5) {
                    ToastUtils.showLong("Khoảng cách cần phải lớn hơn 5")
                    return@onPositive
                }
                // Odd values, e.g. 7, are rejected so ads line up in grid layouts; 8 passes both
                // checks.
                if (newSpacing % 2 != 0) {
                    ToastUtils.showLong("Khoảng cách cần phải là số chẵn để phù hợp với layout grid")
                    return@onPositive
                }
                // An unchanged value passes the checks but is not saved, so no restart is
                // triggered.
                if (newSpacing != spacing) {
                    freqAdsInListText?.text = "$newSpacing"
                    AdsSettings.setFreqAdsInListV24(activity, newSpacing)
                    // The load priority from AdsRemoteConfig is pushed into AdsModule before the
                    // relaunch queued just after.
                    AdsModule.getInstance()
                        .setLoadPriority(AdsRemoteConfig.getInstance().adsLoadPriority)
                    restartAppDelayed()
                }
            }
            .build()
            .show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated without attaching to the container, then bindViews caches its
        // widgets before onViewCreated reads them.
        val root = inflater.inflate(R.layout.fragment_test_config, container, false)
        bindViews(root)
        return root
    }

    override fun onDestroyView() {
        val context = context
        if (context != null) {
            // The webhook field has no change listener, so its trimmed text is saved only here,
            // while the view and its EditText still exist.
            AdsSettings.setWebhookUrl(context, webhookUrlEdit?.text.toString().trim())
        }
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All widgets are filled from storage before any listener is attached, so setting
        // isChecked here does not run the change handlers.
        cacheAdsSwitch?.isChecked = AdsSettings.isCacheAdEnabled(context)
        testCacheAdTimeSwitch?.isChecked = AdsSettings.isTestCacheAdEnabled(context)
        defaultThemeText?.text = AdsSettings.getDefaultTheme(context)
        freqAdsInListText?.text = "${AdsSettings.getFreqAdsInListV24(context)} items"
        videoControlModeText?.text =
            "${AdsSettings.getVideoControlMode(context).getName().lowercase(Locale.ROOT)}"
        videoSubTitleModeText?.text =
            "${AdsSettings.getVideoSubTitleMode(context).getName().lowercase(Locale.ROOT)}"
        musicPlayerOpenModeText?.text =
            "${AdsSettings.getFocusPlayerLyrics(context).getName().lowercase(Locale.ROOT)}"
        adsSongPlayingModeText?.text =
            "${AdsSettings.getAdsSongPlayingMode(context).getName().lowercase(Locale.ROOT)}"
        consentDebugText?.text =
            if (AdsSettings.getConsentDebugGeography(context) == 1) "GEOGRAPHY_EEA" else "GEOGRAPHY_NOT_EEA"
        webhookUrlEdit?.setText(AdsSettings.getWebhookUrl(context))
        showSearchLyricsSwitch?.isChecked =
            AdsSettings.isShowDialogSearchLyrics(context)
        showAdsInListSwitch?.isChecked = AdsSettings.isShowAdsInList(context)
        randomMinutesSwitch?.isChecked = AdsSettings.isRandomMinutesEnabled(context)
        firebaseEventsSwitch?.isChecked =
            AdsSettings.isFirebaseEventRecommendMusicEnabled(context)

        // These three labels are filled by helpers that the dialogs also call, so the first
        // display uses the same formatting as later updates.
        updateOpaFreqText()
        updateAppOpenFreqText()
        updateCacheAdTimeText()

        // Listeners are attached only after the initial state is shown; moving them above the
        // isChecked assignments would make each handler run with the stored value.
        cacheAdsSwitch?.setOnCheckedChangeListener { _, isChecked ->
            onCacheAdsChanged(isChecked)
        }

        showSearchLyricsSwitch?.setOnCheckedChangeListener { _, isChecked ->
            onShowSearchLyricsChanged(isChecked)
        }

        showAdsInListSwitch?.setOnCheckedChangeListener { _, isChecked ->
            onShowAdsInListChanged(isChecked)
        }

        testCacheAdTimeSwitch?.setOnCheckedChangeListener { _, isChecked ->
            onTestCacheAdTimeChanged(isChecked)
        }

        randomMinutesSwitch?.setOnCheckedChangeListener { _, isChecked ->
            onRandomMinutesChanged(isChecked)
        }

        firebaseEventsSwitch?.setOnCheckedChangeListener { _, isChecked ->
            onFirebaseEventsChanged(isChecked)
        }

        view.findViewById<Toolbar?>(R.id.toolbar)?.setNavigationOnClickListener { clicked ->
            onBackNavClick(clicked)
        }

        view.findViewById<View?>(R.id.ll_default_theme)?.setOnClickListener { clicked ->
            onDefaultThemeClick(clicked)
        }

        view.findViewById<View?>(R.id.ll_ads_enable_state)?.setOnClickListener { clicked ->
            onAdsEnableStateClick(clicked)
        }

        view.findViewById<View?>(R.id.ll_freq_ads_in_list)?.setOnClickListener { clicked ->
            onFreqAdsInListClick(clicked)
        }

        view.findViewById<View?>(R.id.ll_video_control_layout_mode)
            ?.setOnClickListener { clicked ->
                onVideoControlModeClick(clicked)
            }

        view.findViewById<View?>(R.id.ll_video_sub_title_mode)
            ?.setOnClickListener { clicked ->
                onVideoSubTitleModeClick(clicked)
            }

        view.findViewById<View?>(R.id.ll_music_player_open_mode)
            ?.setOnClickListener { clicked ->
                onMusicPlayerOpenModeClick(clicked)
            }

        view.findViewById<View?>(R.id.ll_enable_consent_form)?.setOnClickListener { clicked ->
            onConsentFormClick(clicked)
        }

        view.findViewById<View?>(R.id.ll_freq_cap_opa)?.setOnClickListener { clicked ->
            onFreqCapOpaClick(clicked)
        }

        view.findViewById<View?>(R.id.ll_freq_cap_app_open_ads)?.setOnClickListener { clicked ->
            onFreqCapAppOpenAdsClick(clicked)
        }

        view.findViewById<View?>(R.id.ll_cache_ad_time)?.setOnClickListener { clicked ->
            onCacheAdTimeClick(clicked)
        }

        view.findViewById<View?>(R.id.ll_push_recommend_notification)
            ?.setOnClickListener { clicked ->
                onPushRecommendNotificationClick(view, clicked)
            }

        // Reloads the test native ad. Any NativeAdView already in the container is destroyed
        // before the views are removed, then a ProgressBar is shown in the emptied container while
        // a new NativeAd is loaded into it.
        refreshNativeAdButton?.setOnClickListener {
            val container = testAdContainer ?: return@setOnClickListener
            val context = context ?: return@setOnClickListener
            // Only the first child is checked, since after a refresh the container holds one view
            // at a time.
            if (container.childCount > 0) {
                val adView = container.getChildAt(0)
                if (adView is NativeAdView) {
                    adView.destroy()
                }
            }
            container.removeAllViews()
            container.addView(ProgressBar(context))
            NativeAd(context, "ca-app-pub-0000000000000000/0000000000").loadAd(context, container)
        }

        // This row is hidden, yet its click listener is still attached.
        view.findViewById<View?>(R.id.ll_ads_song_playing_mode)?.let { songPlayingModeView ->
            songPlayingModeView.hide()
            songPlayingModeView.setOnClickListener { clicked ->
                onAdsSongPlayingModeClick(clicked)
            }
        }

    }

    companion object {

        /**
         * Default placement map used by showAdsTypeDialog: eight keys, all true, parsed through
         * AdsConfig.parseAdsMap. Its size is compared with the stored map's to detect newly added
         * placement keys.
         */
        private const val ADS_DEFAULT_JSON = "{\n" +
                "            \"banner_all\" : true,\n" +
                "            \"native_tab_home\" : true,\n" +
                "            \"native_exit_dialog\" : true,\n" +
                "            \"native_empty_screen\" : true,\n" +
                "            \"native_lyrics_empty\" : true,\n" +
                "            \"native_lyrics_dialog\" : true,\n" +
                "            \"native_list\" : true,\n" +
                "            \"app_open_ads\" : true\n" +
                "            }"
    }
}
