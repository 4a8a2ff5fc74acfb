/*
 * Shows a compact video mini player bar with the current title, thumbnail, a 0–100 progress bar,
 * play/pause/next/previous buttons and a line naming the next video and the queue position. It
 * registers itself as a VideoPlayerCallback on the shared VideoPlayerManager and observes its
 * playingState LiveData, so player events drive refreshViews, updatePlayButton and updateProgress.
 * checkVisibility is posted to the view's message queue and decides visibility; it adds or removes
 * the player listener and the lock-screen receiver along with it. onCreate must run first, because
 * it inflates the layout and binds the view fields, which stay null until then. Most methods
 * return early when VideoPlayerUtils.isVideoPlayerActive() is false.
 */
package com.obralix.music.ui.video

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.MediaPlayer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged

import com.blankj.utilcode.util.ConvertUtils
import com.github.jivimberg.library.AutoResizeTextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.toh.mp3.music.player.R
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.data.models.videos.Video
import com.obralix.music.firebase.events.screen_event.video.VideoMiniPlayerEv
import com.obralix.music.services.video.VideoService
import com.obralix.music.services.video.VideoServiceHelper
import com.obralix.music.ui.video.player.VideoPlayerCallback
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoPlayerUtils
import com.obralix.music.ui.video.player.VideoPlayingActivity
import com.obralix.music.ui.video.player.VideoQueue
import com.obralix.music.ui.video.player.bottom_sheet.PlayingQueueBottomSheet
import com.obralix.music.utils.MusicUtils
import com.obralix.music.utils.VideoUtils

import analytics.FirebaseEvents
import app.ui.lifecycle.BaseLifeCycleView

