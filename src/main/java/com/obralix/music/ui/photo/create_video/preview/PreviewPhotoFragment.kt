/*
 * Previews a photo slideshow synced to a music track before exporting it as a video, sharing an
 * activity-scoped CreateVideoViewModel that holds the photos, ratio, resolution, output file and
 * chosen song. PhotoPlayerManager follows the fragment lifecycle and reports back through the
 * PlayerController callbacks. Each progress value moves the seek bar, the time label and the
 * ViewPager2 page, and each page change plays a transition animation. Saving runs from the
 * VideoSaveController dialog to onVideoSaved, then a storage check, then a notification permission
 * step on Android 13+, and finally adds TransformerFragment2. onViewCreated must run initViews,
 * bindListeners, setupPlayer, play and restoreProgress in that order.
 */
package com.obralix.music.ui.photo.create_video.preview

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.AnimRes
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.get
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.dialog.DialogUtils
import analytics.FirebaseEvents
import app.photo.preview.PhotoPreviewAdapter
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.ToastUtils
import com.toh.mp3.music.player.R
import com.obralix.music.ui.base.BaseFragment
import com.obralix.music.ui.custom.RatioFrameLayout
import com.obralix.music.ui.photo.create_video.CreateVideoViewModel
import com.obralix.music.ui.photo.create_video.player.PhotoPlayerManager
import com.obralix.music.ui.photo.create_video.player.PlayerController
import com.obralix.music.ui.photo.create_video.preview.ratio.Ratio
import com.obralix.music.ui.photo.create_video.preview.ratio.RatioBottomSheet
import com.obralix.music.ui.photo.create_video.preview.save.Resolution
import com.obralix.music.ui.photo.create_video.transformer.TransformerFragment2
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.ui.video.youtube.show
import com.obralix.music.utils.FragmentNavigator
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.getSerializableCompat
import java.io.File
import java.util.Random

/**
 * Acts as the player's listener through PlayerController and receives save results through
 * VideoSaveCallback.
 */
class PreviewPhotoFragment : BaseFragment(), PlayerController, VideoSaveCallback {

    private var toolbar: Toolbar? = null
    private var tvTime: TextView? = null
    private var tvTotalTime: TextView? = null
    private var tvEdit: TextView? = null
    private var tvSave: TextView? = null
    private var ivPlay: ImageView? = null
    private var sbDuration: AppCompatSeekBar? = null

    private var pager: ViewPager2? = null
    private var frameRatio: RatioFrameLayout? = null
    private var frameFake: ViewGroup? = null
    private var ivPreview: ImageView? = null

    private val photoPlayerManager by lazy { PhotoPlayerManager() }
    /**
     * Lazy caches whatever photoPlayerManager.playerHelper returns on first access; the code uses
     * both references for the same calls.
     */
    private val playerHelper by lazy { photoPlayerManager.playerHelper }
    private val photoAdapter by lazy { PhotoPreviewAdapter() }

    /**
     * Uses the child fragment manager for its dialogs and reports back to this fragment through
     * onVideoSaved.
     */
    private val saveVideoHelper by lazy { VideoSaveController(childFragmentManager, this) }

    private var viewModel: CreateVideoViewModel? = null
    /**
     * Set from the "KEY_CREATE_VIDEO_STATE" fragment result. True makes canGoBack show a plain
     * exit confirmation instead of the discard/save prompt.
     */
    private var restored = false
    public override fun getTrackingName(): String =
        "create_video_preview"

    /**
     * True only while the latest seek bar change came from the user, so onStopTrackingTouch logs
     * one "seek" event per drag.
     */
    private var seeking = false

