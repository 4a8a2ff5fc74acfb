/*
 * Shows the audio settings screen: switch rows are filled from PreferenceHelper, and each toggle
 * writes the new value back and notifies the player, analytics or a package-scoped broadcast. The
 * fragment also serves as a MusicScanner.ScanListener. Scanner callbacks go through showMessage
 * and hideLoadingProgress, which keep a single non-cancelable progress dialog. The duplicate-song
 * and scan screens are added over android.R.id.content behind a shared 300 ms click debounce. Call
 * order matters: onCreate sets mContext, onCreateView binds views in initViews, and onViewCreated
 * runs initSettings, which uses those views.
 */
package com.obralix.music.ui.settings.audio

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import analytics.FirebaseEvents
import app.dialog.DialogUtils
import app.events.EventEnvelope
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.FragmentUtils
import com.obralix.ads.AdsModule
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Song
import com.obralix.music.evenbus.Event
import com.obralix.music.helper.DialogHelper
import com.obralix.music.helper.MusicScanner
import com.obralix.music.services.music.MusicPlayer
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.settings.ChooseTimeToHideSongDialog
import com.obralix.music.ui.settings.ItemSettingView
import com.obralix.music.ui.settings.NewDialogAudioFocusLevel
import com.obralix.music.ui.settings.audio.duplicate_song.DuplicateSongFragment
import com.obralix.music.ui.settings.audio.scan.ScanFragment
import com.obralix.music.utils.AdsUtils
import com.obralix.music.utils.MusicUtils
import com.toh.mp3.music.player.R
import com.utility.DebugLog

class SettingAudioFragment : BaseFragment(), MusicScanner.ScanListener {
    private var dialog: MaterialDialog? = null
    private lateinit var mContext: Context
    /**
     * Built on first access, so mContext must already be set in onCreate or the lateinit read
     * throws; passing this routes scanner callbacks back to the overrides below.
     */
    private val loadMusicTask by lazy { MusicScanner(mContext, disposables, this) }
    private var hideSongView: ItemSettingView? = null
    lateinit var mFindDuplicate: ItemSettingView
    lateinit var mSoundFade: ItemSettingView
    lateinit var mShakePhone: ItemSettingView
    lateinit var mGapless: ItemSettingView

