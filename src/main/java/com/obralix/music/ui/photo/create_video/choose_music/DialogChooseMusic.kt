/*
 * Previews one track, either a built-in MusicLibrary entry or a user Song, in a dialog with
 * play/pause, a seek bar and elapsed and total times, then passes the chosen track and seek-bar
 * position to the activity-scoped CreateVideoViewModel. A factory packs the track into arguments,
 * onCreate reads them, loads them into PhotoPlayerManager and registers this dialog as its
 * listener, and onViewCreated binds views and listeners and then starts playback. Player callbacks
 * (onPrepared, onPlaybackProgress, onPlayStateChanged, onCompletion) keep the seek bar, time
 * labels and play icon in step. The seekPending and userSeeking flags link the seek-bar listener
 * to the play button and to the analytics call.
 */
package com.obralix.music.ui.photo.create_video.choose_music

import android.content.res.Configuration
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.toh.mp3.music.player.R
import com.obralix.music.data.models.Song
import com.obralix.music.ui.photo.create_video.CreateVideoViewModel
import com.obralix.music.ui.photo.create_video.choose_music.music_library.MusicLibrary
import com.obralix.music.ui.photo.create_video.player.PhotoPlayerManager
import com.obralix.music.ui.photo.create_video.player.PlayerController
import com.obralix.music.ui.video.youtube.hide
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.getParcelableCompat
import analytics.FirebaseEvents

/**
 * The constructor's screenName is replaced by the value in the arguments whenever the factories
 * supplied one.
 */
