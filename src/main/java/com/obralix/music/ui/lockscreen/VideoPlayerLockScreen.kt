/*
 * Shows the current video's title, album, cover, progress and controls as a lock-screen view over
 * the shared VideoPlayerManager singleton. The layout is inflated asynchronously and is only added
 * and wired once the view is attached to a window, whichever of the two happens last. On attach
 * the view registers itself as a player callback, so start, pause, progress and reset events
 * refresh the widgets; on detach it unregisters. It also acts as its own LifecycleOwner so the
 * favorites LiveData is observed only while its state is at least started. Button clicks go
 * straight to the player, repeat-mode preference or favorites playlist, and each one logs an
 * analytics event.
 */
package com.obralix.music.ui.lockscreen

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import analytics.FirebaseEvents
import app.ui.lifecycle.BaseLifeCycleView
import com.blankj.utilcode.util.AppUtils
import com.toh.mp3.music.player.R
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.PlaylistSpecial
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoEntity
import com.obralix.music.firebase.events.OpenAppFromEv
import com.obralix.music.firebase.events.screen_event.audio.LockScreenEv
import com.obralix.music.ui.video.RepeatModeHelper
import com.obralix.music.ui.video.player.VideoPlayerCallback
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoQueue
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.VideoUtils
import app.di.AppModule
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import locale.LocaleManager

/**
 * Only built in code with a listener argument, so it lacks the (Context, AttributeSet) constructor
 * that XML inflation needs, which the lint suppression covers.
 */