    //region Init
    private fun initViews() {
        // Paired with removeObserver in onDestroyView; because initViews runs once per view, each
        // new view registers the manager exactly once.
        lifecycle.addObserver(photoPlayerManager)
        //Toolbar
        toolbar = view?.findViewById(R.id.toolbar)
        //Duration
        tvTime = view?.findViewById(R.id.tv_time)
        tvTotalTime = view?.findViewById(R.id.tv_total_time)
        //Header
        tvEdit = view?.findViewById(R.id.tv_edit)
        tvSave = view?.findViewById(R.id.tv_save)
        //Playback
        ivPlay = view?.findViewById(R.id.iv_play)
        sbDuration = view?.findViewById(R.id.sb_duration)
        //Pager + Preview
        pager = view?.findViewById(R.id.pager)
        frameRatio = view?.findViewById(R.id.frame_ratio)
        frameFake = view?.findViewById(R.id.frame_fake)
        ivPreview = view?.findViewById(R.id.iv_preview)

        // Refreshed again in onVideoSaved after the name may have changed.
        toolbar?.title = saveVideoHelper.videoFileName
        // Relies on viewModel, which onCreate assigns before the view exists.
        setupPager()

        systemBarsHelper = WindowInsetsControllerCompat(baseActivity.window, baseActivity.window.decorView)
        photoPlayerManager.addListener(this)
        // Makes the toolbar the action bar, so the menu inflated in onCreateOptionsMenu appears on
        // it.
        baseActivity.setSupportActionBar(toolbar)

        // Bound to viewLifecycleOwner, so the listener is dropped with the view; the boolean is
        // read under the same key as the request key.
        parentFragmentManager.setFragmentResultListener("KEY_CREATE_VIDEO_STATE", viewLifecycleOwner) { _, bundle ->
            restored = bundle.getBoolean("KEY_CREATE_VIDEO_STATE", false)
        }
    }