class DialogChooseMusic(
    private var screenName: String? = null,
) : DialogFragment(),
    PlayerController {
    companion object {
        val TAG = DialogChooseMusic::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        /**
         * The index is read back as MusicLibrary.entries[index], so it must be a valid position in
         * that list.
         */
        fun newInstanceFromLibrary(
            musicLibraryIndex: Int,
            screenName: String?,
        ): DialogChooseMusic {
            val bundle =
                Bundle().apply {
                    putInt("key_music_library", musicLibraryIndex)
                    putString("key_screen_name", screenName)
                }
            return DialogChooseMusic().apply { arguments = bundle }
        }

        fun newInstanceFromSong(
            song: Song,
            screenName: String?,
        ): DialogChooseMusic {
            val bundle =
                Bundle().apply {
                    putParcelable("key_my_music", song)
                    putString("key_screen_name", screenName)
                }
            return DialogChooseMusic().apply { arguments = bundle }
        }
    }

    private var musicLibrary: MusicLibrary? = null
    private var song: Song? = null
    private var titleView: TextView? = null
    private var subTitleView: TextView? = null
    private var timeView: TextView? = null
    private var totalTimeView: TextView? = null
    private var closeView: TextView? = null
    private var selectView: TextView? = null
    private var playView: ImageView? = null
    private var seekBar: AppCompatSeekBar? = null
    /**
     * Tracks whether the last seek-bar change came from the user; onPlayClicked applies that
     * position after play() if it is still set.
     */
    private var seekPending = false
    /**
     * Marks an ongoing user drag so that onStopTrackingTouch logs a single seek event per gesture.
     */
    private var userSeeking = false
    private var viewModel: CreateVideoViewModel? = null

    private val photoPlayerManager by lazy { PhotoPlayerManager() }
    private val playerHelper by lazy { photoPlayerManager.playerHelper }

    /**
     * Uses the player's duration once it is known, otherwise the song's, then the library entry's,
     * otherwise 0; e.g. before preparation a song of 185000 gives 185000.
     */
    private val duration: Int
        get() =
            when {
                playerHelper.getDuration() != null -> playerHelper.getDuration()!!
                song != null -> song!!.duration.toInt()
                musicLibrary != null -> musicLibrary!!.duration
                else -> 0
            }

    /**
     * A negative time, such as -1, shows the placeholder instead of a formatted time.
     */
    private fun formatTime(time: Int): String {
        return when {
            time < 0 -> "--:--"
            else -> MusicUtils.convertToReadableTime(time.toLong())
        }
    }

    /**
     * Has to run before the views are bound, because bindViews and duration read musicLibrary and
     * song.
     */
    private fun readArguments() {
        val args = arguments
        if (args?.containsKey("key_music_library") == true) {
            val id = args.getInt("key_music_library", -1)
            musicLibrary = MusicLibrary.entries[id]
        }
        if (arguments?.containsKey("key_my_music") == true) {
            song = arguments?.let { it.getParcelableCompat("key_my_music", Song::class.java) }
        }
        if (arguments?.containsKey("key_screen_name") == true) {
            // Bundle.getString returns the "" default when the stored value is null.
            screenName = arguments?.getString("key_screen_name", "")
        }

        // Only one of song and musicLibrary is set by the factories, and the other one is passed
        // as null.
        photoPlayerManager.load(song, musicLibrary)
    }

    private fun bindListeners() {
        playView?.setOnClickListener { onPlayClicked(it) }
        closeView?.setOnClickListener { onCancelClicked(it) }
        selectView?.setOnClickListener { onSelectClicked(it) }
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Every change, including programmatic ones, overwrites both flags, so a later
            // non-user update clears a pending seek.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                seekPending = fromUser
                userSeeking = fromUser
                if (fromUser) {
                    // While playing, a drag seeks at once; otherwise only the bar and label move,
                    // and seekPending keeps the position for the next play.
                    if (playerHelper.isPrepared() && playerHelper.isPlaying()) {
                        photoPlayerManager.playerHelper.seekTo(progress, true)
                    } else {
                        updateProgress(progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (userSeeking) {
                    userSeeking = false
                    FirebaseEvents.logPopupEvent(
                        screenName,
                        "seek",
                        "popup_play_music"
                    )
                }
            }
        })
    }

    private fun onCancelClicked(view: View) {
        dismiss()
        FirebaseEvents.logPopupEvent(screenName, "cancel", "popup_play_music")
    }

    /**
     * The library entry takes precedence over the song; the seek-bar progress, on the same scale
     * as duration, is passed as the start position.
     */
    private fun onSelectClicked(view: View) {
        val library = musicLibrary
        if (library != null) {
            viewModel?.selectMusicLibrary(library, seekBar?.progress ?: 0)
        } else {
            song?.let {
                viewModel?.selectSong(it, seekBar?.progress ?: 0)
            }
        }

        FirebaseEvents.logPopupEvent(screenName, "select", "popup_play_music")
        dismiss()
    }

    /**
     * A suspended player shows a toast instead of starting; the play event is logged in both
     * cases.
     */
    private fun onPlayClicked(view: View?) {
        if (photoPlayerManager.playerHelper.isPlaying()) {
            photoPlayerManager.playerHelper.pause()
            FirebaseEvents.logPopupEvent(screenName, "pause", "popup_play_music")
        } else {
            FirebaseEvents.logPopupEvent(screenName, "play", "popup_play_music")
            if (playerHelper.isSuspended()) {
                ToastUtils.showShort(R.string.str_unplayable_file)
            } else {
                photoPlayerManager.playerHelper.play()
                // Apply a position the user picked while playback was stopped
                if (seekPending) {
                    seekPending = false
                    seekBar?.progress?.let { photoPlayerManager.playerHelper.seekTo(it, true) }
                }
            }
        }
    }

    /**
     * Registers the player manager as an observer of this fragment's lifecycle; onDestroyView
     * removes it. A library entry has no subtitle, and a song with an empty artist name hides it.
     */
    private fun bindViews() {
        (lifecycle).addObserver(photoPlayerManager)
        titleView = view?.findViewById(R.id.tv_title)
        subTitleView = view?.findViewById(R.id.tv_sub_title)
        timeView = view?.findViewById(R.id.tv_time)
        totalTimeView = view?.findViewById(R.id.tv_total_time)
        closeView = view?.findViewById(R.id.tv_close)
        selectView = view?.findViewById(R.id.tv_select)
        playView = view?.findViewById(R.id.iv_play)
        seekBar = view?.findViewById(R.id.sb_duration)
        titleView?.let { it.isSelected = true }
        subTitleView?.let { it.isSelected = true }
        val library = musicLibrary
        if (library != null) {
            titleView?.text = getString(library.title)
            subTitleView?.let { subTitleView -> subTitleView.hide() }
        } else {
            song?.let { song ->
                titleView?.text = song.title
                val artistName: CharSequence = song.artistName!!
                if (artistName.isEmpty()) {
                    subTitleView?.let { subTitleView -> subTitleView.hide() }
                } else {
                    subTitleView?.text = artistName
                }
            }
        }
        refreshDuration()
    }

    /**
     * Sets the bar maximum to the current duration. It runs at bind time, again in onPrepared once
     * the player knows the real duration, and after configuration changes.
     */
    private fun refreshDuration() {
        seekBar?.max = duration
        timeView?.text = formatTime(playerHelper.getPosition())
        totalTimeView?.text = formatTime(duration)
    }

    /**
     * Returns early when the views are not bound yet; it also resyncs the bar with the player
     * position.
     */
    private fun updatePlayButton() {
        if (playView == null) {
            return
        }
        if (photoPlayerManager.playerHelper.isPlaying()) {
            playView?.setImageResource(R.drawable._ic_pause_white_24dp)
        } else {
            playView?.setImageResource(R.drawable._ic_play_arrow_white_24dp)
        }
        updateProgress(photoPlayerManager.playerHelper.getPosition())
    }

    /**
     * If playback starts on a suspended player, it is paused, rewound to 0 and a toast is shown.
     * The icon update is skipped in that case.
     */
    override fun onPlayStateChanged() {
        super.onPlayStateChanged()
        if (playerHelper.isPlaying()) {
            if (playerHelper.isSuspended()) {
                playerHelper.pause()
                ToastUtils.showShort(R.string.str_unplayable_video_file)
                playerHelper.seekTo(0, false)
                return
            }
        }
        updatePlayButton()
    }

    override fun getLifeCycle(): Lifecycle? {
        return super.getLifeCycle()
    }

    /**
     * Fills the bar to the full duration so that the end of the track shows as reached.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        super.onCompletion(mp)
        updateProgress(duration)
        updatePlayButton()
    }

    /**
     * Only refreshes once the player is prepared, since the duration is not reliable before that.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (playerHelper.isPrepared()) {
            refreshDuration()
        }
    }

    /**
     * The view model comes first, then the arguments (which load the player), and then this dialog
     * registers as a listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(CreateVideoViewModel::class.java)
        readArguments()
        photoPlayerManager.addListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The title bar has to be removed before the content is inflated.
        val dialog = getDialog()
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return LayoutInflater.from(context)
            .inflate(R.layout.dialog_choose_music, container, false)
    }

    /**
     * Detaches from the lifecycle and stops player callbacks before the views are released, so
     * later callbacks do not reach stale views.
     */
    override fun onDestroyView() {
        lifecycle.removeObserver(photoPlayerManager)
        photoPlayerManager.removeListener(this)
        super.onDestroyView()
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        return super.onError(mp, what, extra)
    }

    override fun onPrepared(mp: MediaPlayer?) {
        super.onPrepared(mp)
        refreshDuration()
    }

    override fun onSeekComplete(mp: MediaPlayer?) {
        super.onSeekComplete(mp)
    }

    /**
     * The window is the screen width minus 32dp and its height wraps the content, over the dialog
     * background drawable.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        dialog?.window?.apply {
            setBackgroundDrawable(this@DialogChooseMusic.context?.let { ContextCompat.getDrawable(it, R.drawable._bg_dialog) })
            setLayout(
                ScreenUtils.getScreenWidth() -
                        ConvertUtils.dp2px(32F), ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Playback starts right after the views and listeners are bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()
        bindListeners()
        photoPlayerManager.playerHelper.play()
    }

    override fun onPlaybackProgress(position: Int) {
        super.onPlaybackProgress(position)
        updateProgress(position)
    }

    /**
     * Setting progress here calls onProgressChanged with fromUser false, which clears seekPending
     * and userSeeking.
     */
    fun updateProgress(position: Int) {
        seekBar?.progress = position
        timeView?.text = formatTime(position)
    }
}
