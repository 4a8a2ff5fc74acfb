/*
 * Settings screen where the user sets the duration and size below which songs are ignored when
 * scanning, then starts a music scan and sees how many songs it found. Radio clicks are written
 * straight to PreferenceHelper, and the restore methods read those preferences back to decide
 * which radio button is checked. A scan gathers folder paths from preferences and hands them to
 * MusicScanner, or to SelectFolderViewModel when there are none. Results come back through the
 * ScanListener callbacks. The result view appears only once both a one-second delay and the
 * filtered song list have completed, tracked by two flags that are only touched on the main
 * thread.
 */
package com.obralix.music.ui.settings.audio.scan

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.FragmentUtils
import com.obralix.ads.AdsModule
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Song
import com.obralix.music.firebase.events.screen_event.setting.ScanMusicEv
import com.obralix.music.helper.DialogHelper
import com.obralix.music.helper.MusicScanner
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.exclude.BlacklistActivity
import com.obralix.music.ui.settings.ChooseSizeIgnoreSongDialog
import com.obralix.music.ui.settings.ChooseTimeToHideSongDialog
import com.obralix.music.ui.settings.audio.scan.select_folder.SelectFolderFragment
import com.obralix.music.ui.settings.audio.scan.select_folder.SelectFolderViewModel
import com.obralix.music.utils.AdsUtils
import com.obralix.music.utils.FragmentNavigator
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.file.FileUtils
import com.toh.mp3.music.player.R

import analytics.AdsRemoteConfig
import analytics.FirebaseEvents.logClickEvent
import analytics.FirebaseEvents.logExtraEvent
import com.utility.DebugLog
import app.di.AppModule

import java.util.Locale

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Acts as the click listener for every control and as the scanner's listener; views are bound in
 * onCreateView and the animation and listeners in setupViews, so no click or restore can run
 * before those two steps.
 */
class ScanFragment : BaseFragment(), View.OnClickListener, MusicScanner.ScanListener {
    private lateinit var toolbar: Toolbar

    private lateinit var tvSelectFolder: TextView

    private lateinit var btnScan: Button

    private lateinit var layoutRadar: RelativeLayout

    private lateinit var ivRadarRotate: AppCompatImageView

    private lateinit var ivScanDone: AppCompatImageView

    private lateinit var layoutSelectFolder: LinearLayoutCompat

    private lateinit var tvScanning: TextView

    private lateinit var tvTotalItem: TextView

    private lateinit var llResult: ViewGroup

    private lateinit var llNativeAds: ViewGroup

    private lateinit var flResult: ViewGroup

    private lateinit var radioGroupDuration1: RadioGroup

    private lateinit var radioGroupDuration2: RadioGroup

    private lateinit var radioGroupSize1: RadioGroup

    private lateinit var radioGroupSize2: RadioGroup

    private lateinit var rbDurationTurnOff: RadioButton

    private lateinit var rbDuration1: RadioButton

    private lateinit var rbDuration2: RadioButton

    private lateinit var rbDuration3: RadioButton

    private lateinit var rbDuration4: RadioButton

    private lateinit var rbSizeTurnOff: RadioButton

    private lateinit var rbSize1: RadioButton

    private lateinit var rbSize2: RadioButton

    private lateinit var rbSize3: RadioButton

    private lateinit var rbSize4: RadioButton

    private lateinit var tvOtherDuration: TextView

    private lateinit var tvOtherSize: TextView

    private lateinit var tvBlacklist: TextView


    /**
     * Built once in setupViews: one full turn about the view's centre every two seconds, repeating
     * until showScanResult clears it.
     */
    private lateinit var mRadarAnimation: RotateAnimation

    /**
     * Set on the main thread once the scanned list has been filtered; besides gating the result
     * view it turns the scan button into a Done button that closes this screen.
     */
    private var musicLoaded = false
    /**
     * Set when the one-second delay started by scan() ends; the result is shown by whichever of
     * this and musicLoaded becomes true second.
     */
    private var scanDelayDone = false
    /**
     * Scan result after excluded songs are subtracted; only its size is shown, and null shows as
     * 0.
     */
    private var songs: List<Song>? = null

    /**
     * Created on first access, with this fragment as listener and the base fragment's disposables.
     */
    private val mLoadMusicTask: MusicScanner by lazy {
        MusicScanner(requireContext(), disposables, this)
    }

