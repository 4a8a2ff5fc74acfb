/*
 * Runs video playback in the background as a media browser service, mirroring the shared video
 * player's state into a MediaSession and a notification. Session callbacks, start-command actions
 * and local refresh broadcasts become calls on the shared playerHelper and queueManager. onCreate
 * wires things up in order: notification, lifecycle moved to RESUMED so LiveData observers
 * deliver, database observers, player listener, session, then the first notification update.
 * Player callbacks and favorites changes lead into updateNotification, which pushes metadata,
 * playback state and notification in that order. onDestroy clears the session field at once and
 * releases the old session on a separate thread.
 */
package com.obralix.music.services.video

import analytics.FirebaseEvents
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media.MediaBrowserServiceCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.toh.mp3.music.player.R
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.videos.Video
import com.obralix.music.data.models.videos.VideoEntity
import com.obralix.music.ui.video.player.VideoPlayerCallback
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.utils.MusicUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media.MediaButtonReceiver
import app.di.AppModule
import java.util.Calendar

class VideoService : MediaBrowserServiceCompat(), LifecycleOwner, VideoPlayerCallback {

    /**
     * Each construction sets the companion firstLaunch flag, so isActive reports true from
     * construction until onCreate or onBind clears it and sets serviceRunning instead.
     */
    init {
        firstLaunch = true
    }

    // Bit flags marking that the first emission of each observed LiveData was skipped
    var initFlags = 0

    /**
     * Null until setupMediaSession runs and again after onDestroy; updateMediaMetadata and
     * updatePlaybackState both check it, so updates made while it is null are dropped.
     */
    var mediaSession: MediaSessionCompat? = null
    /**
     * Replaced by each favorites emission; it starts empty, so isFavorite returns false until the
     * first emission arrives.
     */
    private var favoriteIds: Set<Long> = HashSet()
    /**
     * Set by onPlay; once it is true, updatePlaybackState removes any queued stateUpdater before
     * publishing.
     */
    var playPending = false
    /**
     * Favorite status last pushed to the notification; updateFavorites compares against it so only
     * a change of status triggers a redraw.
     */
    private var favorite = false