    private fun bindListeners() {
        toolbar?.setNavigationOnClickListener {
            // canGoBack always opens a dialog, so the actual exit happens only from that dialog.
            canGoBack()
            FirebaseEvents.logButtonEvent(trackingName, "back")
        }
        ivPlay?.setOnClickListener {
            if (photoPlayerManager.playerHelper.isPlaying()) {
                photoPlayerManager.playerHelper.pause()
                FirebaseEvents.logButtonEvent(trackingName, "pause")
            } else {
                // After playback finished, the pager is moved back to the first photo before
                // play() is called.
                if (playerHelper.isCompleted()) seekPagerTo(0)
                photoPlayerManager.playerHelper.play()
                FirebaseEvents.logButtonEvent(trackingName, "play")
            }
        }
        tvEdit?.setOnClickListener {
            activity?.supportFragmentManager?.let {
                // Pops every fragment from the activity's fragment manager, leaving this preview.
                FragmentUtils.popAll(it)
                FirebaseEvents.logButtonEvent(trackingName, "edit")
            }
        }
        tvSave?.setOnClickListener {
            // Records whether music is on, derived from the player not being suspended, before the
            // save dialog reads the view model.
            viewModel?.setMusicEnabled(!playerHelper.isSuspended())
            saveVideoHelper.showSaveDialog(viewModel?.resolution)
            FirebaseEvents.logButtonEvent(trackingName, "save")
        }

        sbDuration?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Programmatic updates from updateProgress also arrive here with fromUser false
                // and clear the flag.
                seeking = fromUser
                if (fromUser) {
                    // Before the player has started, the position is set with setPosition rather
                    // than seekTo.
                    if (playerHelper.isStarted()) {
                        photoPlayerManager.playerHelper.seekTo(progress, true)
                    } else {
                        photoPlayerManager.playerHelper.setPosition(progress)
                    }
                    // While playing, labels and pager follow through onPlaybackProgress; when not
                    // playing they are updated here directly.
                    if (!playerHelper.isPlaying()) updateProgress(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (seeking) {
                    seeking = false
                    FirebaseEvents.logButtonEvent(trackingName, "seek")
                }
            }
        })
    }

    private fun restoreProgress(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Example: a saved 7500 ms restores the seek bar to 7500, shows the matching time and
            // moves the pager to page 2 (7500 / 3000). A value of 0 is skipped.
            val position = savedInstanceState.getInt("KEY_POSITION")
            if (position > 0) {
                sbDuration?.progress = position
                updateProgress(position)
                photoPlayerManager.playerHelper.seekTo(position, true)
            }
        } else {
            // With no saved state, the UI is reset to 0 ms and the first photo.
            onPlaybackProgress(0)
        }
    }

    private fun setupPager() {
        // Swiping is disabled, so only seekPagerTo changes pages; one neighbouring page is kept
        // laid out.
        pager?.isUserInputEnabled = false
        pager?.offscreenPageLimit = 1
        viewModel?.photos?.let { photoAdapter.setPhotos(it) }
        // Falls back to 9:16 when the view model or its ratio is null.
        val ratio = viewModel?.ratio ?: Ratio.RATIO_9_16
        photoAdapter.setRatio(ratio.ratio)
        pager?.adapter = photoAdapter
        // Unregistered in onDestroyView.
        pager?.registerOnPageChangeCallback(pageChangeCallback)
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Page 0 is handled later through post, after the current message, while other pages
            // are handled at once.
            if (position == 0) {
                pager?.post { this@PreviewPhotoFragment.onPageSelected(position) }
            } else {
                this@PreviewPhotoFragment.onPageSelected(position)
            }
        }
    }
    //endregion


    //region Sync with Player
    override fun getLifeCycle(): Lifecycle? =
        super<PlayerController>.getLifeCycle()

    override fun onPlayStateChanged() {
        // super<PlayerController> picks the interface's default implementation before the UI is
        // updated.
        super<PlayerController>.onPlayStateChanged()
        updatePlayButton()
    }

    override fun onPlaybackProgress(millis: Int) {
        super<PlayerController>.onPlaybackProgress(millis)
        updateProgress(millis)
    }

    override fun onCompletion(mp: MediaPlayer) {
        super<PlayerController>.onCompletion(mp)
        // Pins the UI to the full duration. Seeking the pager to a time past the last photo leaves
        // the current page unchanged.
        updateProgress(durationMs)
        updatePlayButton()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        return super<PlayerController>.onError(mp, what, extra)
    }

    override fun onPrepared(mp: MediaPlayer) {
        super<PlayerController>.onPrepared(mp)
        // Labels are set here because durationMs may fall back to playerHelper.getDuration(),
        // which can be null before preparation.
        updateTimeLabels()
    }

    override fun onSeekComplete(mp: MediaPlayer) {
        super<PlayerController>.onSeekComplete(mp)
    }
    //endregion

    //region Player UI
    fun updateProgress(value: Int) {
        // Setting progress here triggers onProgressChanged with fromUser false.
        sbDuration?.progress = value
        tvTime?.text = formatTime(value)
        seekPagerTo(value)
    }

    private fun updatePlayButton() {
        ivPlay?.let {
            if (photoPlayerManager.playerHelper.isPlaying()) {
                it.setImageResource(R.drawable._ic_pause_white_24dp)
            } else {
                it.setImageResource(R.drawable._ic_play_arrow_white_24dp)
            }
            // Also resyncs the seek bar, time and page to the player's current position.
            updateProgress(photoPlayerManager.playerHelper.getPosition())
        }
    }

    /**
     * Priority order: the view model's total duration if above 0, then the player's duration, then
     * the song's duration, then the library item's duration, else 0. Example: total 0, player
     * null, song 184000 gives 184000.
     */
    private val durationMs: Int
        get() {
            return when {
                viewModel != null && viewModel!!.getTotalDuration() > 0 ->
                    viewModel!!.getTotalDuration()
                playerHelper.getDuration() != null -> playerHelper.getDuration()!!
                viewModel != null -> viewModel!!.songLiveData.value?.let { it.duration.toInt() }
                    ?: (viewModel!!.libraryLiveData.value?.duration ?: 0)
                else -> 0
            }
        }

    private fun formatTime(millis: Int): String {
        // Negative values show "--:--" instead of a time.
        return if (millis < 0) "--:--" else MusicUtils.convertToReadableTime(millis.toLong())
    }

    private fun updateTimeLabels() {
        // The maximum is in milliseconds, so seek bar progress and player positions share one
        // unit.
        sbDuration?.max = durationMs
        tvTime?.text = formatTime(playerHelper.getPosition())
        tvTotalTime?.text = formatTime(durationMs)
    }

    private fun setupPlayer() {
        val song = viewModel?.songLiveData?.value
        val library = viewModel?.libraryLiveData?.value
        val duration = durationMs
        // Loads the song or library item with the computed duration and a start offset, which is 0
        // when the view model is null.
        photoPlayerManager.load(song, library, duration, viewModel?.getStartOffset() ?: 0)
        updateTimeLabels()
    }
    //endregion

    //region Pager
    private fun seekPagerTo(musicTimeMs: Int) {
        // Each photo is shown for 3 seconds of music time
        var nextIndex = (musicTimeMs / 3000)
        // Example: 7500 ms gives index 2; a negative index or one at or past the photo count
        // leaves the page unchanged.
        if (nextIndex < 0 || nextIndex >= photoAdapter.itemCount) return
        val curIndex = pager?.currentItem ?: 0
        if (curIndex != nextIndex) {
            // Jumps without smooth scrolling; the page change still fires pageChangeCallback and
            // its transition.
            pager?.setCurrentItem(nextIndex, false)
        }
    }

    fun onPageSelected(position: Int) {
        val effectAnim = getTransitionAnim(position)
        // Effect ordinals without an animation (0 or unknown) show no transition.
        if (effectAnim <= 0) return
        val anim = AnimationUtils.loadAnimation(context, effectAnim)
        val ordinal = viewModel?.getEffectTypeOrdinal(position) ?: 0
        // For ordinals 3 and 4 (slide left or right), an overlay showing the previous photo is
        // animated over the new page. If the adapter has no photo at position - 1, nothing is
        // animated.
        if (ordinal == 0x3 || ordinal == 0x4) {
            val photo = photoAdapter.getPhoto(position - 0x1)
            if (photo == null) {
                return
            }
            frameFake?.show()
            // Loads the photo at the adapter's preview size, so the overlay matches the pages
            // beneath it.
            MusicUtils.loadPhotoScaled(
                requireContext(),
                photo,
                R.drawable.ic_tab_photo_regular,
                ivPreview,
                photoAdapter.previewWidth,
                photoAdapter.previewHeight,
                null
            )
            frameFake?.startAnimation(anim)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    // The overlay is hidden once its slide ends, revealing the new page.
                    frameFake?.hide()
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
        } else {
            frameFake?.hide()
            // ViewPager2's first child is its internal RecyclerView, so the whole page list is
            // animated.
            val child = pager?.get(0x0)
            if (child is RecyclerView) {
                child.startAnimation(anim)
            }
        }
    }

    private fun getTransitionAnim(position: Int): Int {
        // Maps the effect ordinal stored in the view model for this page to an animation resource;
        // 6 picks one at random.
        return when (viewModel?.getEffectTypeOrdinal(position) ?: 0) {
            1 -> R.anim.anim_slide_zoom_in
            2 -> R.anim.anim_rotate
            3 -> R.anim.anim_slide_left
            4 -> R.anim.anim_slide_right
            5 -> R.anim.anim_slide_fade_in
            6 -> {
                // Picks an index from 1 to 5, which getAnimationByIndex maps to an animation
                // resource.
                val order = Random().nextInt(0x5) + 1
                // Because the ordinal stays 6, onPageSelected animates the pager itself for these
                // picks rather than using the overlay.
                getAnimationByIndex(order)
            }

            else -> 0
        }
    }

    @AnimRes
    private fun getAnimationByIndex(order: Int): Int {
        // Indexes 3 and 4 map to right and left, the reverse of ordinals 3 and 4 in
        // getTransitionAnim; any other value returns 0, meaning no animation.
        return when (order) {
            1 -> R.anim.anim_slide_zoom_in
            2 -> R.anim.anim_rotate
            3 -> R.anim.anim_slide_right
            4 -> R.anim.anim_slide_left
            5 -> R.anim.anim_slide_fade_in
            else -> 0
        }
    }
