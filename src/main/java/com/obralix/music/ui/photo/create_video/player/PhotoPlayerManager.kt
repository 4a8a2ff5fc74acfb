/*
 * Plays one audio track with an optional length cap and start offset, and sends its state out to
 * registered PlayerController listeners. The outer manager holds the chosen source, the cap, the
 * offset and a shared millisecond position. Its inner PlayerHelper wraps a MediaPlayer, re-sends
 * each control call as a message to a dedicated handler thread, and posts listener callbacks to
 * the main thread. Listeners join through addListener, which also observes their lifecycle; once
 * none are left, a release of the player is posted. With no source set, or after preparing fails,
 * the helper runs suspended: it drives no MediaPlayer and a 500 ms tick moves the position forward
 * as a simulated clock.
 */
package com.obralix.music.ui.photo.create_video.player

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.PowerManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ToastUtils
import com.toh.mp3.music.player.R
import com.obralix.music.BaseApplication
import com.obralix.music.data.models.Song
import com.obralix.music.ui.photo.create_video.choose_music.music_library.MusicLibrary
import com.obralix.music.utils.getRawResourceUri
import com.utility.DebugLog
import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Acts as a lifecycle observer of each listener's owner, so pausing, stopping and context capture
 * follow the screens that use the player.
 */
@Suppress("DEPRECATION")
class PhotoPlayerManager : DefaultLifecycleObserver {
    companion object

    /**
     * The player reads song first, then library, when setting a data source; when both are null,
     * load puts the helper into suspended mode.
     */
    private var song: Song? = null
    private var library: MusicLibrary? = null
    private var context: Context? = null
    private var position: Int = 0
    /**
     * A value of zero or below means no cap; a positive value stops playback at that many
     * milliseconds and turns on looping when the track is shorter.
     */
    private var maxDuration: Int = -1
    /**
     * Offset in milliseconds into the track where playback begins, and where it restarts on each
     * loop pass.
     */
    private var startPosition: Int = -1

    /**
     * Used as a weak set (values are Unit), so a listener that is never removed does not keep its
     * screen in memory.
     */
    private val listeners by lazy { WeakHashMap<PlayerController, Unit>() }
    /**
     * Main-thread handler; every fan-out to listeners and the loadSong callback go through it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The only token this manager passes to release, from releaseTask.
     */
    private val releaseToken = ReleaseToken()

    val playerHelper by lazy { PlayerHelper() }
    private val audioHelper by lazy { AudioHelper().apply { setPlayerHelper(playerHelper) } }

    /**
     * SupervisorJob keeps one failed background release from cancelling the scope for later ones.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Posted to the main handler when the last listener leaves and cancelled if a new listener
     * arrives first, so a quick remove-then-add keeps the same player.
     */
    private val releaseTask = kotlinx.coroutines.Runnable {
        playerHelper.release(releaseToken)
    }

    private val playerThread by lazy { HandlerThread("Photo player thread").apply { start() } }
    /**
     * Created lazily, which also starts playerThread; PlayerHelper compares against its looper to
     * decide whether to run a call or send it on as a message.
     */
    private val playerHandler by lazy { PlayerMessageHandler(playerHelper, playerThread.looper) }

    /**
     * Only records the new source and resets the position; nothing is prepared until the next play
     * or prepare.
     */
    fun load(song: Song?, library: MusicLibrary?, maxDuration: Int = -1, startPosition: Int = 0) {
        this.song = song
        this.library = library
        this.maxDuration = maxDuration
        this.startPosition = startPosition
        this.position = 0
        // For example, load(null, null) suspends the helper, so play then only runs the simulated
        // clock.
        playerHelper.setSuspended(song == null && library == null)
    }

    fun removeListener(listener: PlayerController) {
        listeners.remove(listener)
        // Runs for every removal, including removal of an entry that is not present, so an empty
        // map always posts a release.
        if (listeners.isEmpty()) {
            handler.post(releaseTask)
        }
    }