    /**
     * Picked on first use by platform level: API 24 and above gets StandardVideoNotification,
     * older levels CustomVideoNotification.
     */
    private val notification: BaseVideoNotificationHelper by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            StandardVideoNotification()
        else
            CustomVideoNotification()
    }
    /**
     * Main-looper handler used only to post stateUpdater after a delay and to cancel that post.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * onPlay posts this 200 ms after play. While playPending is set, each updatePlaybackState
     * call removes any still-queued post of it, so a direct update replaces the delayed one.
     */
    val stateUpdater = Runnable {
        updatePlaybackState()
    }

    private var refreshReceiver: RefreshReceiver? = null
    /**
     * Registered on the app-local broadcast manager, so it only hears broadcasts sent within this
     * process, such as the one from RefreshNotifier.sendRefreshBroadcast.
     */
    inner class RefreshReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.toh.mp3.music.player.Video.refresh_notification") showNotification()
        }
    }

    /**
     * The null check keeps repeated calls from registering a second receiver.
     */
    private fun registerRefreshReceiver() {
        if (refreshReceiver == null) {
            refreshReceiver = RefreshReceiver()
            val localBroadcastManager = LocalBroadcastManager.getInstance(this)
            val intentFilter = IntentFilter("com.toh.mp3.music.player.Video.refresh_notification")
            localBroadcastManager.registerReceiver(refreshReceiver!!, intentFilter)
        }
    }

    /**
     * Clears the field even when nothing was registered, so a later registerRefreshReceiver call
     * registers afresh.
     */
    private fun unregisterRefreshReceiver() {
        refreshReceiver?.let {
            val localBroadcastManager = LocalBroadcastManager.getInstance(this)
            localBroadcastManager.unregisterReceiver(it)
        }
        refreshReceiver = null
    }

    private val serviceLifecycle by lazy { ServiceLifecycle(this) }

    override val lifecycle: ServiceLifecycle
        get() = serviceLifecycle

    /**
     * Exposes state setters so the service drives its own lifecycle: RESUMED makes LiveData
     * observers owned by this service active, and DESTROYED removes them and cancels
     * lifecycleScope.
     */
    inner class ServiceLifecycle(private val owner: LifecycleOwner) : LifecycleRegistry(owner) {
        fun markResumed() {
            currentState = State.RESUMED
        }

        fun markCreated() {
            currentState = State.CREATED
        }
        fun markDestroyed() {
            currentState = State.DESTROYED
        }
    }

    /**
     * Carries no methods; binding is only used to mark the service as running.
     */
    inner class LocalBinder : Binder()

    override fun onBind(intent: Intent?): IBinder? {
        serviceRunning = true
        firstLaunch = false
        return LocalBinder()
    }

    override fun onCreate() {
        super.onCreate()
        serviceRunning = true
        firstLaunch = false
        notification.attachService(this)
        notification.showNotification()
        // Must go through CREATED and reach RESUMED before the observers below are registered, or
        // their LiveData would not deliver.
        serviceLifecycle.markCreated()
        serviceLifecycle.markResumed()
        // Reset so that each of the two observers below skips exactly its first emission after
        // creation.
        initFlags = 0
        // The first emission only sets bit 0b01; each later emission hands the full id set to the
        // queue manager.
        AppModule.getInstance().videoDb.getVideoIds().observe(this) {
            if (initFlags and 0b01 != 0b01) {
                initFlags = initFlags or 0b01
            } else {
                VideoPlayerManager.getInstance().queueManager.setFavoriteIds(it!!)
            }
        }
        // The first emission only sets bit 0b10; later non-negative ids are looked up off the main
        // thread, e.g. id 42 loads getVideoById(42) on Default and, if found, sets it as current
        // video on Main; negative ids are ignored.
        AppModule.getInstance().videoDb.getModifiedVideoId().observe(this) {
            if (initFlags and 0b10 != 0b10) {
                initFlags = initFlags or 0b10
            } else if (it!! >= 0) {
                lifecycleScope.launch(Dispatchers.Default) {
                    AppModule.getInstance().videoDb.getVideoById(it)?.let {
                        withContext(Dispatchers.Main) {
                            VideoPlayerManager.getInstance().queueManager.setCurrentVideo(it)
                        }
                    }
                }
            }
        }
        // Registers this service as a VideoPlayerCallback, which routes onPlaybackStarted,
        // onPlaybackReset and onPlayerReleased here.
        VideoPlayerManager.getInstance().addListener(this)
        // The session has to exist before updateNotification, otherwise its metadata and state
        // updates hit the null check and are lost.
        setupMediaSession()
        updateNotification()
        registerRefreshReceiver()
        // Unlike the two observers above, this one does not skip its first emission, so favorites
        // are loaded straight away.
        AppModule.getInstance().videoDb.playlistDao.getFavoriteChangeLD()
            .observe(this, favoritesObserver)
    }

    override fun onDestroy() {
        // Captured before the field is cleared, so the old session can be released on a background
        // thread while later updates find null.
        val escapedMediaSession = mediaSession
        serviceLifecycle.markDestroyed()
        mediaSession = null
        VideoPlayerManager.getInstance().postPlayingState(false)
        unregisterRefreshReceiver()
        serviceRunning = false
        // Session release and notification.stop run off the main thread; releaseSession swallows
        // any exception they throw.
        Thread {
            releaseSession(escapedMediaSession)
        }.start()
        super.onDestroy()
    }

    private val favoritesObserver = Observer<Set<Long>> {
        updateFavorites(it)
    }

    /**
     * Example: with current video id 7, favorites changing from {3} to {3,7} flips favorite to
     * true and redraws; a later change to {3,7,9} keeps it true and nothing is redrawn.
     */
    private fun updateFavorites(favoriteIds: Set<Long>) {
        this.favoriteIds = favoriteIds
        val favorite = isFavorite(queueManager.currentVideo)
        if (favorite != this.favorite) {
            this.favorite = favorite
            updateNotification()
        }
    }

    fun isFavorite(video: Video?) : Boolean {
        return video != null && favoriteIds.contains(video.id)
    }

    /**
     * Publishes a fixed action mask, playing or paused from playerHelper.isPlaying, the player
     * position and speed, and the current video id as active queue item, or 0 when there is none;
     * any exception is recorded to Crashlytics instead of being thrown.
     */
    fun updatePlaybackState() {
        if (playPending) handler.removeCallbacks(stateUpdater)
        try {
            val position = playerHelper.currentPosition
            val videoEntity: VideoEntity? = queueManager.currentVideo
            val videoId = videoEntity?.id
            val state = PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or
                            PlaybackStateCompat.ACTION_PAUSE or
                            PlaybackStateCompat.ACTION_PLAY_PAUSE or
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                            PlaybackStateCompat.ACTION_STOP or
                            PlaybackStateCompat.ACTION_SEEK_TO
                )
                .setState(
                    if (playerHelper.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                    position.toLong(), playerHelper.speed
                )
                .setActiveQueueItemId(videoId ?: 0L)
            addCustomActions(state)
            mediaSession?.setPlaybackState(state.build())
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * With no current video nothing is added, so the favorite and close buttons appear only while
     * a video is current; their action strings must match the cases in onCustomAction.
     */
    private fun addCustomActions(builder: PlaybackStateCompat.Builder?) {
        val video = queueManager.currentVideo ?: return
        val icon = if (isFavorite(video)) {
            R.drawable.ic_noti_favorite
        }
        else {
            R.drawable.ic_noti_favorite_default
        }
        builder?.addCustomAction(
            "vv_action_favorit",
            getString(R.string.str_tab_favorite_title),
            icon
        )
        builder?.addCustomAction(
            "vv_action_close",
            getString(R.string.str_text_close),
            R.drawable.ic_close
        )
    }

    /**
     * Media button intents are sent to MediaButtonReceiver through a broadcast pending intent,
     * which the session also registers as its media button receiver.
     */
    fun setupMediaSession() {
        val mediaButtonReceiverComponentName = ComponentName(applicationContext, MediaButtonReceiver::class.java)
        val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        mediaButtonIntent.component = mediaButtonReceiverComponentName
        val pendingIntent = PendingIntent.getBroadcast(applicationContext, 0, mediaButtonIntent, MusicUtils.getPendingIntentFlags())
        val session = MediaSessionCompat(this, "ExampleSoft VideoPlayer", mediaButtonReceiverComponentName, pendingIntent)
        mediaSession = session
        session.setCallback(object : MediaSessionCompat.Callback() {
            private val eventCategory = "video_notification"

            // Besides starting playback, schedules stateUpdater 200 ms later so the session state
            // is published again after play begins.
            override fun onPlay() {
                FirebaseEvents.logPopupEvent(eventCategory, "play", "")
                playerHelper.play(true)
                playPending = true
                handler.postDelayed(stateUpdater, 200)
            }

            override fun onPause() {
                FirebaseEvents.logPopupEvent(eventCategory, "pause", "")
                playerHelper.pause()
            }

            override fun onSkipToNext() {
                FirebaseEvents.logPopupEvent(eventCategory, "next", "")
                playerHelper.nextVideo()
            }

            override fun onSkipToPrevious() {
                FirebaseEvents.logPopupEvent(eventCategory, "previous", "")
                playerHelper.previousVideo()
            }

            // Fast forward skips to the next video rather than seeking, and is not logged.
            override fun onFastForward() {
                playerHelper.nextVideo()
            }

            // pos.toInt() keeps only the low 32 bits, so positions above Int.MAX_VALUE wrap
            // around.
            override fun onSeekTo(pos: Long) {
                FirebaseEvents.logPopupEvent(eventCategory, "seek", "")
                playerHelper.seekTo(pos.toInt())
            }

            override fun onSetPlaybackSpeed(speed: Float) {
                playerHelper.setPlaybackSpeed(speed)
            }

            // Favorite toggling runs the database write on a new thread, removing or adding based
            // on the current isFavorite result; close stops playback first and then stops the
            // service.
            override fun onCustomAction(action: String?, extras: Bundle?) {
                when (action) {
                    "vv_action_favorit" -> {
                        val video = queueManager.currentVideo
                        if (video != null) {
                            Thread {
                                if (isFavorite(video)) {
                                    FirebaseEvents.logPopupEvent(eventCategory, "un_favourite", "")
                                    // -99999 is the favorites playlist
                                    AppModule.getInstance().videoDb.playlistDao.removeVideosFromPlaylist(-99999L, listOf(video))
                                }
                                else {
                                    FirebaseEvents.logPopupEvent(eventCategory, "favourite", "")
                                    AppModule.getInstance().videoDb.playlistDao.addToFavorites(video.id)
                                }
                            }.start()
                        }
                    }
                    "vv_action_close" -> {
                        FirebaseEvents.logPopupEvent(eventCategory, "close", "")
                        stopPlayback()
                        stopSelf()
                    }
                }
            }
        })
        // Sets flags, media button receiver, active state and queue title; sessionToken is
        // assigned only when the session has a controller, and any failure here is printed and
        // recorded, not rethrown.
        try {
            session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            session.setMediaButtonReceiver(pendingIntent)
            session.isActive = true
            session.setQueueTitle(applicationContext.getString(R.string.str_play_queue_t))
            if (session.controller != null) {
                sessionToken = session.sessionToken
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Any exception from release or notification.stop is ignored.
     */
    private fun releaseSession(mediaSession: MediaSessionCompat?) {
        try {
            mediaSession?.release()
            notification.stop()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Returning null refuses every browser connection, so clients reach playback only through the
     * session and notification.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? = null

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(ArrayList())
    }

    /**
     * Maps start-command actions to player calls: stop pauses like pause, togglepause picks by
     * isPlaying, quitservice matches the close custom action, BIND_VIDEO_SERVICE redraws the
     * notification, and the actions with empty bodies do nothing.
     */
    private fun handleAction(action: String) {
        when(action) {
            "com.toh.mp3.music.player.Video.play" -> playerHelper.play(true)
            "com.toh.mp3.music.player.Video.pause" -> playerHelper.pause(true)
            "com.toh.mp3.music.player.Video.stop" -> playerHelper.pause(true)
            "com.toh.mp3.music.player.Video.skip" -> playerHelper.nextVideo()
            "com.toh.mp3.music.player.Video.rewind" -> playerHelper.previousVideo()
            "com.toh.mp3.music.player.Video.rewindhandset" -> playerHelper.previousVideo()
            "com.toh.mp3.music.player.Video.pre10s" -> {}
            "com.toh.mp3.music.player.Video.togglepause" -> if (playerHelper.isPlaying) {
                playerHelper.pause(true)
            }
            else {
                playerHelper.play(true)
            }
            "com.toh.mp3.music.player.Video.addremovefav", "com.toh.mp3.music.player.Video.favorites" -> {
                queueManager.currentVideo
                    ?.let { video -> Thread { updateFavoriteAsync(video) }.start() }
            }
            "com.toh.mp3.music.player.Video.shuffle" -> {}
            "com.toh.mp3.music.player.Video.repeat" -> {}
            "com.toh.mp3.music.player.Video.quitservice" -> {
                stopPlayback()
                stopSelf()
            }
            "com.toh.mp3.music.player.Video.quitorpause" -> {}
            "com.obralix.music.app_widget_queue.CLICK_SONG" -> {}
            "com.toh.mp3.music.player.Video.BIND_VIDEO_SERVICE" -> {
                updateNotification()
            }
        }
    }

    /**
     * Runs on the caller's thread; handleAction calls it from a new thread.
     */
    private fun updateFavoriteAsync(video: Video) {
        if (isFavorite(video)) AppModule.getInstance().videoDb.playlistDao.removeVideosFromPlaylist(-99999L, listOf(video))
        else AppModule.getInstance().videoDb.playlistDao.addToFavorites(video.id)
    }

    /**
     * Turns off notification updates through setShouldUpdate(false) first; then it pauses if
     * playing, otherwise refreshes the notification directly.
     */
    fun stopPlayback() {
        notification.setShouldUpdate(false)
        if (playerHelper.isPlaying) playerHelper.pause(true) else notification.refresh()
    }

    /**
     * A null intent only re-shows the notification; START_NOT_STICKY tells the system not to
     * recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        notification.attachService(this)
        if (intent == null) {
            notification.showNotification()
        }
        intent?.action?.let {
            handleAction(it)
        }
        return START_NOT_STICKY
    }

    /**
     * Does nothing when no video is current.
     */
    fun showNotification() {
        if (queueManager.currentVideo != null)
            notification.refresh()
    }

    /**
     * Stops the service when playback starts with an empty video list.
     */
    override fun onPlaybackStarted() {
        super.onPlaybackStarted()
        // Stops the service when onPlaybackStarted finds the queue empty.
        if (VideoPlayerManager.getInstance().queueManager.videoList.isEmpty()) stopSelf()
    }

    /**
     * Recomputes the stored favorite flag for the new current video, so later favorites emissions
     * compare against the right video.
     */
    override fun onPlaybackReset() {
        favorite = isFavorite(queueManager.currentVideo)
        updateNotification()
    }

    override fun getLifeCycle(): Lifecycle {
        return lifecycle
    }

    /**
     * Delegates to stopAll, which cancels the pending state post before redrawing.
     */
    override fun onPlayerReleased() {
        stopAll()
    }

    /**
     * Cancels any queued stateUpdater first, so a delayed post does not publish again after this
     * update.
     */
    fun stopAll() {
        handler.removeCallbacks(stateUpdater)
        showNotification()
        updatePlaybackState()
    }

    fun updateNotification() {
        updateMediaMetadata()
        updatePlaybackState()
        showNotification()
    }

    /**
     * The artist key carries the formatted duration text, track number is queue position plus one
     * (position 0 gives 1), the year comes from dateAdded seconds turned into milliseconds, and
     * album art is set to null.
     */
    private fun updateMediaMetadata() {
        val video = VideoPlayerManager.getInstance().queueManager.currentVideo
        val session = mediaSession ?: return
        if (video == null) {
            session.setMetadata(null)
            return
        }
        val duration = MusicUtils.formatDuration(video.duration)
        val builder = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, duration)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, video.artist)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, video.album)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, video.displayName)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, video.duration)
            .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, queueManager.position + 1L)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = video.dateAdded * 1000L
        builder
            .putLong(MediaMetadataCompat.METADATA_KEY_YEAR, calendar.get(Calendar.YEAR).toLong())
            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null)
            .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, queueManager.videoList.size.toLong())
        mediaSession?.setMetadata(builder.build())

    }

    /**
     * RefreshNotifier.sendRefreshBroadcast does nothing for a null context; otherwise it sends the
     * action that RefreshReceiver filters on.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class RefreshNotification {
        companion object RefreshNotifier {
            fun sendRefreshBroadcast(context: Context?) {
                context?.let {
                    val intent = Intent("com.toh.mp3.music.player.Video.refresh_notification")
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                }
            }
        }
    }

    companion object {
        /**
         * Process-wide flags shared by all instances: firstLaunch from construction until create
         * or bind, serviceRunning from create or bind until destroy.
         */
        private var firstLaunch = false
        private var serviceRunning = false
        private var defaultBitmap: Bitmap? = null

        fun isFirstLaunch() = firstLaunch

        fun isServiceRunning(): Boolean {
            return serviceRunning
        }

        /**
         * Uses the non-short-circuit or; true from construction until onDestroy.
         */
        fun isActive() = isServiceRunning() or isFirstLaunch()

        /**
         * Caches the bitmap and rebuilds it only when it is missing or has been recycled.
         */
        fun loadDefaultBitmap(): Bitmap? {
            if (defaultBitmap == null || defaultBitmap?.isRecycled == true) {
                defaultBitmap = drawableToBitmap(
                    AppCompatResources.getDrawable(
                        BaseApplication.appContext,
                        R.drawable.bg_video_default
                    )
                )
            }
            return defaultBitmap
        }

        /**
         * Sizes the bitmap from the drawable's intrinsic width and height and draws the drawable
         * across the whole canvas.
         */
        private fun drawableToBitmap(drawable: Drawable?): Bitmap? {
            if (drawable == null) return null
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

        /**
         * Resolved on first access from the VideoPlayerManager singleton and kept for the life of
         * the process, as is playerHelper below.
         */
        val queueManager by lazy { VideoPlayerManager.getInstance().queueManager }

        val playerHelper by lazy { VideoPlayerManager.getInstance().playerHelper }
    }
}