@SuppressLint("ViewConstructor")
class VideoPlayerLockScreen(context: Context, val listener: LockScreenListener) :
    BaseLifeCycleView(context), AsyncLayoutInflater.OnInflateFinishedListener, VideoPlayerCallback, LifecycleOwner {

    /**
     * Screen label passed to every popup analytics event logged here.
     */
    private val screenName = "lock_screen"

    // Views
    private var msgNoSong: TextView? = null
    private var ivCover: ImageView? = null
    private var tvSongTitle: TextView? = null
    private var tvAuthor: TextView? = null
    private var tvStartTime: TextView? = null
    private var pbPlayingSong: ProgressBar? = null
    private var ivPlayMode: AppCompatImageView? = null
    private var tvEndTime: TextView? = null
    private var ivPlay: AppCompatImageView? = null
    private var ivFavorite: AppCompatImageView? = null
    private var sbVolume: SeekBar? = null
    private var frLockScreen: FrameLayout? = null
    private var llControlMusic: LinearLayout? = null
    private var tvMessage: TextView? = null
    private var btChangeRepeatMode: AppCompatImageView? = null

    /**
     * Used only to post the app launch, so clearing mainHandler's pending message hide does not
     * cancel a pending launch.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private val favoriteSetLiveData: LiveData<Set<Long>> by lazy {
        AppModule.getInstance().videoDb.playlistDao.getFavoriteChangeLD()
    }
    /**
     * Null until the LiveData has emitted at least once, so callers must handle null.
     */
    private val favoriteSet: Set<Long>? get() = favoriteSetLiveData.value
    private val mCompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Read from the singleton on every access, so this view never keeps its own copy of the queue
     * or player.
     */
    private val queueManager: VideoQueue
        get() = VideoPlayerManager.getInstance().queueManager
    private val playerHelper: VideoPlayerManager.PlayerHelper
        get() = VideoPlayerManager.getInstance().playerHelper
    /**
     * Re-read on each access, so it always reflects the queue's current position.
     */
    private val mVideo: Video? get() = queueManager.currentVideo

    /**
     * Set true on first attach and never cleared here; it tells onInflateFinished whether it can
     * add the view at once.
     */
    private var attached: Boolean = false
    private var deferredAttach: Runnable? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    override val lifecycle: LifecycleRegistry by lazy { LifecycleRegistry(this) }
    override fun getLifeCycle(): Lifecycle = lifecycle

    init {
        // CREATED keeps the favorites observer inactive until setupViews moves the state to
        // RESUMED.
        lifecycle.currentState = Lifecycle.State.CREATED
        // Inflates off the main thread and calls onInflateFinished on the main thread; the
        // inflated view is not yet added to this parent.
        AsyncLayoutInflater(context).inflate(R.layout.view_lock_screen, this, this)
    }

    override fun onInflateFinished(view: View, resId: Int, parent: ViewGroup?) {
        // The inflated view is only added once this screen is attached to a window
        deferredAttach = Runnable {
            deferredAttach = null
            addView(view)
            setupViews(view)
        }
        // If inflation finishes before attach, the runnable waits for onAttachedToWindow, and it
        // clears itself so it runs only once.
        if (attached) {
            deferredAttach?.run()
        }
    }

    /**
     * Called only once the inflated view is added; until a video is known the controls stay GONE
     * and the progress bar is empty.
     */
    fun setupViews(view: View) {
        // Bind views internally
        bindViews(view)

        // View visibility
        ivPlayMode?.visibility = View.GONE
        ivFavorite?.visibility = View.VISIBLE
        ivPlay?.setOnClickListener(::onPlayClick)
        findViewById<View>(R.id.iv_next)?.setOnClickListener(::onNextClick)
        findViewById<View>(R.id.iv_prev)?.setOnClickListener(::onPrevClick)
        btChangeRepeatMode?.setOnClickListener(::onRepeatClick)
        ivFavorite?.setOnClickListener(::onFavoriteClick)
        frLockScreen?.setOnClickListener(::onUnlockClick)

        msgNoSong?.visibility = View.GONE
        llControlMusic?.visibility = View.GONE
        pbPlayingSong?.progress = 0
        pbPlayingSong?.max = 100

        // Lifecycle
        lifecycle.currentState = Lifecycle.State.RESUMED

        // LiveData observe
        favoriteSetLiveData.observe(this) { updateFavoriteIcon(it) }
        refreshUi()
    }

    private fun bindViews(view: View) {
        msgNoSong = view.findViewById(R.id.msg_no_song)
        ivCover = view.findViewById(R.id.iv_cover)
        tvSongTitle = view.findViewById(R.id.tv_song_title)
        tvAuthor = view.findViewById(R.id.tv_author)
        tvStartTime = view.findViewById(R.id.startTime)
        pbPlayingSong = view.findViewById(R.id.pb_playing_song)
        ivPlayMode = view.findViewById(R.id.iv_play_mode)
        tvEndTime = view.findViewById(R.id.endTime)
        ivPlay = view.findViewById(R.id.iv_play)
        ivFavorite = view.findViewById(R.id.iv_favorite)
        sbVolume = view.findViewById(R.id.sb_volume)
        frLockScreen = view.findViewById(R.id.fr_lock_screen)
        llControlMusic = view.findViewById(R.id.ll_control_music)
        tvMessage = view.findViewById(R.id.tvMessage)
        btChangeRepeatMode = view.findViewById(R.id.bt_change_repeat_mode)
    }

    private fun onPlayClick(v: View) = onPlay()
    private fun onNextClick(v: View) = onPlayNextSong()
    private fun onPrevClick(v: View) = onPlayPrevSong()
    private fun onRepeatClick(v: View) = onSetRepeatMode()
    private fun onFavoriteClick(v: View) = onFavorite()
    private fun onUnlockClick(v: View) = onUnlockAndOpenApp()

    /**
     * A null set counts as not favorite, so the video is added. Runs on an IO thread from
     * onFavorite.
     */
    private fun toggleFavorite(favoriteSet: Set<Long>?, video: Video) {
        if (favoriteSet?.contains(video.id) == true) {
            AppModule.getInstance().videoDb.playlistDao.removeVideosFromPlaylist(PlaylistSpecial.FAVORITE_ID, listOf(video))
            FirebaseEvents.logPopupEvent(screenName, "un_favourite", "")
        } else {
            AppModule.getInstance().videoDb.playlistDao.addToFavorites(video.id)
            FirebaseEvents.logPopupEvent(screenName, "favourite", "")
        }
    }

    private fun doNothing() { }

    private fun openAppFromLockScreen() {
        val intent = Intent(context, LocaleManager.getMainActivityClass())
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("START_FROM", OpenAppFromEv.LOCK_SCREEN.where)
        context.startActivity(intent)
        listener.onUnlock()
    }

    /**
     * Does nothing when no video is current, leaving the controls hidden. The progress maximum
     * prefers the player's duration and uses the video's own duration only when the player returns
     * null.
     */
    private fun refreshUi() {
        mVideo?.run {
            tvSongTitle?.text = displayName
            tvSongTitle?.isSelected = true
            tvAuthor?.text = album
            tvEndTime?.text = MusicUtils.formatDuration(playerHelper.getDuration()?.toLong() ?: 0)
            VideoUtils.loadThumbnail(ivCover, this)
            updatePlayIcon()
            updateRepeatIcon()
            updateFavoriteIcon(favoriteSet ?: emptySet())
            pbPlayingSong?.max = playerHelper.getDuration() ?: duration.toInt()
            msgNoSong?.visibility = View.GONE
            llControlMusic?.visibility = View.VISIBLE
        }
    }

    private fun updateRepeatIcon() {
        val repeatMode = PreferenceHelper.getVideoRepeatMode(context)
        btChangeRepeatMode?.setImageResource(RepeatModeHelper.getRepeatIcon(repeatMode))
    }

    private fun updatePlayIcon() {
        if (playerHelper.isPlaying()) ivPlay?.setImageResource(R.drawable.img_pause)
        else ivPlay?.setImageResource(R.drawable.img_play)
    }

    /**
     * Clearing every pending callback first means a new message cancels the previous hide; a
     * message at 0 ms followed by another at 1500 ms stays visible until 3500 ms.
     */
    private fun showMessage(msgRes: Int) {
        mainHandler.removeCallbacksAndMessages(null)
        tvMessage?.setText(msgRes)
        tvMessage?.visibility = View.VISIBLE
        mainHandler.postDelayed({ this.hideMessage() }, 2000)
    }

    /**
     * Takes the favorites snapshot on the main thread and toggles it on an IO thread. Errors are
     * dropped, and the icon updates later through the LiveData observer, not here.
     */
    private fun onFavorite() {
        val video = mVideo ?: return
        val favorites = favoriteSet
        val disposable = Completable.fromAction { toggleFavorite(favorites, video) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ doNothing() }) { }
        mCompositeDisposable.add(disposable)
    }

    private fun onPlayNextSong() {
        // The first argument is true whenever the repeat mode is not 0. A null result means the
        // queue has no next video, so a message is shown instead of skipping.
        val hasNextVideo = queueManager.getNextVideo(PreferenceHelper.getVideoRepeatMode(BaseApplication.getInstance()) != 0, false) != null
        if (hasNextVideo) {
            playerHelper.nextVideo()
        } else showMessage(R.string.msg_last_video)
        FirebaseEvents.logClickEvent(LockScreenEv.NEXT)
    }

    private fun onPlayPrevSong() {
        // Position 0 or below means the first video is playing, so a message replaces the skip.
        if (queueManager.position <= 0) {
            showMessage(R.string.msg_first_video)
        } else playerHelper.previousVideo()
        FirebaseEvents.logClickEvent(LockScreenEv.PREVIOUS)
    }

    private fun onSetRepeatMode() {
        // Persists the next mode before updating the label and icon, so updateRepeatIcon and
        // onPlayNextSong read the new value.
        val repeatMode = RepeatModeHelper.nextRepeatMode(PreferenceHelper.getVideoRepeatMode(context))
        PreferenceHelper.setVideoRepeatMode(context, repeatMode)
        showMessage(RepeatModeHelper.getRepeatLabel(repeatMode))
        btChangeRepeatMode?.setImageResource(RepeatModeHelper.getRepeatIcon(repeatMode))
        when (repeatMode) {
            0 -> FirebaseEvents.logPopupEvent(screenName, "repeat_off", "")
            1 -> FirebaseEvents.logPopupEvent(screenName, "repeat_all", "")
            2 -> FirebaseEvents.logPopupEvent(screenName, "repeat_one", "")
        }
    }

    /**
     * Toggles on the player's current state, logging PAUSE or PLAY to match.
     */
    fun onPlay() {
        if (playerHelper.isPlaying()) {
            playerHelper.pause(true)
            FirebaseEvents.logClickEvent(LockScreenEv.PAUSE)
        } else {
            playerHelper.play(true)
            FirebaseEvents.logClickEvent(LockScreenEv.PLAY)
        }
    }

    private fun onUnlockAndOpenApp() {
        // With the app already in front, only the listener is told; otherwise the main activity is
        // started first. The click is logged in both cases.
        if (AppUtils.isAppForeground()) {
            listener.onUnlock()
        } else mHandler.post { this.openAppFromLockScreen() }
        FirebaseEvents.logClickEvent(LockScreenEv.UNLOCK_AND_OPEN_APP)
    }

    private fun hideMessage() { tvMessage?.visibility = View.INVISIBLE }

    /**
     * Progress under 1000 shows the default position text; 65000 is passed to formatDuration as
     * 65000.
     */
    private fun updateProgress(progress: Int) {
        pbPlayingSong?.progress = progress
        if (progress < 1000) tvStartTime?.setText(R.string.str_default_position)
        else tvStartTime?.text = MusicUtils.formatDuration(progress.toLong())
    }

    /**
     * Shows the inactive icon when no video is current or its id is not in the set.
     */
    fun updateFavoriteIcon(favorites: Set<Long>) {
        val video: VideoEntity? = mVideo
        val icon = when {
            video != null && favorites.contains(video.id) -> R.drawable._ic_all_fav_active
            else -> R.drawable._ic_all_fav
        }
        ivFavorite?.setImageResource(icon)
    }

    /**
     * A new video may have started, so everything is redrawn, not just the play icon.
     */
    override fun onPlaybackStarted() {
        super.onPlaybackStarted()
        refreshUi()
    }

    /**
     * Release and pause only change playing state, so just the play icon is refreshed.
     */
    override fun onPlayerReleased() {
        updatePlayIcon()
    }

    override fun onPlaybackPaused() {
        updatePlayIcon()
    }

    override fun onPlaybackProgress(progress: Int) {
        updateProgress(progress)
    }

    override fun onPlaybackReset() = refreshUi()

    override fun onCreate() {}

    /**
     * The deferred runnable runs before attached is set, so a layout inflated earlier is added now
     * and a later inflation is added right away.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        deferredAttach?.run()
        attached = true

        // Lifecycle
        lifecycle.currentState = Lifecycle.State.RESUMED

        // Registry
        VideoPlayerManager.getInstance().addListener(this)
    }

    /**
     * DESTROYED makes LiveData remove the favorites observer.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Lifecycle
        lifecycle.currentState = Lifecycle.State.DESTROYED

        // Registry: the next attach adds it again
        VideoPlayerManager.getInstance().removeListener(this)
    }

    /**
     * Clears both handlers so a pending message hide or app launch cannot run after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Lifecycle
        lifecycle.currentState = Lifecycle.State.DESTROYED

        // Handler cleanup
        mainHandler.removeCallbacksAndMessages(null)
        mHandler.removeCallbacksAndMessages(null)
    }
}