    private var avoidStopMusicView: ItemSettingView? = null
    private var audioFocusView: ItemSettingView? = null
    /**
     * One timestamp shared by the scan, duplicate and hide-song handlers, so a tap on any of them
     * within 300 ms of the last accepted tap on any other is dropped.
     */
    private var lastClickTime: Long = 0
    lateinit var adTopContainer: ViewGroup
    lateinit var frBottomNativeAd: ViewGroup
    lateinit var mToolBar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = requireContext()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val contentView = inflater.inflate(R.layout.fragment_audio_setting, container, false)
        baseActivity.updateTheme(contentView)
        // Swallow clicks on the root view
        contentView.setOnClickListener { }
        initViews(contentView)
        return contentView
    }

    private fun initViews(contentView: View) {

        hideSongView = contentView.findViewById(R.id.stv_hide_song)
        mFindDuplicate = contentView.findViewById(R.id.stv_find_duplicate)
        mSoundFade = contentView.findViewById(R.id.stv_fade_at_the_end)
        mShakePhone = contentView.findViewById(R.id.stv_shake_phone)
        mGapless = contentView.findViewById(R.id.stv_gapless_playback)
        avoidStopMusicView = contentView.findViewById(R.id.stv_avoid_stop_music)
        audioFocusView = contentView.findViewById(R.id.stv_change_audio_focus)
        contentView.findViewById<ItemSettingView>(R.id.stv_scan_music)
            .setOnClickListener {
                onScanMusic()
            }
        hideSongView?.setOnClickListener {
            onDurationHideSong()
        }
        mFindDuplicate.setOnClickListener {
            openDuplicateSongScreen()
        }
        avoidStopMusicView?.setOnClickListener {
            showAvoidStopDialog()
        }
        audioFocusView?.setOnClickListener {
            showAudioFocusLevelDialog()
        }
        // Toolbar and ad containers are bound here because initSettings and the ad calls read
        // these lateinit fields later.
        mToolBar = contentView.findViewById(R.id.toolbar)
        adTopContainer = contentView.findViewById(R.id.fr_ad_top_container)
        frBottomNativeAd = contentView.findViewById(R.id.fr_bottom_native_ads)
    }

    private fun showAvoidStopDialog() {
        MusicUtils.showAvoidStopDialog(mContext, trackingName).show()
    }

    private fun showAudioFocusLevelDialog() {
        val newDialog = NewDialogAudioFocusLevel(baseActivity)
        // The dialog hands back a level index, which is turned into subtitle text by the same
        // mapping used at startup.
        newDialog.setListener {
            updateAudioFocusSubtitle(it)
        }
        newDialog.buildDialog()
    }

    /**
     * Opens (or reuses) the progress dialog through showMessage with the update-all text.
     */
    override fun onScanStarted() {
        DialogHelper.applyNone(this)
        val message = mContext.getString(R.string.str_update_all)
        showMessage(message)
    }

    /**
     * The progress dialog is closed before the done dialog opens; that dialog also posts
     * SONG_LIST_CHANGED.
     */
    override fun onSongListLoaded(songList: List<Song>) {
        hideLoadingProgress()
        showRescanDoneDialog()
    }

    /**
     * Chains into a full scan; its results come back later through these same callbacks.
     */
    override fun onSongsUpdated(songList: List<Song>) {
        hideLoadingProgress()
        loadMusicTask.scanAll()
    }

    /**
     * Only a quick scan posts SONG_LIST_CHANGED here; other scans end up posting it from
     * showRescanDoneDialog.
     */
    override fun onScanFinished(isQuickScan: Boolean) {
        hideLoadingProgress()
        if (isQuickScan) {
            org.greenrobot.eventbus.EventBus.getDefault().post(EventEnvelope(Event.SONG_LIST_CHANGED))
        }
    }

    /**
     * While the progress dialog is showing, each message replaces its content instead of opening a
     * new dialog.
     */
    override fun onScanProgress(message: String) {
        showMessage(mContext.getString(R.string.str_lbl_scanning) + message)
    }


    private fun showRescanDoneDialog() {
        // A callback that arrives after the fragment is detached shows no dialog and posts no
        // event.
        if (context != null) {
            hideLoadingProgress()
            DialogUtils.createDialogBuilder(context)
                .title(R.string.str_lbl_rescan_audio_done)
                .content(R.string.str_scan_done_tx)
                .positiveText(getString(R.string.str_text_close))
                .onPositive { dialog, _ -> dialog.dismiss() }
                .build()
                .show()
            org.greenrobot.eventbus.EventBus.getDefault().post(EventEnvelope(Event.SONG_LIST_CHANGED))
        }
    }

    /**
     * The Activity Result API requires registration before the fragment is started, hence a
     * property initializer; the callback only re-checks the battery exemption.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onBatteryOptimizationResult(it) }

    /**
     * Checked states are set before the listeners are attached, so the initial values are not
     * passed through them and are not logged.
     */
    private fun initSettings() {
        val isHidingSongShort = PreferenceHelper.getOnOffHideSong(mContext)
        hideSongView!!.setChecked(isHidingSongShort)
        // When hiding is off, the subtitle is left as the layout inflated it.
        if (isHidingSongShort) {
            updateHideSongSubtitle(PreferenceHelper.getDurationHideSong(mContext))
        }

        mSoundFade.setChecked(PreferenceHelper.getOnOffFadeVolume(mContext))
        mShakePhone.setChecked(PreferenceHelper.getOnOffShakeHand(mContext))
        mGapless.setChecked(PreferenceHelper.getGaplessPlay(mContext))
        // The battery row is hidden once the app is exempt; below API 23 the check reports exempt,
        // so the row is always hidden there.
        avoidStopMusicView?.visibility = if (isBatteryOptimizationIgnored()) View.GONE else View.VISIBLE

        mSoundFade.setOnCheckChangeListener { _, isChecked ->
            PreferenceHelper.setOnOffFadeVolume(mContext, isChecked)
            MusicPlayer.startDurationTracking()
            FirebaseEvents.logExtraEvent(
                "settings_function",
                "st_audio_sound_fade_" + if (isChecked) "enable" else "disable"
            )
        }
        mShakePhone.setOnCheckChangeListener { _, isChecked ->
            PreferenceHelper.setOnOffShakeHand(mContext, isChecked)
            FirebaseEvents.logExtraEvent(
                "settings_function",
                "st_audio_shake_" + if (isChecked) "enable" else "disable"
            )
            MusicPlayer.setShakeToChangeEnabled(isChecked)
        }
        mGapless.setOnCheckChangeListener { _, isChecked ->
            PreferenceHelper.setGaplessPlay(mContext, isChecked)
            FirebaseEvents.logExtraEvent(
                "settings_function",
                "st_audio_gapless_" + if (isChecked) "enable" else "disable"
            )
            // setPackage limits delivery to that package; GAPLESS_VALUE carries the new switch
            // state.
            val intent = Intent("com.toh.mp3.music.player.gapless_changed")
            intent.putExtra("GAPLESS_VALUE", isChecked)
            intent.setPackage("com.toh.mp3.music.player")
            mContext.sendBroadcast(intent)
        }

        // The inner switch is made clickable with its own listener. Because the switch toggles
        // itself before the click listener runs, isChecked already holds the new state.
        hideSongView!!.findViewById<SwitchCompat>(R.id.switch_bar)
            .apply {
                isClickable = true
                setOnClickListener {
                    val isCheck = isChecked
                    PreferenceHelper.setHideSongAndNotify(mContext, isCheck)

                    // When hiding is off, -1 is passed, but the preference was already saved as
                    // off, so updateHideSongSubtitle hides the subtitle and never shows that
                    // value.
                    val durationHideShortSong = if (isCheck) {
                        PreferenceHelper.getDurationHideSong(mContext).toLong()
                    } else {
                        -1L
                    }

                    FirebaseEvents.logExtraEvent(
                        "settings_function",
                        "st_audio_short_song_" + if (isCheck) "enable" else "disable"
                    )

                    updateHideSongSubtitle(durationHideShortSong)
                }
            }
        mToolBar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        // The stored value is an AudioFocusLevel ordinal; see updateAudioFocusSubtitle for the
        // mapping.
        updateAudioFocusSubtitle(PreferenceHelper.getAudioFocusLevels(mContext))
    }

    private fun isBatteryOptimizationIgnored(): Boolean {
        // PowerManager.isIgnoringBatteryOptimizations exists only from API 23 (M).
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val packageName: String = mContext.packageName
            val pm: PowerManager = mContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            pm.isIgnoringBatteryOptimizations(packageName)
        } else {
            true
        }
    }

    private fun onBatteryOptimizationResult(result: ActivityResult) {
        // The result's code and data are ignored; visibility depends only on the fresh
        // PowerManager query.
        avoidStopMusicView?.visibility = if (isBatteryOptimizationIgnored()) View.GONE else View.VISIBLE
    }

    private fun openDuplicateSongScreen() {
        FirebaseEvents.logExtraEvent("settings_function", "st_audio_duplicate_song")
        // The analytics event is logged before the debounce check, so a tap at 1000 ms followed by
        // one at 1200 ms (200 < 300) logs twice but opens the screen once.
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        // Added on top of the whole activity content, so it covers this screen instead of
        // replacing it inside the fragment.
        FragmentUtils.add(
            parentFragmentManager,
            DuplicateSongFragment.newInstance(),
            android.R.id.content,
            false,
            true
        )
    }

    private fun onDurationHideSong() {
        FirebaseEvents.logExtraEvent("settings_function", "st_audio_hide_short_song")
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        val dialog = ChooseTimeToHideSongDialog(baseActivity)
        // Open Durations Hide Song dialog
        dialog.setListener { duration: Long ->
            hideSongView?.post { updateHideSongCheck(duration) }
            updateHideSongSubtitle(duration)
        }
        dialog.buildDialog()
    }

    /**
     * Checked only when the preference is on and the duration is positive; reads through activity,
     * not mContext.
     */
    private fun updateHideSongCheck(durationHideShortSong: Long) {
        hideSongView?.setChecked(
            PreferenceHelper.getOnOffHideSong(activity) && durationHideShortSong > 0
        )
    }

    private fun updateHideSongSubtitle(durationHideSong: Long) {
        hideSongView?.let {
            val tvSub = it.getSubTitleView() ?: return
            if (PreferenceHelper.getOnOffHideSong(mContext)) {
                tvSub.visibility = View.VISIBLE
                it.setChecked(true)
                // The duration is in milliseconds and uses integer division, so 45500 shows as 45
                // seconds.
                tvSub.text =
                    resources.getString(R.string.str_lbl_hide_song_small) + " " + durationHideSong / 1000 + " " + resources.getString(
                        R.string.str_lbl_seconds
                    )
            } else {
                tvSub.visibility = View.GONE
                it.setChecked(false)
            }
        }
    }

    /**
     * Indices NONE through LEVEL4 map by ordinal to their strings; any other index sets an empty
     * subtitle.
     */
    private fun updateAudioFocusSubtitle(audioFocusLevelIndex: Int) {
        audioFocusView?.setSubTitle(
            when (audioFocusLevelIndex) {
                NewDialogAudioFocusLevel.AudioFocusLevel.NONE.ordinal -> getString(R.string.disable)
                NewDialogAudioFocusLevel.AudioFocusLevel.LEVEL1.ordinal -> getString(R.string.str_audio_focus_level1)
                NewDialogAudioFocusLevel.AudioFocusLevel.LEVEL2.ordinal -> getString(R.string.str_audio_focus_level2)
                NewDialogAudioFocusLevel.AudioFocusLevel.LEVEL3.ordinal -> getString(R.string.str_audio_focus_level3)
                NewDialogAudioFocusLevel.AudioFocusLevel.LEVEL4.ordinal -> getString(R.string.str_audio_focus_level4)
                else -> ""
            }
        )
    }

    override fun onScreenReady() {
        super.onScreenReady()
        // Ads are loaded into the bottom container only when AdsUtils allows them; onResume
        // repeats the same call.
        if (AdsUtils.shouldShowAds(context)) {
            AdsModule.getInstance().showNativeAd(frBottomNativeAd)
        }
    }

    override fun onResume() {
        super.onResume()
        if (AdsUtils.shouldShowAds(context)) {
            AdsModule.getInstance().showNativeAd(frBottomNativeAd)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initSettings runs here because the views it uses were bound in onCreateView.
        initSettings()
        FirebaseEvents.logExtraEvent("app_screen_view", "setting_audio")
    }

    /**
     * Does nothing when no dialog exists or it is already hidden; the reference is kept, and
     * because it is no longer showing, the next showMessage builds a new one.
     */
    override fun hideLoadingProgress() {
        val d = dialog
        if (d != null) {
            if (d.isShowing) {
                d.dismiss()
            }
        }
    }

    override fun showMessage(message: String) {
        val d = dialog
        if (d != null && d.isShowing) {
            d.setContent(message)
        } else {
            // Building can throw, for example requireContext on a detached fragment; the error is
            // only logged, and no dialog is shown.
            try {
                // Indeterminate and non-cancelable, so the user cannot dismiss it while a scan
                // reports progress; the spinner is tinted with the theme's home_accent_color.
                dialog = DialogUtils.createDialogBuilder(requireContext())
                    .content(message)
                    .cancelable(false)
                    .progress(true, 0)
                    .widgetColor(
                        ContextCompat.getColor(
                            requireContext(),
                            MusicUtils.getThemeResId(requireContext(), R.attr.home_accent_color)
                        )
                    )
                    .show()
                val contentTv = dialog?.getContentView()
                // Limits long progress messages to two lines so the dialog keeps its size.
                contentTv?.maxLines = 2
            } catch (e: Exception) {
                DebugLog.loge(e)
            }
        }
    }

    /**
     * Uses the same debounce as the other handlers and opens the scan screen over the activity
     * content; the scan itself is not started here.
     */
    fun onScanMusic() {
        FirebaseEvents.logExtraEvent("settings_function", "st_audio_scan_music")
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()

        FragmentUtils.add(
            parentFragmentManager,
            ScanFragment.newInstance(),
            android.R.id.content,
            false,
            true
        )
    }

    companion object {
    }
}