    fun addListener(listener: PlayerController) {
        // Only the first listener of a session registers the noisy receiver and cancels a pending
        // release; release unregisters it again.
        if (listeners.isEmpty()) {
            handler.removeCallbacks(releaseTask)
            audioHelper.registerNoisyReceiver()
        }
        listeners[listener] = Unit
        // Adding the observer again for the same lifecycle has no extra effect, so repeated adds
        // do not cause repeated callbacks.
        listener.getLifeCycle()?.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // The stored context is what prepare uses to resolve a library raw resource; without
        // onStart having run, library tracks get no data source.
        if (owner is AppCompatActivity) {
            context = owner
        } else if (owner is Fragment) {
            context = owner.context
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        playerHelper.pause()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        // Only owners that are themselves PlayerController are removed here; other owners stay
        // registered until removeListener is called.
        if (owner is PlayerController) {
            removeListener(owner)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    inner class PlayerHelper {
        /**
         * Volatile because it is read from the main thread (getPlayer, the progress fan-out) while
         * the player thread writes it.
         */
        @Volatile internal var mediaPlayer: MediaPlayer? = null
        @Volatile private var prepared = false
        @Volatile private var completed = false
        @Volatile private var started = false
        /**
         * Stands in for isPlaying while suspended; set by play and cleared by pause.
         */
        private var pending = false
        private var suspended = false
        /**
         * Real player position seen at the previous progress tick; updateProgress uses it to
         * advance position by the real elapsed time.
         */
        private var lastPosition = 0
        /**
         * Carries prepare's autoPlay flag to onPrepared: true means start playing once prepared,
         * false means only seek.
         */
        @Volatile private var idle = true

        private val listener: PlayerListener = PlayerListener()

        private val progressRunnable: Runnable = object : Runnable {
            override fun run() {
                // Example: maxDuration 30000. Ticks run until position reaches 30000, then
                // playback is marked completed, paused, clamped to exactly 30000 and onCompletion
                // is fired.
                if (maxDuration > 0) {
                    if (position < maxDuration) {
                        updateProgress(this)
                    } else {
                        completed = true
                        pause()
                        position = maxDuration
                        listener.onCompletion(mediaPlayer)
                    }
                } else {
                    updateProgress(this)
                }
            }
        }

        fun isIdle() = idle

        fun isCompleted() = completed

        fun isSuspended() = suspended

        fun isPrepared() = prepared

        fun isStarted() = started

        fun getPlayer() = mediaPlayer

        fun getPlayerListener() = listener

        fun setSuspended(suspended: Boolean) {
            this.suspended = suspended
        }

        fun setPosition(position: Int) {
            this@PhotoPlayerManager.position = position
        }

        fun play() {
            // Suspended play needs no MediaPlayer: it sets the pending flag, restarts from zero
            // after completion and lets progressRunnable move the clock.
            if (suspended) {
                pending = true
                if (completed) {
                    completed = false
                    position = 0
                }
                audioHelper.audioFocusHelper.requestFocus()
                playerHandler.post(progressRunnable)
                listener.onPlayStateChanged()
                return
            }
            // Off the player thread this only queues MESSAGE_PLAY and returns, and the remaining
            // steps run when that message is handled.
            if (postToPlayerThread(PlayerMessageHandler.MESSAGE_PLAY)) return
            if (mediaPlayer == null)
                initPlayer()
            // After completion, the track seeks back to startPosition and play is posted again, so
            // the seek is issued before start is called.
            if (completed) {
                completed = false
                position = 0
                seekTo(startPosition)
                playerHandler.post {
                    play()
                }
                return
            }
            if (prepared) {
                // Reads started before startPlayback sets it, so the restore seek happens only on
                // a first start and not on a resume.
                val resume = started
                startPlayback()
                if (resume.not() && position > 0) {
                    // fromUser is true so the seek goes through the loop mapping; see seekTo.
                    seekTo(position, true)
                }
            } else {
                prepare()
            }
        }

        fun pause() {
            if (suspended) {
                if (isPlaying()) {
                    pending = false
                    listener.onPlayStateChanged()
                    playerHandler.removeCallbacks(progressRunnable)
                }
                return
            }
            if (postToPlayerThread(PlayerMessageHandler.MESSAGE_PAUSE)) return
            var isStarted = isPlaying()
            // A started track shorter than one second may already report not playing, so it is
            // paused and listeners are notified anyway.
            if (started && (mediaPlayer?.duration ?: 0) < 1000) {
                isStarted = true
            }
            playerHandler.removeCallbacks(progressRunnable)
            if (isStarted) {
                mediaPlayer?.pause()
                listener.onPlayStateChanged()
            }
        }

        fun prepare(autoPlay: Boolean = true) {
            if (suspended) {
                return
            }
            if (postToPlayerThread(PlayerMessageHandler.MESSAGE_PREPARE, autoPlay)) return
            // Clearing these flags first makes getPosition report 0 and isPlaying report false
            // until the new source is prepared.
            completed = false
            prepared = false
            started = false
            if (mediaPlayer == null)
                initPlayer()
            try {
                idle = autoPlay
                mediaPlayer?.apply {
                    // Resetting first is needed because setDataSource is only valid on an idle
                    // player, and the same instance is reused for every source.
                    reset()
                    if (song != null) {
                        setDataSource(song!!.data)
                    } else if (library != null) {
                        context?.let {
                            setDataSource(it, getRawResourceUri(it, library!!.nameResource))
                        }
                    }
                    prepare()
                }
            } catch (throwable: Throwable) {
                // Any failure to set the source or prepare switches to suspended mode for good,
                // until load is called again; with autoPlay, play then starts the simulated clock.
                suspended = true
                if (autoPlay) {
                    play()
                }
            }
        }

        fun release(privateRelease: ReleaseToken) {
            if (postToPlayerThread(PlayerMessageHandler.MESSAGE_RELEASE, privateRelease)) return
            prepared = false
            started = false
            position = 0
            lastPosition = 0
            // The field is cleared before the background release, so a later call builds a new
            // player instead of touching the one being released.
            val releasedPlayer = mediaPlayer
            if (releasedPlayer != null) {
                mediaPlayer = null
                // Release runs on the IO dispatcher, so the player thread is not blocked and can
                // take further messages.
                scope.launch(Dispatchers.IO) {
                    try {
                        releasedPlayer.release()
                    } catch (ignored: Exception) {
                    }
                }
            }
            audioHelper.unregisterNoisyReceiver()
        }

        fun seekTo(msec: Int, fromUser: Boolean = false) {
            if (suspended) {
                position = msec
                // A suspended seek reports completion straight away, except for user seeks, which
                // report nothing.
                if (!fromUser) {
                    listener.onSeekComplete(mediaPlayer)
                }
                return
            }
            if (postToPlayerThread(PlayerMessageHandler.MESSAGE_SEEK_TO, Pair(msec, fromUser))) return

            var seekTime = msec
            // Only user seeks are mapped into the looped track. Example: duration 10000 and
            // startPosition 2000 give a loop length of 8000, so msec 9000 becomes 2000 + 1000 =
            // 3000 and msec 5000 becomes 7000.
            if (fromUser) {
                completed = false
                position = msec
                val trackDuration = getDuration()
                if (isLoopNeeded() && trackDuration != null) {
                    if (trackDuration > 0) {
                        // If the loop length is zero or negative, the modulo would divide by zero;
                        // the trackDuration > 0 check does not guard against that.
                        val duration = trackDuration - startPosition
                        seekTime = if (msec > duration) {
                            startPosition + (msec % duration)
                        } else {
                            msec + startPosition
                        }
                    }
                }
            }
            DebugLog.loge("seekTo fromUser: $fromUser mStartPosition: $startPosition msec: $msec duration: ${getDuration()} mMaxDuration: $maxDuration seekToMs: $seekTime")
            // SEEK_CLOSEST, available from API 26, lands on the exact millisecond; older versions
            // use the default seek, which may land on a nearby sync point.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer?.seekTo(seekTime.toLong(), MediaPlayer.SEEK_CLOSEST)
            } else {
                mediaPlayer?.seekTo(seekTime)
            }
        }

        fun loadSong(song: Song, callback: (success: Boolean) -> Unit) {
            // Always runs on the player thread so the temporary state swap below cannot interleave
            // with other player work.
            if (Looper.myLooper() != playerHandler.looper) {
                playerHandler.post { loadSong(song, callback) }
                return
            }
            val oldSong = this@PhotoPlayerManager.song
            // This only checks that the song can be prepared, on a separate player so nothing
            // starts, and the previous song and suspended flag are restored afterwards.
            val oldSuspended = suspended
            suspended = false
            this@PhotoPlayerManager.song = song
            val success = try {
                MediaPlayer().run {
                    try {
                        setDataSource(song.data)
                        prepare()
                        true
                    } finally {
                        release()
                    }
                }
            } catch (throwable: Throwable) {
                false
            }
            // The result goes to the main thread, and the saved song and suspended flag are
            // restored whether the check passed or failed.
            handler.post { callback(success) }
            this@PhotoPlayerManager.song = oldSong
            suspended = oldSuspended
        }

        fun getPosition(): Int {
            // Suspended mode reports the simulated clock, and loop mode reports the accumulated
            // counter, because the looping player's own position wraps back each pass.
            if (suspended) return position
            if (mediaPlayer == null) return 0
            return if (isLoopNeeded()) getCurrentPosition()
            else if (completed) {
                // After completion this reports the cap if one is set, and otherwise the full
                // track length.
                if (maxDuration > 0) maxDuration else mediaPlayer?.duration ?: 0
            } else if (prepared && started) {
                mediaPlayer?.currentPosition ?: 0
            } else 0
        }

        fun isLoopNeeded(): Boolean {
            if (suspended) return false
            // Example: maxDuration 30000 and a 20000 ms track give true; with no cap (-1) this is
            // always false.
            return maxDuration > (mediaPlayer?.duration ?: 0)
        }

        fun isPlaying(): Boolean {
            if (suspended) return pending
            return mediaPlayer?.takeIf { started && prepared && it.isPlaying } != null
        }

        fun getDuration(): Int? {
            // Before preparation this falls back to the song's stored duration, and it is null for
            // a library track.
            return if (prepared) {
                mediaPlayer?.duration
            } else {
                song?.duration?.toInt()
            }
        }

        private fun getCurrentPosition(): Int {
            if (mediaPlayer == null) return 0
            // The extra null check is needed because release may have cleared the player between
            // ticks.
            return if (completed) maxDuration
            else if (prepared) position else 0
        }

        @Synchronized
        private fun initPlayer() {
            // Does nothing if a player already exists, so callers can call it without checking
            // first.
            if (mediaPlayer != null) return
            mediaPlayer = MediaPlayer().apply {
                setWakeMode(BaseApplication.getInstance(), PowerManager.PARTIAL_WAKE_LOCK)
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                setOnCompletionListener(listener)
                setOnPreparedListener(listener)
                setOnErrorListener(listener)
                setOnSeekCompleteListener(listener)
            }
        }

        /**
         * Posting progressRunnable here starts the tick loop; the loop stops itself when isPlaying
         * turns false.
         */
        private fun startPlayback() {
            if (mediaPlayer == null) return
            mediaPlayer?.start()
            playerHandler.post(progressRunnable)
            idle = false
            started = true
            audioHelper.audioFocusHelper.requestFocus()
            listener.onPlayStateChanged()
        }

        private fun updateProgress(runnable: Runnable) {
            // Drops any queued tick first, so a start, resume or repeated play never leaves two
            // loops running.
            playerHandler.removeCallbacks(runnable)
            val realPosition = getPosition()
            // Example: lastPosition 1000, real 1500, position 1000 gives position 1500. When the
            // real and tracked values match, as they always do while suspended, position advances
            // a fixed 500.
            if (realPosition != position) {
                position += getPosition() - lastPosition
            } else {
                position += 500
            }
            lastPosition = realPosition
            handler.post {
                listeners.keys.forEach {
                    it.onPlaybackProgress(realPosition)
                }
            }
            // The next tick is scheduled only while playing, so pausing ends the loop without
            // needing a cancel call.
            if (isPlaying()) {
                playerHandler.postDelayed(runnable, 500)
            }
        }

        // Message codes: 0 prepare, 1 play, 2 pause, 3 release, 4 seek
        private fun postToPlayerThread(what: Int, obj: Any? = null): Boolean {
            // On the player thread this returns false and the caller carries on. Elsewhere,
            // earlier queued messages of the same code are dropped, so only the latest request of
            // each kind stays queued.
            if (Looper.myLooper() != playerHandler.looper) {
                playerHandler.apply {
                    removeMessages(what)
                    obtainMessage(what, obj).sendToTarget()
                }
                return true
            }
            return false
        }

        /**
         * Receives MediaPlayer events and also acts as the helper's internal notifier; each
         * callback posts to the main thread before reaching the registered listeners.
         */
        inner class PlayerListener : PlayerController {

            override fun getLifeCycle(): Lifecycle? {
                return super.getLifeCycle()
            }

            override fun onPlayStateChanged() {
                handler.post {
                    listeners.keys.forEach {
                        it.onPlayStateChanged()
                    }
                }
            }

            override fun onCompletion(mp: MediaPlayer?) {
                handler.post {
                    listeners.keys.forEach {
                        it.onCompletion(mp)
                    }
                }
                // Set after the post is queued, so main-thread listeners may run before or after
                // the flag changes.
                completed = true
            }

            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                DebugLog.loge(RuntimeException("Media error what:$what, extra $extra"))
                when {
                    // This code is passed to listeners with extra 1, and no recovery is tried.
                    what == -999 -> {
                        handler.post {
                            listeners.keys.forEach {
                                it.onError(mp, -999, 1)
                            }
                        }
                        return true
                    }
                    // Listeners are detached before release so the dying player cannot fire more
                    // error or completion callbacks. The player is then rebuilt and prepared
                    // again, autoplaying only if the last handled message was a play.
                    what == -38 || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED -> {
                        // Restart player
                        mediaPlayer?.apply {
                            setOnErrorListener(null)
                            setOnCompletionListener(null)
                            release()
                        }
                        mediaPlayer = null
                        initPlayer()
                        var play = playerHandler.lastWhat == PlayerMessageHandler.MESSAGE_PLAY
                        prepare(play)
                        if (play) {
                            // Queued after prepare, so the seek back to the last tick's real
                            // position runs once preparation has finished.
                            playerHandler.obtainMessage(PlayerMessageHandler.MESSAGE_SEEK_TO, Pair(lastPosition, false)).sendToTarget()
                        }
                    }
                }
                if (extra == Int.MIN_VALUE || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_IO) {
                    ToastUtils.showShort(R.string.str_unplayable_file)
                    started = false
                    prepared = false
                }
                // Returning true tells MediaPlayer the error was handled, so it does not also call
                // onCompletion.
                return true
            }

            override fun onPrepared(mp: MediaPlayer?) {
                // Ignores events from a player that has since been replaced, such as the one
                // released during error recovery.
                if (mp != mediaPlayer) return
                if (isLoopNeeded()) {
                    mp?.isLooping = true
                }
                prepared = true

                if (idle) {
                    play()
                    // A saved position wins over startPosition; only the saved position is passed
                    // through the user-seek loop mapping.
                    if (position > 0) {
                        this@PlayerHelper.seekTo(position, true)
                    } else if (startPosition > 0) {
                        this@PlayerHelper.seekTo(startPosition)
                    }
                } else {
                    // Prepared without autoplay: only seek to the kept position, so a later play
                    // resumes from there.
                    this@PlayerHelper.seekTo(position)
                }

                handler.post {
                    listeners.keys.forEach {
                        it.onPrepared(mp)
                    }
                }
            }

            override fun onSeekComplete(mp: MediaPlayer?) {
                handler.post {
                    listeners.keys.forEach {
                        it.onSeekComplete(mp)
                    }
                }
            }

            override fun onPlaybackProgress(msec: Int) {
                handler.post {
                    listeners.keys.forEach {
                        it.onPlaybackProgress(msec)
                    }
                }
            }
        }
    }

    /**
     * Has no members; an instance only serves as the argument that release requires.
     */
    inner class ReleaseToken
}