class VideoMiniPlayerView(context: Context) :
    BaseLifeCycleView(context),
    VideoPlayerCallback {
    private var groupTitleAuthor: ViewGroup? = null
    private var currentVideo: Video? = null
    /**
     * Length of the current video; it is the denominator for the progress bar and is 0 when there
     * is no current video.
     */
    private var currentDuration: Long = 0
    /**
     * Set in onCreate from getBaseActivity(); when it is null, onCreate stops before inflating, so
     * every view field stays null.
     */
    private var baseActivity: Context? = null

    // once set, the queue button and the next index stay hidden
    private var nextViewsHidden = false

    // guards against repeatedly applying the same layout gravity rule
    private var titleGravityApplied = false
    // re-entrancy guard for refreshViews
    private var updatingViews = false

    /**
     * Looked up on every access instead of being cached, so the view always talks to the current
     * singleton.
     */
    private val videoManager: VideoPlayerManager
        get() = VideoPlayerManager.getInstance()

    private val queueHelper: VideoQueue
        get() = videoManager.queueManager

    /**
     * The state extra defaults to 1 when absent, so only an explicit 0 acts. In that case the
     * receiver unregisters itself and refreshes the next-video line. checkVisibility registers it
     * again the next time the bar is shown.
     */
    private val lockScreenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ct: Context, intent: Intent?) {
            // check if have change lock screen status
            if (intent != null) {
                val state: Int = intent.getIntExtra("com.toh.mp3.music.player.LOCK_SCREEN_EXTRA_STATE", 1)
                if (state == 0) {
                    unregisterLockReceiver()
                    updateNextInfo()
                }
            }
        }
    }

    /**
     * Returns true only when the service is already running. Otherwise it starts the service with
     * the given action and returns false, so the caller skips calling the player helper directly.
     */
    private fun ensureServiceRunning(action: String): Boolean {
        return if (!VideoService.isServiceRunning()) {
            val videoServiceHelper = VideoServiceHelper.getInstance()
            videoServiceHelper.startVideoService(context, action)
            false
        } else {
            true
        }
    }

    /**
     * Keeps registration and unregistration paired, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private var receiverRegistered = false
    private var playingProgress: ProgressBar? = null
    private var progressBar: ProgressBar? = null
    private var coverImage: ImageView? = null
    private var titleView: TextView? = null
    private var authorView: TextView? = null
    private var playButton: AppCompatImageView? = null
    private var nextButton: AppCompatImageView? = null
    private var prevButton: AppCompatImageView? = null
    private var queueButton: AppCompatImageView? = null
    private var nextTitleView: AutoResizeTextView? = null
    private var nextIndexView: AutoResizeTextView? = null

    /**
     * Inflates and wires the views, fills them, then queues a visibility check. After that it
     * follows playingState for the rest of the owner's lifecycle.
     */
    override fun onCreate() {
        baseActivity = getBaseActivity()
        val activity = baseActivity
        activity ?: return
        // The layout is attached to this view, so findViews can look up its children directly.
        LayoutInflater.from(activity).inflate(R.layout.subview_bottom_video_playing, this, true)
        findViews()
        bindClickListeners()
        refreshViews()

        // re-apply visibility hide if the panel should stay hidden
        if (nextViewsHidden) {
            hideNextViews()
        }
        postVisibilityCheck()

        // Runs once per distinct playingState value. A full refresh happens only on true, but
        // visibility is rechecked on both values so the bar hides when playback stops.
        val observer = Observer<Boolean> { playing ->
            if (playing) refreshViews()
            postVisibilityCheck()
        }
        // With the base activity as lifecycle owner, LiveData removes this observer when that
        // activity is destroyed.
        getBaseActivity()?.let { owner ->
            videoManager.playingState.distinctUntilChanged().observe(owner, observer)
        }
    }

    /**
     * Defers checkVisibility to a later pass on the UI thread instead of running it inline from
     * the caller.
     */
    private fun postVisibilityCheck() {
        post { checkVisibility() }
    }

    /**
     * The bar is shown only while playing with a non-empty queue. Showing attaches the listener
     * and lock receiver, and hiding detaches both. Any exception is recorded to Crashlytics rather
     * than thrown.
     */
    private fun checkVisibility() {
        try {
            if (videoManager.isPlaying && !queueHelper.videoList.isEmpty()) {
                videoManager.addListener(this)
                registerLockReceiver()
                visibility = VISIBLE
            } else {
                videoManager.removeListener(this)
                unregisterLockReceiver()
                visibility = GONE
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun findViews() {
        playingProgress = findViewById(R.id.pb_playing_video)
        progressBar = findViewById(R.id.pb_progressbar)
        coverImage = findViewById(R.id.iv_cover_playing_video)
        titleView = findViewById(R.id.tv_playing_video_title)
        authorView = findViewById(R.id.tv_playing_video_author)
        playButton = findViewById(R.id.iv_playing_play)
        nextButton = findViewById(R.id.iv_playing_next)
        prevButton = findViewById(R.id.iv_playing_prev)
        playButton = findViewById(R.id.iv_playing_play)
        nextTitleView = findViewById(R.id.tv_next_video_title)
        nextIndexView = findViewById(R.id.tv_next_video_index)
        queueButton = findViewById(R.id.iv_queue_playing)
        groupTitleAuthor = findViewById(R.id.group_video_title_author)
        // The progress scale is 0–100, matching the value computed in updateProgress.
        playingProgress?.progress = 0
        playingProgress?.max = 100
        // Keeps auto-resized text from shrinking below 9sp, converted to pixels for this screen.
        nextTitleView?.setMinTextSize(ConvertUtils.sp2px(9f).toFloat())
        nextIndexView?.setMinTextSize(ConvertUtils.sp2px(9f).toFloat())
    }

    /**
     * Each control does nothing on an empty queue. When the service is not running, the click only
     * starts the service with the matching action and returns.
     */
    private fun bindClickListeners() {
        videoManager.addListener(this)
        playButton?.setOnClickListener {
            if (queueHelper.videoList.isEmpty()) return@setOnClickListener
            if (!ensureServiceRunning("com.toh.mp3.music.player.Video.togglepause")) return@setOnClickListener
            // The current player state decides the action: a playing video is paused, anything
            // else is played, and each branch logs its own event.
            if (videoManager.playerHelper.isPlaying) {
                videoManager.playerHelper.pause(true)
                FirebaseEvents.logClickEvent(VideoMiniPlayerEv.PAUSE)
            } else {
                videoManager.playerHelper.play(true)
                FirebaseEvents.logClickEvent(VideoMiniPlayerEv.PLAY)
            }
        }
        nextButton?.setOnClickListener {
            if (queueHelper.videoList.isEmpty()) return@setOnClickListener
            if (!ensureServiceRunning("com.toh.mp3.music.player.Video.skip")) return@setOnClickListener
            videoManager.playerHelper.nextVideo()
            FirebaseEvents.logClickEvent(VideoMiniPlayerEv.NEXT)
        }
        prevButton?.setOnClickListener {
            if (queueHelper.videoList.isEmpty()) return@setOnClickListener
            if (!ensureServiceRunning("com.toh.mp3.music.player.Video.rewind")) return@setOnClickListener
            videoManager.playerHelper.previousVideo()
            FirebaseEvents.logClickEvent(VideoMiniPlayerEv.PREVIOUS)
        }
        // Shared by the title group and the cover image, so tapping either opens the full player
        // screen.
        val openScreen = View.OnClickListener {
            val ct = context
            ct?.run {
                startActivity(Intent(this, VideoPlayingActivity::class.java))
                FirebaseEvents.logClickEvent(VideoMiniPlayerEv.OPEN_PLAYER_VIDEO)
            }
        }
        listOf(groupTitleAuthor, coverImage).forEach {
            it?.setOnClickListener(openScreen)
        }
        // The event is logged before checking for a base activity, so it is recorded even when no
        // sheet can be shown.
        queueButton?.setOnClickListener {
            FirebaseEvents.logClickEvent(VideoMiniPlayerEv.OPEN_QUEUE)
            getBaseActivity()?.run {
                PlayingQueueBottomSheet.show(this)
            }
        }
    }

    /**
     * Only refreshes when the player is active; otherwise the bar keeps its last state.
     */
    override fun onResume() {
        if (VideoPlayerUtils.isVideoPlayerActive()) {
            postVisibilityCheck()
            refreshViews()
        }
    }

    /**
     * Re-adds the listener that onStop or checkVisibility may have removed while the view was
     * detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        videoManager.addListener(this) // add observer
        // re-apply visibility hide if the panel should stay hidden after re-attach
        if (nextViewsHidden) hideNextViews()
    }

    /**
     * titleView is null until onCreate binds views, so nothing happens before then. updatingViews
     * blocks nested calls from player callbacks fired during the update and is reset on each exit
     * path. An empty queue hides the whole bar.
     */
    private fun refreshViews() {
        // guard against NPE/recursive re-entry when views are not yet bound or player is hidden
        if (!VideoPlayerUtils.isVideoPlayerActive() || updatingViews) return
        val tView = titleView
        tView?.run {
            if (!updatingViews) {
                updatingViews = true
                if (queueHelper.videoList.isEmpty()) {
                    this@VideoMiniPlayerView.visibility = GONE
                    updatingViews = false
                    return
                }
                bindCurrentVideo()
                refreshPlayback()
                updatingViews = false
            }
        }
    }

    /**
     * With no current video, the title becomes null and currentDuration becomes 0. The bar is made
     * visible regardless.
     */
    private fun bindCurrentVideo() {
        if (!VideoPlayerUtils.isVideoPlayerActive()) return
        currentVideo = queueHelper.getCurrentVideo()
        currentDuration = currentVideo?.duration ?: 0
        visibility = VISIBLE
        titleView?.text = currentVideo?.displayName
        VideoUtils.loadThumbnail(coverImage, currentVideo)
    }

    /**
     * The repeat mode is turned into two flags: mode 0 passes false, false; mode 1 passes true,
     * false; mode 2 passes true, true. A null result shows the end label. The index shows the
     * one-based current position, so position 2 in a five-video queue reads "#3/5".
     */
    private fun updateNextInfo() {
        if (!VideoPlayerUtils.isVideoPlayerActive()) return
        val tView = nextTitleView
        tView?.run {
            if (!queueHelper.videoList.isEmpty()) {
                val repeatMode: Int =
                    PreferenceHelper.getVideoRepeatMode(BaseApplication.getInstance())

                val nextVideo: Video? =
                    queueHelper.getNextVideo(repeatMode != 0, repeatMode == 2)
                if (nextVideo != null) {
                    val nextTitle = ">> ${nextVideo.displayName}"
                    text = nextTitle
                } else {
                    text = ">> (" + this@VideoMiniPlayerView.context.getString(R.string.str_end_txt) + ")"
                }

                val pos = queueHelper.position + 1
                nextIndexView?.text = "#$pos/${queueHelper.videoList.size}"
            }
        }
    }

    /**
     * Besides swapping the icon, it also syncs the progress bar to the player's current position.
     */
    override fun updatePlayButton() {
        if (!VideoPlayerUtils.isVideoPlayerActive()) return
        playButton?.run {
            if (videoManager.playerHelper.isPlaying) {
                setImageResource(R.drawable.ic_mini_player_pause)
            } else {
                setImageResource(R.drawable.ic_mini_player_play)
            }
            updateProgress(videoManager.playerHelper.currentPosition)
        }
    }

    /**
     * Sets progress from MusicUtils.percentOf of the position against currentDuration, on the
     * 0–100 scale set in findViews.
     */
    private fun updateProgress(currentPosition: Int) {
        if (!VideoPlayerUtils.isVideoPlayerActive()) return
        playingProgress?.run {
            progress = MusicUtils.percentOf(currentPosition.toLong(), currentDuration)
        }
    }

    /**
     * Passes the full duration so the bar ends at its maximum when the video finishes.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        if (!VideoPlayerUtils.isVideoPlayerActive()) return
        updateProgress(currentDuration.toInt())
    }

    override fun onPlaybackProgress(progress: Int) {
        if (!VideoPlayerUtils.isVideoPlayerActive()) return
        updateProgress(progress)
    }

    /**
     * A new start can mean a different video, so title, thumbnail and next info are all rebuilt.
     */
    override fun onPlaybackStarted() {
        if (!VideoPlayerUtils.isVideoPlayerActive()) return
        refreshViews()
    }

    override fun onPlaybackReset() {
        if (!VideoPlayerUtils.isVideoPlayerActive()) return
        refreshViews()
    }

    /**
     * Pausing and releasing change only the play state, so only the icon and progress are updated.
     */
    override fun onPlaybackPaused() {
        if (!VideoPlayerUtils.isVideoPlayerActive()) return
        updatePlayButton()
    }

    override fun onPlayerReleased() {
        if (!VideoPlayerUtils.isVideoPlayerActive()) return
        updatePlayButton()
    }

    /**
     * Only the player listener is removed here, and only while the player is active. The lock
     * receiver stays registered until onDestroy or checkVisibility removes it.
     */
    override fun onStop() {
        if (!VideoPlayerUtils.isVideoPlayerActive()) return
        videoManager.removeListener(this) // remove observer
    }

    /**
     * Cleans up unconditionally, unlike onStop.
     */
    override fun onDestroy() {
        videoManager.removeListener(this) // remove observer
        unregisterLockReceiver()
    }

    /**
     * Landscape hides the bar without detaching the listener or receiver. Any other orientation
     * reruns checkVisibility, which restores or hides it based on playback.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super<BaseLifeCycleView>.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            visibility = GONE
        } else {
            postVisibilityCheck()
        }
    }

    /**
     * The flag is cleared before the call, so a repeated call does nothing.
     */
    private fun unregisterLockReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false
            context?.unregisterReceiver(lockScreenReceiver)
        }
    }

    /**
     * Marked not exported, so only broadcasts from this app reach the receiver.
     */
    private fun registerLockReceiver() {
        if (receiverRegistered) return
        receiverRegistered = true
        ContextCompat.registerReceiver(
            context,
            lockScreenReceiver,
            IntentFilter("com.toh.mp3.music.player.LOCK_SCREEN_ACTION"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Needs both authorView and nextTitleView bound; otherwise the button, gravity and next line
     * are left untouched.
     */
    private fun refreshPlayback() {
        if (!VideoPlayerUtils.isVideoPlayerActive()) return
        if (authorView == null || nextTitleView == null) return
        updatePlayButton() // play or pause
        applyTitleGravity() // center the author text view
        updateNextInfo()
    }

    /**
     * Applies the centering once per instance; later calls return at the flag check.
     */
    private fun applyTitleGravity() {
        if (!VideoPlayerUtils.isVideoPlayerActive()) return
        val title = authorView ?: return
        // apply author gravity only once
        if (titleGravityApplied) return
        titleGravityApplied = true
        title.gravity = Gravity.CENTER
    }

    /**
     * Also sets the flag, so onCreate and onAttachedToWindow hide these two views again after the
     * view is rebuilt or re-attached.
     */
    private fun hideNextViews() {
        nextViewsHidden = true
        queueButton?.visibility = GONE
        nextIndexView?.visibility = GONE
    }
}
