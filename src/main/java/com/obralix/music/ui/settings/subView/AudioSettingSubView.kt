/*
 * A panel of audio settings rows that inflates its layout in the background on the first attach,
 * then binds each switch to a stored preference and each row to a dialog or a full-screen
 * fragment. It also listens to a music scanner: progress text goes into one shared progress dialog
 * held in mDialog, and hideLoadingProgress closes it when the scan ends. The view is registered on
 * the default EventBus from attach to detach and refreshes the hide-song row when told it changed.
 * onCreate must set mContext before inflation finishes, because initViews and every preference
 * read go through it.
 */
package com.obralix.music.ui.settings.subView

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import analytics.FirebaseEvents
import app.dialog.DialogUtils
import app.events.EventEnvelope
import com.obralix.music.ui.settings.subView.BaseSubView
import com.toh.mp3.music.player.R
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.Song
import com.obralix.music.evenbus.Event
import com.obralix.music.firebase.events.screen_event.setting.SettingEv
import com.obralix.music.helper.MusicScanner
import com.obralix.music.helper.DialogHelper
import com.obralix.music.services.music.MusicPlayer
import com.obralix.music.ui.main.AbsMainActivity
import com.obralix.music.ui.settings.ChooseTimeToHideSongDialog
import com.obralix.music.ui.settings.ItemSettingView
import com.obralix.music.ui.settings.NewDialogAudioFocusLevel
import com.obralix.music.ui.settings.NewDialogAudioFocusLevel.AudioFocusLevel
import com.obralix.music.ui.settings.SettingsFragment2
import com.obralix.music.ui.settings.audio.duplicate_song.DuplicateSongFragment
import com.obralix.music.ui.settings.audio.scan.ScanFragment
import com.obralix.music.utils.FragmentNavigator
import com.obralix.music.utils.MusicUtils
import com.utility.DebugLog
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.disposables.CompositeDisposable
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AudioSettingSubView(context: Context, attrs: AttributeSet?) : BaseSubView(context, attrs),
    MusicScanner.ScanListener, AsyncLayoutInflater.OnInflateFinishedListener {

    /**
     * Only stored and cleared here; setFragment also takes this fragment's disposable container
     * from it.
     */
    private var mFragment: Fragment? = null
    /**
     * The one progress dialog that showMessageDialog reuses and hideLoadingProgress dismisses;
     * other dialogs are kept in locals so they stay open.
     */
    private var mDialog: MaterialDialog? = null
    /**
     * Shared by three click handlers, so a tap on any one of them blocks the other two for the
     * next 300 ms.
     */
    private var mLastClickTime: Long = 0
    private lateinit var mContext: Context
    private var hideSongView: ItemSettingView? = null
    lateinit var mFindDuplicate: ItemSettingView
    lateinit var mSoundFade: ItemSettingView
    lateinit var mShakePhone: ItemSettingView
    lateinit var mGapless: ItemSettingView
    private var avoidStopMusicView: ItemSettingView? = null
    private var audioFocusView: ItemSettingView? = null

    /**
     * Built on first use with whatever mCompositeDisposable holds at that moment; if setFragment
     * replaces the container later, the scanner keeps the earlier one.
     */
    private val mLoadMusicTask: MusicScanner by lazy {
        MusicScanner(mContext, mCompositeDisposable, this)
    }
    private var mCompositeDisposable = CompositeDisposable()
    /**
     * Set on the first attach so that later attaches do not inflate and add a second copy of the
     * layout.
     */
    private var mLayoutRequested = false

    /**
     * Shows the subtitle only while the hide-song preference is on, and whole seconds come from
     * integer division, so 30500 ms reads as 30. When the preference is off, the duration is
     * ignored, which is why callers may pass -1.
     */
    private fun updateHideSongSubtitle(duration: Long) {
        hideSongView?.let { itemView ->
            val subTitle = itemView.getSubTitleView() ?: return
            if (PreferenceHelper.getOnOffHideSong(mContext)) {
                subTitle.visibility = VISIBLE
                itemView.setChecked(true)
                subTitle.text =
                    resources.getString(R.string.str_lbl_hide_song_small) + " " + duration / 1000 + " " +
                            resources.getString(R.string.str_lbl_seconds)

            } else {
                subTitle.visibility = GONE
                itemView.setChecked(false)
            }
        }
    }

    /**
     * Matches the stored int against the ordinals of AudioFocusLevel. Any value outside the five
     * listed cases gives an empty subtitle rather than an error.
     */
    private fun updateAudioFocusSubtitle(value: Int) {
        audioFocusView?.let { itemView ->
            val title = when (value) {
                AudioFocusLevel.NONE.ordinal -> {
                    mContext.getString(R.string.disable)
                }
                AudioFocusLevel.LEVEL1.ordinal -> {
                    mContext.getString(R.string.str_audio_focus_level1)
                }
                AudioFocusLevel.LEVEL2.ordinal -> {
                    mContext.getString(R.string.str_audio_focus_level2)
                }
                AudioFocusLevel.LEVEL3.ordinal -> {
                    mContext.getString(R.string.str_audio_focus_level3)
                }
                AudioFocusLevel.LEVEL4.ordinal -> {
                    mContext.getString(R.string.str_audio_focus_level4)
                }
                else -> ""
            }
            itemView.setSubTitle(title)
        }
    }

    private fun showAvoidAbnormallyDialog() {
        FirebaseEvents.logClickEvent(SettingEv.AVOID_ABNORMALLY)
        MusicUtils.showAvoidStopDialog(mContext, "setting")
            .show()
    }

    /**
     * The listener gets the chosen level as an int and only updates the subtitle here; any saving
     * of the choice is left to the dialog.
     */
    private fun showAudioFocusLevelDialog() {
        FirebaseEvents.logClickEvent(SettingEv.AUDIO_LEVEL)
        // Local shadows the mDialog field, so hideLoadingProgress does not close this dialog.
        val mDialog = NewDialogAudioFocusLevel(baseActivity)
        mDialog.setListener { this.updateAudioFocusSubtitle(it) }
        mDialog.buildDialog()
    }

    /**
     * Closes the scan progress first so the two dialogs are never stacked. After showing the
     * result it posts SONG_LIST_CHANGED unconditionally, whether or not songs changed.
     */
    private fun showRescanDoneDialog() {
        if (context != null) {
            hideLoadingProgress()
            // Held in a local, not mDialog, so hideLoadingProgress never dismisses this dialog.
            val mDialog = DialogUtils.createDialogBuilder(context)
                .title(R.string.str_lbl_rescan_audio_done)
                .content(R.string.str_scan_done_tx)

            mDialog.positiveText(mContext.getString(R.string.str_text_close))
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                }.build().show()
            EventBus.getDefault().post(EventEnvelope(Event.SONG_LIST_CHANGED))
        }
    }

    /**
     * Runs once from onInflateFinished. It needs the stv_hide_song row and its switch_bar child to
     * exist, because both are dereferenced with !!.
     */
    private fun initViews(subView: View) {
        hideSongView = subView.findViewById(R.id.stv_hide_song)
        mFindDuplicate = subView.findViewById(R.id.stv_find_duplicate)
        mSoundFade =
            subView.findViewById(R.id.stv_fade_at_the_end)
        mShakePhone = subView.findViewById(R.id.stv_shake_phone)
        mGapless = subView.findViewById(R.id.stv_gapless_playback)
        avoidStopMusicView = subView.findViewById(R.id.stv_avoid_stop_music)
        audioFocusView = subView.findViewById(R.id.stv_change_audio_focus)

        // click scan music folder
        val mScanMusicFolder =
            subView.findViewById<ItemSettingView>(R.id.stv_scan_music)
        // The scan row has no field; it is only looked up here to attach its click handler.
        mScanMusicFolder.setOnClickListener { this.openScanMusic() }

        // hide song
        hideSongView?.setOnClickListener { showHideSongDialog() }

        // find duplicate
        mFindDuplicate.setOnClickListener { this.openDuplicateSongs() }

        avoidStopMusicView?.setOnClickListener { showAvoidAbnormallyDialog() }
        audioFocusView?.setOnClickListener { showAudioFocusLevelDialog() }

        // Hide song
        val isHideSongChecked = PreferenceHelper.getOnOffHideSong(mContext)
        hideSongView!!.setChecked(isHideSongChecked)
        if (isHideSongChecked) {
            updateHideSongSubtitle(PreferenceHelper.getDurationHideSong(mContext))
        }

        // Fade in, fade out
        mSoundFade.setChecked(PreferenceHelper.getOnOffFadeVolume(mContext))
        // Shaking
        mShakePhone.setChecked(PreferenceHelper.getOnOffShakeHand(mContext))
        // Gapless
        mGapless.setChecked(PreferenceHelper.getGaplessPlay(mContext))

        // The row is hidden when the app is already exempt from battery optimisation, and it
        // always stays hidden below Android M, where the check returns true.
        avoidStopMusicView?.visibility =
            if (isBatteryOptimizationIgnored()) GONE else VISIBLE
        mSoundFade.setOnCheckChangeListener { _, isChecked ->
            PreferenceHelper.setOnOffFadeVolume(mContext, isChecked)
            // Called every time the fade switch changes, after the new value is saved and in
            // either direction.
            MusicPlayer.startDurationTracking()
            FirebaseEvents.logClickEvent(if (isChecked) SettingEv.SOUND_FADES_AS_SONG_END_ON else SettingEv.SOUND_FADES_AS_SONG_END_OFF)
            FirebaseEvents.logExtraEvent(
                "settings_function",
                "st_audio_sound_fade_${if (isChecked) "enable" else "disable"}"
            )
        }

        mShakePhone.setOnCheckChangeListener { _, isChecked ->
            PreferenceHelper.setOnOffShakeHand(mContext, isChecked)
            FirebaseEvents.logClickEvent(if (isChecked) SettingEv.SHAKE_DEVICE_CHANGE_SONG_ON else SettingEv.SHAKE_DEVICE_CHANGE_SONG_OFF)
            FirebaseEvents.logExtraEvent(
                "settings_function",
                "st_audio_shake_${if (isChecked) "enable" else "disable"}"
            )
            MusicPlayer.setShakeToChangeEnabled(isChecked)
        }

        mGapless.setOnCheckChangeListener { _, isChecked: Boolean ->
            PreferenceHelper.setGaplessPlay(mContext, isChecked)
            FirebaseEvents.logClickEvent(if (isChecked) SettingEv.GAPLESS_PLAYBACK_ON else SettingEv.GAPLESS_PLAYBACK_OFF)
            FirebaseEvents.logExtraEvent(
                "settings_function",
                "st_audio_gapless_${if (isChecked) "enable" else "disable"}"
            )
            // setPackage turns this into an explicit broadcast, so only receivers in that package
            // get the new gapless value.
            val intent = Intent("com.toh.mp3.music.player.gapless_changed")
            intent.putExtra("GAPLESS_VALUE", isChecked)
            intent.setPackage("com.toh.mp3.music.player")
            mContext.sendBroadcast(intent)
        }

        // Listens on the inner SwitchCompat itself, so a tap on the switch toggles hide-song
        // directly, while a tap elsewhere on the row opens the duration dialog. By the time the
        // click listener runs, isChecked already holds the new state.
        val switchCompat =
            (hideSongView!!.findViewById<View>(R.id.switch_bar) as SwitchCompat).apply {
                isClickable = true
            }
        switchCompat.setOnClickListener {
            val isChecked = switchCompat.isChecked
            PreferenceHelper.setHideSongAndNotify(mContext, isChecked)
            // When turned off, -1 is passed; updateHideSongSubtitle then hides the subtitle,
            // provided the preference now reads as off.
            val duration = if (isChecked) {
                PreferenceHelper.getDurationHideSong(mContext)
            } else {
                -1L
            }
            FirebaseEvents.logClickEvent(if (isChecked) SettingEv.HIDE_SHORT_SONG_ON else SettingEv.HIDE_SHORT_SONG_OFF)
            FirebaseEvents.logExtraEvent(
                "settings_function",
                "st_audio_short_song_${if (isChecked) "enable" else "disable"}"
            )
            updateHideSongSubtitle(duration)
        }
        // Fills the audio-focus subtitle from the stored level once, when the views are first set
        // up.
        updateAudioFocusSubtitle(PreferenceHelper.getAudioFocusLevels(mContext))
    }

    /**
     * The analytics events are logged before the 300 ms check, so a tap that is blocked by the
     * check is still counted. openDuplicateSongs and openScanMusic follow the same order.
     */
    private fun showHideSongDialog() {
        FirebaseEvents.logClickEvent(SettingEv.HIDE_SHORT_SONG)
        FirebaseEvents.logExtraEvent(
            "settings_function",
            "st_audio_hide_short_song"
        )
        if (SystemClock.elapsedRealtime() - mLastClickTime < 300) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        val mDialog = ChooseTimeToHideSongDialog(baseActivity)
        mDialog.analyticsScreen = "setting"
        mDialog.setListener { duration: Long ->
            hideSongView?.apply { post { setChecked(PreferenceHelper.getOnOffHideSong(mContext) && duration > 0) } }
            updateHideSongSubtitle(duration)
        }
        mDialog.buildDialog()
    }

    /**
     * Below Android M there is no such optimisation, so the method returns true there and the
     * avoid-stop row is hidden.
     */
    private fun isBatteryOptimizationIgnored(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val packageName = mContext.packageName
            val pm =
                mContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            return pm.isIgnoringBatteryOptimizations(packageName)
        }
        return true
    }

    private fun openDuplicateSongs() {
        FirebaseEvents.logClickEvent(SettingEv.FIND_DUPLICATE)
        FirebaseEvents.logExtraEvent(
            "settings_function",
            "st_audio_duplicate_song"
        )
        if (SystemClock.elapsedRealtime() - mLastClickTime < 300) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        // Inside the main activity, the duplicate screen is pushed through its own fragment stack.
        // Any other host gets it added over android.R.id.content.
        if (baseActivity is AbsMainActivity) {
            (baseActivity as AbsMainActivity).addMainFragment((DuplicateSongFragment.Companion.newInstance()))
        } else {
            baseActivity?.let {
                FragmentNavigator.addFragment(
                    it, DuplicateSongFragment.Companion
                        .newInstance(), android.R.id.content, false,
                    true
                )
            }
        }
    }

    private fun openScanMusic() {
        FirebaseEvents.logClickEvent(SettingEv.SCAN_MUSIC)
        FirebaseEvents.logExtraEvent(
            "settings_function",
            "st_audio_scan_music"
        )
        if (SystemClock.elapsedRealtime() - mLastClickTime < 300) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        FragmentNavigator.addFragment(
            baseActivity, ScanFragment.Companion.newInstance(), android.R.id.content, false,
            true
        )
    }

    /**
     * Shows the progress dialog with a fixed message. Later onScanProgress calls reuse that dialog
     * and only change its text.
     */
    override fun onScanStarted() {
        DialogHelper.applyNone(this)
        showMessageDialog(mContext.getString(R.string.str_update_all))
    }

    /**
     * Recomputes visibility from the current exemption state, so callers can invoke it again after
     * the user may have changed battery settings.
     */
    fun refreshAvoidStopVisibility() {
        avoidStopMusicView?.visibility = if (isBatteryOptimizationIgnored()) GONE else VISIBLE
    }

    override fun onSongListLoaded(songs: List<Song>) {
        hideLoadingProgress()
        showRescanDoneDialog()
    }

    override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
        addView(view)
        initViews(view)
    }

    override fun hideLoadingProgress() {
        if (mDialog != null && mDialog!!.isShowing) mDialog!!.dismiss()
    }

    /**
     * Closes the current progress, then starts a full scan through the lazy scanner; its callbacks
     * come back to this view.
     */
    override fun onSongsUpdated(songs: List<Song>) {
        hideLoadingProgress()
        mLoadMusicTask.scanAll()
    }

    /**
     * SONG_LIST_CHANGED is posted only when the scan reports changed songs, unlike
     * showRescanDoneDialog.
     */
    override fun onScanFinished(isChangedSongs: Boolean) {
        hideLoadingProgress()
        if (isChangedSongs) {
            EventBus.getDefault().post(EventEnvelope(Event.SONG_LIST_CHANGED))
        }
    }

    override fun onScanProgress(scannedFolder: String) {
        showMessageDialog(mContext.getString(R.string.str_lbl_scanning) + scannedFolder)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The layout is requested on the first attach only, so onInflateFinished adds it once.
        if (!mLayoutRequested) {
            mLayoutRequested = true
            AsyncLayoutInflater(context).inflate(
                R.layout.subview_audio_setting,
                this, this
            )
        }
        // The isRegistered check keeps a second attach from repeating register(this); onDetachedFromWindow undoes it
        // with unregister(this) under the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * With no activity, mContext stays unset, and any later use of it, including initViews, throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreate() {
        if (baseActivity == null) {
            return
        }
        mContext = baseActivity!!
    }

    /**
     * clear() disposes the tracked subscriptions but leaves the container usable. Because the
     * container may be the fragment's own after setFragment, this also disposes the fragment's
     * subscriptions.
     */
    override fun onDetachedFromWindow() {
        mFragment = null
        mCompositeDisposable.clear()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetachedFromWindow()
    }

    /**
     * Delivered on the main thread, since it touches views. Only HIDE_SHORT_SONG_CHANGED is
     * handled; every other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: Event) {
        when (event) {
            Event.HIDE_SHORT_SONG_CHANGED -> {
                if (baseActivity != null) {
                    hideSongView?.setChecked(
                        PreferenceHelper.getOnOffHideSong(baseActivity)
                    )
                    updateHideSongSubtitle(PreferenceHelper.getDurationHideSong(baseActivity))
                }
            }
            else -> {
            }
        }
    }

    /**
     * Throws ClassCastException for any fragment that is not a SettingsFragment2. Calling it
     * before the scanner is first used lets the scanner share that fragment's disposables.
     */
    fun setFragment(mFragment: Fragment) {
        this.mFragment = mFragment
        mCompositeDisposable = (mFragment as SettingsFragment2).disposables
    }

    /**
     * Show message progress dialog
     *
     * @param message message display on dialog
     */
    fun showMessageDialog(message: String) {
        // While a dialog is open, only its text is replaced, so repeated progress updates never
        // stack dialogs.
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.setContent(message)
        } else {
            // A failure to build or show the dialog is logged and swallowed; mDialog then keeps
            // its previous value and the scan goes on without visible progress.
            try {
                val dialogBuilder = DialogUtils.createDialogBuilder(mContext)
                    .content(message)
                    .cancelable(false)
                    .progress(true, 0)
                // Stored so hideLoadingProgress can dismiss it when scanning ends.
                mDialog = dialogBuilder
                    .widgetColor(
                        ContextCompat.getColor(
                            mContext, MusicUtils.getThemeResId(
                                mContext, R.attr.home_accent_color
                            )
                        )
                    ).show()
                // Caps the message at two lines so long folder paths from onScanProgress do not
                // resize the dialog.
                mDialog?.getContentView()?.maxLines = 2
            } catch (e: Exception) {
                DebugLog.loge(e)
            }
        }
    }
}