    private lateinit var mViewModel: SelectFolderViewModel
    /**
     * Last path reported by onScanProgress, kept even when the label is not updated because the
     * fragment is not resumed.
     */
    private var scanningPath = ""

    /**
     * Duration thresholds are in milliseconds, e.g. 3 * 1000 = 3000 for the first preset.
     */
    private val duration3s: Long = 3 * 1000
    private val duration5s: Long = 5 * 1000
    private val duration10s: Long = 10 * 1000
    /**
     * A var because it holds whatever value the fourth duration button stands for: 15000 by
     * default, or a custom value restored from preferences.
     */
    private var duration15s: Long = 15 * 1000

    /**
     * Size thresholds are stored as multiples of 1024, e.g. 30 * 1024 = 30720 for the first
     * preset, and the labels divide by 1024 again.
     */
    private val size30kb: Long = 30 * 1024
    private val size50kb: Long = 50 * 1024
    private val size100kb: Long = 100 * 1024
    /**
     * Like duration15s, the fourth size button's current value, set back to 153600 by
     * resetSizeOther.
     */
    private var size150kb: Long = 150 * 1024

    override fun getTrackingName(): String {
        return "scan_music"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_scan, container, false)
        bindViews(view)
        return view
    }

    /**
     * Looks up every view once; the lateinit fields stay unset until this runs, so nothing may
     * touch them before onCreateView.
     */
    private fun bindViews(view: View) {
        toolbar = view.findViewById(R.id.toolbar)
        tvSelectFolder = view.findViewById(R.id.tvSelectFolder)
        btnScan = view.findViewById(R.id.btnScan)
        layoutRadar = view.findViewById(R.id.layoutRadar)
        ivRadarRotate = view.findViewById(R.id.ivRadarRotate)
        ivScanDone = view.findViewById(R.id.ivScanDone)
        layoutSelectFolder = view.findViewById(R.id.llSelectFolder)
        tvScanning = view.findViewById(R.id.tvScanning)
        tvTotalItem = view.findViewById(R.id.tvTotalItem)
        llResult = view.findViewById(R.id.llResult)
        llNativeAds = view.findViewById(R.id.native_ads_container)
        flResult = view.findViewById(R.id.flResult)
        radioGroupDuration1 = view.findViewById(R.id.radio_group_duration_1)
        radioGroupDuration2 = view.findViewById(R.id.radio_group_duration_2)
        rbDurationTurnOff = view.findViewById(R.id.rb_duration_turn_off)
        rbDuration1 = view.findViewById(R.id.rb_duration_1)
        rbDuration2 = view.findViewById(R.id.rb_duration_2)
        rbDuration3 = view.findViewById(R.id.rb_duration_3)
        rbDuration4 = view.findViewById(R.id.rb_duration_4)
        radioGroupSize1 = view.findViewById(R.id.radio_group_size_1)
        radioGroupSize2 = view.findViewById(R.id.radio_group_size_2)
        rbSizeTurnOff = view.findViewById(R.id.rb_size_turn_off)
        rbSize1 = view.findViewById(R.id.rb_size_1)
        rbSize2 = view.findViewById(R.id.rb_size_2)
        rbSize3 = view.findViewById(R.id.rb_size_3)
        rbSize4 = view.findViewById(R.id.rb_size_4)
        tvOtherDuration = view.findViewById(R.id.tvOtherDuration)
        tvOtherSize = view.findViewById(R.id.tvOtherSize)
        tvBlacklist = view.findViewById(R.id.tvBlacklist)
    }

    override fun onDestroyView() {
        // Reading the lazy property here creates a scanner if no scan ran; it is cancelled before
        // super.onDestroyView, while the views are still in place.
        mLoadMusicTask.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Ads are requested again on every resume through onScreenReady.
        onScreenReady()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        logExtraEvent("app_screen_view", "scan_music")
    }

    /**
     * Choosing any preset also turns the duration filter on, so the on/off flag and the value are
     * written together; saveIgnoreSize does the same for size.
     */
    private fun saveIgnoreDuration(duration: Long) {
        saveDurationEnabled(true)
        PreferenceHelper.setDurationIgnoreSongWhenScan(context, duration)
    }

    private fun saveIgnoreSize(sizeKb: Long) {
        saveSizeEnabled(true)
        PreferenceHelper.setSizeIgnoreSongWhenScan(context, sizeKb)
    }

    private fun clearDurationGroup1() {
        radioGroupDuration1?.clearCheck()
    }

    private fun clearDurationGroup2() {
        radioGroupDuration2?.clearCheck()
    }

    private fun clearSizeGroup1() {
        radioGroupSize1?.clearCheck()
    }

    private fun clearSizeGroup2() {
        radioGroupSize2?.clearCheck()
    }

    /**
     * Maps the stored duration back to a button: an exact preset match picks buttons 1 to 3 and
     * resets the fourth to its default; any other value goes on the fourth button. Example: 20000
     * stored sets duration15s to 20000 and labels it 20000 / 1000 = 20; 15500 would also read 15
     * because of integer division. When the filter is off, the value read is ignored.
     */
    private fun restoreDurationSelection() {
        val duration = PreferenceHelper.getDurationIgnoreSongWhenScan(requireContext())
        val enable = PreferenceHelper.getOnOffIgnoreSongByDurationWhenScan(context)
        val rb = if (enable) {
            when (duration) {
                duration3s -> {
                    resetDurationOther()
                    rbDuration1
                }
                duration5s -> {
                    resetDurationOther()
                    rbDuration2
                }
                duration10s -> {
                    resetDurationOther()
                    rbDuration3
                }
                else -> {
                    // Keeps the custom value so a later tap on the fourth button saves it again
                    // instead of 15000.
                    duration15s = duration
                    rbDuration4.text = "${duration.div(1000)} ${getString(R.string.str_lbl_seconds)}"
                    rbDuration4
                }
            }
        } else {
            resetDurationOther()
            rbDurationTurnOff
        }
        checkDurationButton(rb)
    }

    /**
     * Same mapping for size, but the stored value is read only when the filter is on. Example:
     * 204800 matches no preset, so size150kb becomes 204800 and the label shows 204800 / 1024 =
     * 200.
     */
    private fun restoreSizeSelection() {
        val enable = PreferenceHelper.getOnOffIgnoreSongBySizeWhenScan(requireContext())
        val rb = if (enable) {
            val sizeKb = PreferenceHelper.getSizeIgnoreSongWhenScan(requireContext())
            when (sizeKb) {
                size30kb -> {
                    resetSizeOther()
                    rbSize1
                }
                size50kb -> {
                    resetSizeOther()
                    rbSize2
                }
                size100kb -> {
                    resetSizeOther()
                    rbSize3
                }
                else -> {
                    size150kb = sizeKb
                    rbSize4.text = "${sizeKb.div(1024)} ${getString(R.string.str_KB)}"
                    rbSize4
                }
            }
        } else {
            resetSizeOther()
            rbSizeTurnOff
        }
        checkSizeButton(rb)
    }

    /**
     * The five options are spread over two RadioGroups, so checking a button cannot uncheck those
     * in the other group; every button is set explicitly and the other group is cleared. Turn-off,
     * 2 and 4 are handled as members of the first group, so picking them clears the second group,
     * while 1 and 3 clear the first; the duration branches in onClick follow the same split.
     */
    private fun checkDurationButton(rb: RadioButton?) {
        rbDurationTurnOff?.isChecked = rbDurationTurnOff == rb
        rbDuration1?.isChecked = rbDuration1 == rb
        rbDuration2?.isChecked = rbDuration2 == rb
        rbDuration3?.isChecked = rbDuration3 == rb
        rbDuration4?.isChecked = rbDuration4 == rb
        when (rb) {
            rbDurationTurnOff, rbDuration2, rbDuration4 -> {
                clearDurationGroup2()
            }
            else -> {
                clearDurationGroup1()
            }
        }
    }

    /**
     * Same pairing for the size buttons, and it must stay in step with the size branches in
     * onClick.
     */
    private fun checkSizeButton(rb: RadioButton?) {
        rbSizeTurnOff?.isChecked = rbSizeTurnOff == rb
        rbSize1?.isChecked = rbSize1 == rb
        rbSize2?.isChecked = rbSize2 == rb
        rbSize3?.isChecked = rbSize3 == rb
        rbSize4?.isChecked = rbSize4 == rb
        when (rb) {
            rbSizeTurnOff, rbSize2, rbSize4 -> {
                clearSizeGroup2()
            }
            else -> {
                clearSizeGroup1()
            }
        }
    }

    /**
     * Setting isChecked does not fire click listeners, so the restores at the end only change what
     * is shown and never write preferences back.
     */
    private fun setupViews() {
        mRadarAnimation =
            RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = 2000L
                repeatCount = RotateAnimation.INFINITE
                interpolator = LinearInterpolator()
            }
        // Scoped to this fragment; the same instance supplies both the folder lookup and the
        // coroutine scope for the scan delay.
        mViewModel = ViewModelProvider(this).get(SelectFolderViewModel::class.java)
        toolbar.setNavigationOnClickListener {
            logClickEvent(ScanMusicEv.BACK)
            baseActivity.onBackPressed()
        }
        baseActivity.updateTheme(view)

        tvSelectFolder.paintFlags = tvSelectFolder.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvOtherSize.paintFlags = tvSelectFolder.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvOtherDuration.paintFlags = tvSelectFolder.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        tvSelectFolder.setOnClickListener(this)
        btnScan.setOnClickListener(this)
        rbDurationTurnOff.setOnClickListener(this)
        rbDuration1.setOnClickListener(this)
        rbDuration2.setOnClickListener(this)
        rbDuration3.setOnClickListener(this)
        rbDuration4.setOnClickListener(this)
        tvOtherDuration.setOnClickListener(this)
        rbSizeTurnOff.setOnClickListener(this)
        rbSize1.setOnClickListener(this)
        rbSize2.setOnClickListener(this)
        rbSize3.setOnClickListener(this)
        rbSize4.setOnClickListener(this)
        tvOtherSize.setOnClickListener(this)
        tvBlacklist.setOnClickListener(this)

        // Colours and underlines the blacklist word inside the sentence; both strings are
        // lowercased with Locale.ROOT so a case difference still matches. Example: a 9-character
        // word found at index 10 gives spans from 10 up to 19.
        val blacklistString = getString(R.string.blacklist)
        val ignoredTxt = getString(R.string.str_ignore_song_blacklist)
        val ignoredTxtSpannable = SpannableString(ignoredTxt)
        val textLowerCase = ignoredTxt.lowercase(Locale.ROOT)
        val originTextLowerCase = blacklistString.lowercase(Locale.ROOT)
        val startIndex = textLowerCase.indexOf(originTextLowerCase)
        val endIndex = startIndex + blacklistString.length
        // indexOf returns -1 when the word is absent; then the text set in the layout is left as
        // it is.
        if (startIndex >= 0 && endIndex <= ignoredTxtSpannable.length) {
            ignoredTxtSpannable.setSpan(
                ForegroundColorSpan(MusicUtils.getThemeColor(baseActivity, R.attr.home_accent_color)),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ignoredTxtSpannable.setSpan(
                UnderlineSpan(),
                startIndex,
                endIndex,
                0
            )
            tvBlacklist.text = ignoredTxtSpannable
        }

        restoreDurationSelection()
        restoreSizeSelection()
    }

    /**
     * Puts the fourth duration button back to its 15-second default and label, so a custom value
     * from an earlier restore does not linger once a preset or turn-off is selected.
     */
    private fun resetDurationOther() {
        duration15s = 15 * 1000
        rbDuration4.text = "${duration15s.div(1000)} ${getString(R.string.str_lbl_seconds)}"
    }

    private fun resetSizeOther() {
        size150kb = 150 * 1024
        rbSize4.text = "${size150kb.div(1024)} ${getString(R.string.str_KB)}"
    }

    /**
     * Switches to the scanning state: button dimmed, radar spinning, count reset to 0, result
     * hidden.
     */
    private fun scan() {
        MusicUtils.setEnabledAlpha(btnScan, false)
        layoutRadar?.visibility = View.VISIBLE
        ivScanDone?.visibility = View.INVISIBLE
        layoutSelectFolder?.visibility = View.GONE
        ivRadarRotate?.startAnimation(mRadarAnimation)
        tvScanning?.visibility = View.VISIBLE
        flResult?.visibility = View.VISIBLE
        llResult?.visibility = View.GONE
        tvTotalItem?.text = "0"

        // Paths from the selected folders, plus internal storage when enabled and the SD card when
        // one is present and enabled; the list returned by preferences is added to directly.
        val extraPaths = PreferenceHelper.getSelectedFolderScan(requireContext())
        if (PreferenceHelper.getScanInternalStorage(requireContext())) {
            extraPaths.add(FileUtils.getInternalStoragePath())
        }
        val sdCardPath = FileUtils.getSdCardPath(requireContext())
        if (sdCardPath != null) {
            if (PreferenceHelper.getScanSdCard(requireContext())) {
                extraPaths.add(sdCardPath)
            }
        }

        mLoadMusicTask.setListener(this)
        // With no paths at all, the view model finds audio folders itself and passes them to the
        // scanner; otherwise only the gathered paths are scanned.
        if (extraPaths.isEmpty()) {
            mViewModel.getAudioFolderAndScan(requireContext(), mLoadMusicTask)
        } else {
            mLoadMusicTask.scanFolders(extraPaths)
        }

        // The result is shown only once the music is loaded and at least one second has passed
        mViewModel.viewModelScope.launch(Dispatchers.Main + BaseApplication.sCoroutineExceptionHandler) {
            delay(1000)
            scanDelayDone = true
            if (musicLoaded) showScanResult()
        }
    }

    /**
     * Final state: button re-enabled with the Done label, radar stopped and hidden, done icon
     * shown, and the count taken from songs.
     */
    private fun showScanResult() {
        MusicUtils.setEnabledAlpha(btnScan, true)
        layoutSelectFolder?.visibility = View.GONE
        btnScan?.text = getString(R.string.str_txt_button_done)
        ivRadarRotate?.clearAnimation()
        layoutRadar?.visibility = View.INVISIBLE
        ivScanDone?.visibility = View.VISIBLE
        llResult?.visibility = View.VISIBLE
        tvScanning?.visibility = View.GONE
        tvTotalItem?.text = "${songs?.size ?: 0}"
    }

    private fun saveDurationEnabled(enabled: Boolean) {
        PreferenceHelper.setOnOffIgnoreSongByDurationWhenScan(context, enabled)
    }

    private fun saveSizeEnabled(enabled: Boolean) {
        PreferenceHelper.setOnOffIgnoreSongBySizeWhenScan(context, enabled)
    }

    //region [Scan listener]
    override fun onScanStarted() {
        // Start, finish and song-update events are passed on to DialogHelper with this fragment;
        // the screen itself reacts only to progress and to the loaded list.
        DialogHelper.applyNone(this)
    }

    override fun onSongListLoaded(tracks: List<Song>) {
        // Filtering runs on the IO dispatcher, and ErrorHandler in the context receives any
        // uncaught exception from this coroutine.
        lifecycleScope.launch(Dispatchers.IO + ErrorHandler(CoroutineExceptionHandler)) {
            if (!CollectionUtils.isEmpty(tracks)) {
                // Songs from the DAO's exclude list are subtracted from the scan; an empty track
                // list skips the lookup and is kept as is.
                val excludeSongs =
                    AppModule.getInstance().daoHelper.getExcludeSongList(PreferenceHelper.getSongSortFolderDetailsBy(context), true, false)
                // songs is written before the switch to Main, so showScanResult counts the
                // filtered list.
                this@ScanFragment.songs = MusicUtils.subtractSongs(tracks, excludeSongs)
            } else {
                this@ScanFragment.songs = tracks
            }
            // The flag and the display are handled on the main thread, where the delay coroutine
            // in scan() also reads and writes them.
            withContext(Dispatchers.Main) {
                musicLoaded = true
                if (scanDelayDone) showScanResult()
            }
        }
    }

    override fun onScanProgress(scanningPath: String) {
        DialogHelper.applyText(this, scanningPath)
        this.scanningPath = scanningPath
        // The path is forwarded and stored every time, but the label is only changed while the
        // fragment is resumed.
        if (isResumed) {
            tvScanning?.text = "${getString(R.string.str_lbl_scanning)} $scanningPath"
        }
    }

    override fun onScanFinished(result: Boolean) {
        DialogHelper.applyFlag(this, result)
    }

    override fun onSongsUpdated(songs: List<Song>) {
        DialogHelper.applyItems(this, songs)
    }
    //endregion

    override fun onScreenReady() {
        super.onScreenReady()
        // Ads appear only when AdsUtils allows them; the remote-config flag picks showNativeAds or
        // showAds for the same container.
        if (AdsUtils.shouldShowAds(context)) {
            val isDisableAdv2 = AdsRemoteConfig.getInstance().isDisabledFeatureTwo
            if (isDisableAdv2) {
                AdsModule.getInstance().showNativeAds(llNativeAds)
            } else {
                AdsModule.getInstance().showAds(llNativeAds)
            }
        }
    }

    /**
     * Coroutine exception handler that only logs through DebugLog; onSongListLoaded uses it so a
     * failure during filtering is logged.
     */
    class ErrorHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            DebugLog.loge(exception)
        }
    }

    /**
     * A single handler for all controls, dispatched by view id; the first matching branch wins.
     */
    override fun onClick(v: View?) {
        if (v == null) return

        // RadioButton clicks skip the allowClick check, so a button that shows as checked always
        // has its choice saved; other controls return early when the check fails.
        if (!MusicUtils.allowClick() && v !is RadioButton) return

        when (v.id) {
            tvSelectFolder.id -> {
                logClickEvent(ScanMusicEv.SELECT_FOLDER)
                FragmentNavigator.addFragment(baseActivity, SelectFolderFragment.newInstance(), android.R.id.content, false, true)
            }
            // Turn-off only clears the on/off flag; the stored duration stays, although
            // restoreDurationSelection then shows the off button.
            rbDurationTurnOff?.id -> {
                logClickEvent(ScanMusicEv.IGNORE_DURATION_TURN_OFF)
                clearDurationGroup2()
                saveDurationEnabled(false)
            }
            rbDuration1?.id -> {
                logClickEvent(ScanMusicEv.IGNORE_DURATION_3S)
                clearDurationGroup1()
                saveIgnoreDuration(duration3s)
            }
            rbDuration2?.id -> {
                logClickEvent(ScanMusicEv.IGNORE_DURATION_5S)
                clearDurationGroup2()
                saveIgnoreDuration(duration5s)
            }
            rbDuration3?.id -> {
                logClickEvent(ScanMusicEv.IGNORE_DURATION_10S)
                clearDurationGroup1()
                saveIgnoreDuration(duration10s)
            }
            rbDuration4?.id -> {
                logClickEvent(ScanMusicEv.IGNORE_DURATION_15S)
                clearDurationGroup2()
                // Saves duration15s, which may hold a custom value restored from preferences
                // rather than 15000.
                saveIgnoreDuration(duration15s)
            }
            tvOtherDuration.id -> {
                logClickEvent(ScanMusicEv.IGNORE_DURATION_OTHER_OPTION)
                // The listener re-reads preferences through restoreDurationSelection, so the radio
                // state follows whatever is stored when the dialog reports back.
                ChooseTimeToHideSongDialog(baseActivity, true).apply {
                    analyticsScreen = trackingName
                    setListener {
                        restoreDurationSelection()
                    }
                    buildDialog()
                }
            }
            rbSizeTurnOff.id -> {
                logClickEvent(ScanMusicEv.IGNORE_SIZE_TURN_OFF)
                clearSizeGroup2()
                saveSizeEnabled(false)
            }
            rbSize1.id -> {
                logClickEvent(ScanMusicEv.IGNORE_SIZE_30KB)
                clearSizeGroup1()
                saveIgnoreSize(size30kb)
            }
            rbSize2.id -> {
                logClickEvent(ScanMusicEv.IGNORE_SIZE_50KB)
                clearSizeGroup2()
                saveIgnoreSize(size50kb)
            }
            rbSize3.id -> {
                logClickEvent(ScanMusicEv.IGNORE_SIZE_100KB)
                clearSizeGroup1()
                saveIgnoreSize(size100kb)
            }
            rbSize4.id -> {
                logClickEvent(ScanMusicEv.IGNORE_SIZE_150KB)
                clearSizeGroup2()
                // Saves size150kb, which may hold a restored custom size rather than 153600.
                saveIgnoreSize(size150kb)
            }
            tvOtherSize.id -> {
                logClickEvent(ScanMusicEv.IGNORE_SIZE_OTHER_OPTION)
                ChooseSizeIgnoreSongDialog(baseActivity).apply {
                    // As with the duration dialog, the radio state is rebuilt from preferences
                    // through restoreSizeSelection.
                    setListener {
                        restoreSizeSelection()
                    }
                    buildDialog()
                }
            }
            btnScan.id -> {
                // The same button does two jobs: before musicLoaded it starts a scan; afterwards
                // it pops this fragment from the activity's fragment manager.
                if (musicLoaded) {
                    logClickEvent(ScanMusicEv.DONE)
                    FragmentUtils.pop(requireActivity().supportFragmentManager)
                } else {
                    logClickEvent(ScanMusicEv.SCAN)
                    scan()
                }
            }
            tvBlacklist.id -> {
                logClickEvent(ScanMusicEv.BLACKLIST)
                requireContext().startActivity(Intent(context, BlacklistActivity::class.java))
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = ScanFragment()
    }
}