//endregion

    //region Navigation
    override fun canGoBack(): Boolean {
        // The discard action finishes the activity. True is always returned, so the back press is
        // consumed even when no dialog can be shown.
        if (restored) confirmExit()
        else confirmDiscardAndRun { activity?.finish() }
        return true
    }

    private fun confirmExit() {
        // Without a context, no dialog appears and the back press does nothing.
        if (context == null) return
        DialogUtils.createDialogBuilder(context!!)
            .content(R.string.msg_exit_screen)
            .negativeText(R.string.cancel)
            .onNegative { _, _ ->
                FirebaseEvents.logPopupEvent(trackingName, "cancel", "popup_exit")
            }
            .positiveText(R.string.str_ok)
            .onPositive { _, _ ->
                FirebaseEvents.logPopupEvent(trackingName, "ok", "popup_exit")
                // Finishes the whole hosting activity, not only this fragment.
                activity?.finish()
            }
            .build()
            .show()
    }

    /**
     * Cancel only logs, Discard runs discardAction, and Save opens the save dialog with the
     * current resolution.
     */
    private fun confirmDiscardAndRun(discardAction: () -> Unit) {
        if (context == null) return
        DialogUtils.createDialogBuilder(context!!)
            .title(R.string.title_quit_create_video)
            .content(R.string.msg_cancel_create_video)
            .neutralText(R.string.cancel)
            .onNeutral { _, _ ->
                FirebaseEvents.logPopupEvent(trackingName, "cancel", "popup_exit")
            }
            .negativeText(R.string.discard)
            .onNegative { _, _ ->
                discardAction()
                FirebaseEvents.logPopupEvent(trackingName, "discard", "popup_exit")
            }
            .positiveText(R.string.save)
            .onPositive { _, _ ->
                saveVideoHelper.showSaveDialog(viewModel?.resolution)
                FirebaseEvents.logPopupEvent(trackingName, "save", "popup_exit")
            }
            .build()
            .show()
    }
    //endregion

    //region VideoSaveCallback
    override fun onVideoSaved(outputFile: File, resolution: Resolution, musicPath: String?) {
        // Stored on the shared view model, which onSaveInstanceState persists across recreation.
        viewModel?.outputFile = outputFile
        viewModel?.resolution = resolution
        // Stops the preview before export continues.
        playerHelper.pause()

        toolbar?.title = saveVideoHelper.videoFileName
        // A null view model makes the check false, so the flow goes straight to the permission
        // step.
        if (viewModel?.hasEnoughStorage() == false) showLowStorageDialog()
        else requestNotificationPermission()
    }

    private fun showLowStorageDialog() {
        DialogUtils.createDialogBuilder(baseActivity)
            .title(R.string.title_low_storage)
            .content(R.string.maybe_not_enough_storage)
            .positiveText(R.string.still_doing)
            .negativeText(R.string.cancel)
            .onPositive { _, _ ->
                FirebaseEvents.logPopupEvent(trackingName, "ok", "warning_low_storage")
                requestNotificationPermission()
            }
            .onNegative { dialog, _ ->
                FirebaseEvents.logPopupEvent(trackingName, "cancel", "warning_low_storage")
                dialog.dismiss()
                // Cancelling leaves the screen by popping all fragments, as the edit button does.
                activity?.supportFragmentManager?.let { FragmentUtils.popAll(it) }
            }.show()
    }
    //endregion

    //region Notification Permission
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        showTransformerScreen()
    }
    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        showTransformerScreen()
    }

    private fun requestNotificationPermission() {
        // Below Android 13 there is no runtime notification permission, so export opens directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            showTransformerScreen()
            return
        }
        val notificationsCompat = NotificationManagerCompat.from(requireContext())
        if (notificationsCompat.areNotificationsEnabled()) {
            showTransformerScreen()
        } else if (shouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            // Once the user has declined before, they are offered the app details settings instead
            // of another system prompt.
            val settingsIntent = IntentUtils.getLaunchAppDetailsSettingsIntent(
                requireContext().packageName,
                false
            )
            if (IntentUtils.isIntentAvailable(settingsIntent)) {
                requestNotificationSettings(settingsIntent)
            } else {
                // If no activity can handle the settings intent, export continues without asking.
                showTransformerScreen()
            }
        } else {
            // The result callback opens the transformer whether or not permission is granted.
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun requestNotificationSettings(settingsIntent: Intent) {
        DialogUtils.createDialogBuilder(context!!)
            .content(R.string.content_request_notification_permission)
            .positiveText(R.string.str_msg_yes)
            .negativeText(R.string.str_msg_no)
            .onPositive { _, _ ->
                FirebaseEvents.logPopupEvent(trackingName, "ok", "grant_notify_permission")
                settingsLauncher.launch(settingsIntent)
            }
            .onNegative { _, _ ->
                FirebaseEvents.logPopupEvent(trackingName, "cancel", "grant_notify_permission")
                showTransformerScreen()
            }.show()
    }

    private fun showTransformerScreen() {
        // Adds TransformerFragment2 into the activity's content container.
        FragmentNavigator.addFragment(
            baseActivity,
            TransformerFragment2.newInstance(),
            R.id.content,
            false,
            true
        )
    }
//endregion

    //region Menu + Ratio
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps the menu from stacking items when it is recreated; the menu is also
        // kept in this.menu.
        menu.clear()
        this.menu = menu
        inflater.inflate(R.menu.menu_preview, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_ratio) {
            // Passes the current ratio's ordinal, 0 when unset, so the sheet can mark it.
            val current = viewModel?.ratio?.ordinal ?: 0
            RatioBottomSheet.show(childFragmentManager, current) { ratio ->
                viewModel?.ratio = ratio
                // The adapter pages and the container frame both get the new ratio so they stay
                // matched.
                photoAdapter.setRatio(ratio.ratio)
                frameRatio?.setRatio(ratio.ratio)
            }
        }
        return super.onOptionsItemSelected(item)
    }
    //endregion

    //region Lifecycle
    private var systemBarsHelper: WindowInsetsControllerCompat? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_preview_photo, container, false)
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true)
        baseActivity.updateTheme(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToastUtils.cancel()
        // Keeps the screen on during preview; cleared in onDestroyView.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initViews()
        bindListeners()
        setupPlayer()
        // Playback starts before restoreProgress, which then seeks to the saved position if there
        // is one.
        playerHelper.play()
        restoreProgress(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so other fragments in the same activity share this instance.
        viewModel = ViewModelProvider(requireActivity())[CreateVideoViewModel::class.java]
        // Values restored after recreation overwrite the view model's fields before the view is
        // built.
        if (savedInstanceState != null) {
            savedInstanceState.getSerializableCompat("KEY_RESOLUTION", Resolution::class.java)?.let {
                viewModel?.resolution = it
            }
            savedInstanceState.getSerializableCompat("KEY_RATIO", Ratio::class.java)?.let {
                viewModel?.ratio = it
            }
            savedInstanceState.getString("KEY_OUTPUT_FILE")?.let {
                viewModel?.outputFile = File(it)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the seek bar's value in milliseconds, read back by restoreProgress.
        outState.putInt("KEY_POSITION", sbDuration?.progress ?: 0)
        outState.putSerializable("KEY_RATIO", viewModel?.ratio)
        outState.putSerializable("KEY_RESOLUTION", viewModel?.resolution)
        outState.putString("KEY_OUTPUT_FILE", viewModel?.outputFile?.absolutePath)
    }

    override fun onResume() {
        super.onResume()
        // An empty photo list closes the activity; a null list does not.
        if (viewModel?.photos?.isEmpty() == true) activity?.finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Labels are refreshed only after preparation, when the durations are known.
        if (playerHelper.isPrepared()) {
            updateTimeLabels()
        }
    }

    override fun onDestroyView() {
        // Reverses the registrations made in initViews and setupPager and clears the
        // keep-screen-on flag.
        photoPlayerManager.removeListener(this)
        lifecycle.removeObserver(photoPlayerManager)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        pager?.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onDestroyView()
    }
//endregion

    companion object {
        fun newInstance() = PreviewPhotoFragment()
    }
}
